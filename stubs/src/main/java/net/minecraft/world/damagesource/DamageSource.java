// Stand-in for Minecraft's DamageSource: what a hit came from.
package net.minecraft.world.damagesource;

public record DamageSource(String msgId) {
}

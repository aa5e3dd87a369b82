// Stand-in for Minecraft's DamageSources.
package net.minecraft.world.damagesource;

/**
 * Fixed sources built from a name, not from the damage type registry as in Minecraft.
 */
public final class DamageSources {
    private static final DamageSource CACTUS = new DamageSource("cactus");
    private static final DamageSource HOT_FLOOR = new DamageSource("hotFloor");

    public DamageSource cactus() {
        return CACTUS;
    }

    public DamageSource hotFloor() {
        return HOT_FLOOR;
    }
}

// Stand-in for Minecraft's CreativeModeTab; tabs are known by their keys here.
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }
}

// Stand-in for Forge's MinecraftForge: keeps the mod's config screen factory for the host to open.
package net.minecraftforge.common;

import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

public final class MinecraftForge {
    private static Function<Screen, Screen> configScreenFactory;

    private MinecraftForge() {
    }

    public static void registerConfigScreen(Function<Screen, Screen> factory) {
        configScreenFactory = factory;
    }

    public static Function<Screen, Screen> configScreenFactory() {
        return configScreenFactory;
    }
}

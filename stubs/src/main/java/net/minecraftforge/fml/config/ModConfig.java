// Stand-in for Forge's ModConfig: a registered config spec, its kind and its file name.
package net.minecraftforge.fml.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(Type type, ForgeConfigSpec spec, String fileName) {
    private static final List<ModConfig> REGISTERED = new ArrayList<>();

    public static void register(ModConfig config) {
        REGISTERED.add(config);
    }

    public static List<ModConfig> registered() {
        return List.copyOf(REGISTERED);
    }

    public enum Type {
        /**
         * Forge also has COMMON and CLIENT.
         */
        SERVER
    }
}

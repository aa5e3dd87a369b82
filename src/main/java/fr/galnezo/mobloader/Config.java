/*
 * Declares the settings the mod reads at runtime as typed Forge config values, each with a key,
 * default and allowed range, all chained on one builder whose built spec MobLoader registers as
 * the SERVER config.
 */
package fr.galnezo.mobloader;

import net.minecraftforge.common.ForgeConfigSpec;

public final class Config {
    private Config() {
    }

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Default 1000 per block, clamped to 100 to 100000, so capacity grows linearly with the number
     * of connected blocks.
     */
    public static final ForgeConfigSpec.IntValue XP_CAPACITY_PER_BLOCK = BUILDER
            .comment("XP storage capacity added by each connected Mob Loader block.")
            .defineInRange("xpCapacityPerBlock", 1000, 100, 100000);

    public static final ForgeConfigSpec.IntValue XP_PER_BOTTLE = BUILDER
            .comment("Stored XP consumed to create one experience bottle.")
            .defineInRange("xpPerBottle", 10, 1, 1000);

    public static final ForgeConfigSpec.DoubleValue BOTTLE_CONVERSION_SPEED = BUILDER
            .comment("Bottle conversion speed multiplier. 1.0 = furnace speed, 10.0 = ten times faster.")
            .defineInRange("bottleConversionSpeed", 1.0D, 0.1D, 10.0D);

    /**
     * The default equals the upper bound, so this setting can only lower the damage, down to 1.0.
     */
    public static final ForgeConfigSpec.DoubleValue MOB_DAMAGE = BUILDER
            .comment("Damage dealt by the active top face. Capped at a lava-like value.")
            .defineInRange("mobDamage", 4.0D, 1.0D, 4.0D);

    /**
     * Read by ActiveAreaRegistry; with the default of 1, each player may hold one active area.
     */
    public static final ForgeConfigSpec.IntValue MAX_ACTIVE_AREAS_PER_PLAYER = BUILDER
            .comment("Maximum number of active Mob Loader areas allowed per player.")
            .defineInRange("maxActiveAreasPerPlayer", 1, 1, 10);

    /**
     * When false, MobLoaderChunkManager.sync releases any tickets held for a master instead of
     * requesting them.
     */
    public static final ForgeConfigSpec.BooleanValue CHUNK_LOADING_ENABLED = BUILDER
            .comment("Allow active Mob Loader masters to keep their working area loaded when no player is nearby.")
            .define("chunkLoadingEnabled", true);

    public static final ForgeConfigSpec.BooleanValue MOB_SPAWN_SIMULATION_ENABLED = BUILDER
            .comment("Allow active Mob Loader masters to simulate a player presence for vanilla natural hostile-mob spawning.")
            .define("mobSpawnSimulationEnabled", true);

    public static final ForgeConfigSpec.IntValue SPAWN_RADIUS = BUILDER
            .comment("Legacy compatibility value. Ignored by Mob Loader 1.1.0+; natural spawning now uses Minecraft's vanilla player spawn radius.")
            .defineInRange("spawnRadius", 48, 32, 128);

    public static final ForgeConfigSpec.BooleanValue DEBUG_SPAWN_LOGGING = BUILDER
            .comment("Write a compact Mob Loader spawn/chunk diagnostic summary to the server log every 5 seconds. Enable only while diagnosing a farm, then disable it to keep the log clean.")
            .define("debugSpawnLogging", false);

    /**
     * Must stay after every define call: static fields initialize in textual order, and a value
     * defined after build would be missing from the spec.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();
}

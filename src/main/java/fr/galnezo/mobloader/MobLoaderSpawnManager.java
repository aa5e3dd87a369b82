/*
 * Runs a simulated natural monster spawn pass around a master block, using a cached fake player
 * placed below the master as the spawn source, but only when no real player is within 128 blocks.
 * tick checks, in order, the config switch, the level's monster setting, whether a real player is
 * near, whether the working chunk square from MobLoaderChunkManager is fully ready, and whether
 * every chunk within 128 blocks is ready. It then builds a vanilla NaturalSpawner state from a
 * global chunk count that includes the master's 17x17 square and a local cap centred on the fake
 * player, and spawns only MONSTER while the fake player is briefly in the level's player list.
 * Counters kept per level and per master record each skip reason and outcome, and reportDebugIfDue
 * logs them every 100 game ticks when debug logging is on.
 */
package fr.galnezo.mobloader;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LocalMobCapCalculator;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.LevelChunk;

import org.slf4j.Logger;

public final class MobLoaderSpawnManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Upper bound on the torch count, which sets how many blocks below the master the fake player
     * stands. The count is clamped to 1..64, so 0 becomes 1 and 100 becomes 64.
     */
    private static final int MAX_MASTER_TORCHES = 64;
    /**
     * 100 game ticks, which is five seconds at the normal 20 ticks per second.
     */
    private static final long DEBUG_REPORT_INTERVAL_TICKS = 100L;
    private static final int VANILLA_SPAWN_DIAMETER_CHUNKS = 17;
    /**
     * 17 x 17 = 289 chunks, the divisor that scales the monster cap by spawnable chunk count. With
     * 578 spawnable chunks the cap is twice the per-chunk maximum.
     */
    private static final int VANILLA_SINGLE_PLAYER_SPAWNABLE_CHUNKS =
            VANILLA_SPAWN_DIAMETER_CHUNKS * VANILLA_SPAWN_DIAMETER_CHUNKS;
    /**
     * A name-based UUID is the same on every run and in every level, which lets
     * findRealPlayerNearby recognise and skip the fake player.
     */
    private static final UUID VIRTUAL_PLAYER_UUID =
            UUID.nameUUIDFromBytes("mobloader:virtual_player".getBytes(StandardCharsets.UTF_8));

    // The players are held weakly too: each one references its level, so a strong value would keep
    // its weak key, and with it a closed level and its chunks, in memory.
    private static final Map<ServerLevel, WeakReference<ServerPlayer>> VIRTUAL_PLAYERS = new WeakHashMap<>();
    /**
     * Keyed weakly by level. Each inner map is keyed by the immutable master position, so each
     * master keeps its own counters.
     */
    private static final Map<ServerLevel, Map<BlockPos, DebugStats>> DEBUG_STATS = new WeakHashMap<>();

    private MobLoaderSpawnManager() {
    }

    /**
     * Each early return bumps exactly one skip counter and still calls reportDebugIfDue, so the
     * periodic log accounts for every tick, including those where no spawning happened.
     */
    public static void tick(ServerLevel level, BlockPos masterPos, int torchCount) {
        DebugStats debug = getDebugStats(level, masterPos);
        debug.ticks++;

        if (!Config.MOB_SPAWN_SIMULATION_ENABLED.get()) {
            debug.spawnSimulationDisabled++;
            reportDebugIfDue(level, masterPos, torchCount, debug);
            return;
        }

        if (!level.isSpawningMonsters()) {
            debug.monsterSpawningDisabled++;
            reportDebugIfDue(level, masterPos, torchCount, debug);
            return;
        }

        // Example: a master at y=64 with torchCount 10 puts the fake player at y=54. The result
        // never goes below the level's minimum Y.
        int safeTorchCount = Math.max(1, Math.min(MAX_MASTER_TORCHES, torchCount));
        double virtualX = masterPos.getX() + 0.5D;
        double virtualY = Math.max(level.getMinY(), masterPos.getY() - safeTorchCount);
        double virtualZ = masterPos.getZ() + 0.5D;

        debug.lastVirtualPlayerY = virtualY;

        // Vanilla spawning already runs around a real player, so the simulation stands down while
        // one is within 128 blocks. Only spawns near that player are observed in that case.
        ServerPlayer nearbyRealPlayer = findRealPlayerNearby(level, virtualX, virtualY, virtualZ);
        if (nearbyRealPlayer != null) {
            debug.realPlayerSuppression++;
            observeRealPlayerSpawn(level, masterPos, nearbyRealPlayer, debug);
            reportDebugIfDue(level, masterPos, torchCount, debug);
            return;
        }
        // Clearing the tracking here makes a player who comes back later start from a fresh
        // baseline instead of counting old monsters as new.
        debug.stopRealPlayerTracking();

        WorkingAreaStatus areaStatus = getWorkingAreaStatus(level, masterPos);
        debug.lastExpectedChunks = areaStatus.expectedChunks;
        debug.lastLoadedChunks = areaStatus.loadedChunks;
        debug.lastEntityTickingChunks = areaStatus.entityTickingChunks;
        debug.lastSimulationTickingChunks = areaStatus.simulationTickingChunks;
        // The pass needs every chunk of the working square to be loaded, entity-ticking and in
        // entity-ticking range. A single missing chunk skips the whole tick.
        if (!areaStatus.ready()) {
            debug.workingAreaNotReady++;
            reportDebugIfDue(level, masterPos, torchCount, debug);
            return;
        }

        // The list is empty if any chunk within 128 blocks is missing or not ready, so spawning is
        // all or nothing over that area.
        List<LevelChunk> spawningChunks = collectVirtualPlayerSpawningChunks(level, masterPos, virtualX, virtualZ);
        debug.lastEligibleSpawnChunks = spawningChunks.size();
        if (spawningChunks.isEmpty()) {
            debug.emptyChunkCollection++;
            reportDebugIfDue(level, masterPos, torchCount, debug);
            return;
        }

        ServerPlayer virtualPlayer = getVirtualPlayer(level);
        // snapTo moves the cached player to the computed point, so the vanilla distance checks
        // during spawning measure from there.
        virtualPlayer.snapTo(virtualX, virtualY, virtualZ, 0.0F, 0.0F);

        // The count is the union of the level's current spawn candidates and the master's 17x17
        // square. It is the chunk count the spawn state uses for its global cap.
        int spawnableChunkCount = getSpawnableChunkCountIncludingVirtualPlayer(level, masterPos);
        debug.lastSpawnableChunkCount = spawnableChunkCount;
        // The calculator is created fresh each pass and counts only mobs in chunks within 128
        // blocks of the fake player.
        VirtualLocalMobCapCalculator localMobCap = new VirtualLocalMobCapCalculator(level, virtualX, virtualZ);
        // createState walks every entity in the level. The chunk lookup passes only chunks that
        // are already loaded, so building the state never loads a chunk.
        NaturalSpawner.SpawnState spawnState = NaturalSpawner.createState(
                spawnableChunkCount,
                level.getAllEntities(),
                (chunkKey, output) -> queryLoadedFullChunk(level, chunkKey, output),
                localMobCap
        );
        int monstersBefore = spawnState.getMobCategoryCounts().getInt(MobCategory.MONSTER);
        debug.lastMonsterCount = monstersBefore;
        debug.lastLocalMonsterCount = localMobCap.getMonsterCount();
        // Integer arithmetic, so it truncates. Example: 289 spawnable chunks gives
        // maxInstancesPerChunk * 289 / 289, which is exactly the per-chunk maximum.
        debug.lastMobCap = MobCategory.MONSTER.getMaxInstancesPerChunk() * spawnableChunkCount / VANILLA_SINGLE_PLAYER_SPAWNABLE_CHUNKS;

        List<MobCategory> categories = NaturalSpawner.getFilteredSpawningCategories(
                spawnState, true, false
        );
        // If MONSTER is filtered out, the global monster count has already reached its cap for
        // this chunk count.
        if (!categories.contains(MobCategory.MONSTER)) {
            debug.mobCapReached++;
            reportDebugIfDue(level, masterPos, torchCount, debug);
            return;
        }

        // The chunks are shuffled so the spawn state's cap is not always used up by the same first
        // chunks in scan order.
        Util.shuffle(spawningChunks, level.getRandom());
        // The virtual player is only part of the level's player list during the spawn pass.
        level.players().remove(virtualPlayer);
        level.players().add(virtualPlayer);
        debug.spawnPasses++;
        try {
            for (LevelChunk chunk : spawningChunks) {
                if (level.canSpawnEntitiesInChunk(chunk.getPos())) {
                    debug.chunkSpawnAttempts++;
                    NaturalSpawner.spawnForChunk(level, chunk, spawnState, List.of(MobCategory.MONSTER));
                }
            }
        } finally {
            // Removing it in finally keeps the fake player out of the player list even if a spawn
            // call throws. Other code walking level.players() therefore never sees it between
            // passes.
            level.players().remove(virtualPlayer);
        }

        // The spawn state's category counts rise as spawnForChunk adds mobs, so the difference is
        // the number spawned in this pass.
        int monstersAfter = spawnState.getMobCategoryCounts().getInt(MobCategory.MONSTER);
        // The difference is clamped at zero, so the spawned counter can never go down.
        debug.spawnedMobs += Math.max(0, monstersAfter - monstersBefore);
        debug.lastMonsterCount = monstersAfter;
        debug.lastLocalMonsterCount = localMobCap.getMonsterCount();
        reportDebugIfDue(level, masterPos, torchCount, debug);
    }

    /**
     * Using the immutable copy as the key means a caller's mutable position changing later cannot
     * orphan or collide with an entry.
     */
    private static DebugStats getDebugStats(ServerLevel level, BlockPos masterPos) {
        Map<BlockPos, DebugStats> levelStats = DEBUG_STATS.computeIfAbsent(level, ignored -> new HashMap<>());
        return levelStats.computeIfAbsent(masterPos.immutable(), ignored -> new DebugStats());
    }

    /**
     * Counts the chunks of the working square that are loaded, actually entity-ticking, and within
     * the distance manager's entity-ticking range. Example: a radius of 2 expects 5 x 5 = 25
     * chunks. The shift by 4 gives floored chunk coordinates, so block -1 maps to chunk -1.
     */
    private static WorkingAreaStatus getWorkingAreaStatus(ServerLevel level, BlockPos masterPos) {
        int chunkRadius = MobLoaderChunkManager.getWorkingChunkRadius();
        int centerX = masterPos.getX() >> 4;
        int centerZ = masterPos.getZ() >> 4;
        int expected = (chunkRadius * 2 + 1) * (chunkRadius * 2 + 1);
        int loaded = 0;
        int entityTicking = 0;
        int simulationTicking = 0;

        for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
            for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                // getChunkNow only looks up chunks that are already loaded and never triggers
                // loading. A null result counts as not loaded.
                LevelChunk chunk = level.getChunkSource().getChunkNow(centerX + dx, centerZ + dz);
                if (chunk != null) {
                    loaded++;
                    if (level.areEntitiesActuallyLoadedAndTicking(chunk.getPos())) {
                        entityTicking++;
                    }
                    if (level.getChunkSource().chunkMap.getDistanceManager()
                            .inEntityTickingRange(chunk.getPos().pack())) {
                        simulationTicking++;
                    }
                }
            }
        }

        return new WorkingAreaStatus(expected, loaded, entityTicking, simulationTicking);
    }

    /**
     * Returns the nearest living, non-spectator player strictly within 128 blocks (3D distance) of
     * the fake player's point, skipping the fake player by UUID. Returns null if there is none.
     */
    private static ServerPlayer findRealPlayerNearby(ServerLevel level, double virtualX, double virtualY, double virtualZ) {
        double distance = 128.0D;
        double distanceSqr = distance * distance;
        ServerPlayer nearest = null;
        double nearestDistanceSqr = Double.MAX_VALUE;

        for (ServerPlayer player : level.players()) {
            if (player.getUUID().equals(VIRTUAL_PLAYER_UUID) || player.isSpectator() || !player.isAlive()) {
                continue;
            }

            double playerDistanceSqr = player.distanceToSqr(virtualX, virtualY, virtualZ);
            if (playerDistanceSqr < distanceSqr && playerDistanceSqr < nearestDistanceSqr) {
                nearest = player;
                nearestDistanceSqr = playerDistanceSqr;
            }
        }

        return nearest;
    }

    private static void observeRealPlayerSpawn(
            ServerLevel level,
            BlockPos masterPos,
            ServerPlayer player,
            DebugStats debug
    ) {
        // Sampling is costly because it walks every entity, so it runs only while debug logging is
        // on. Otherwise the tracking state is dropped.
        if (!Config.DEBUG_SPAWN_LOGGING.get()) {
            debug.stopRealPlayerTracking();
            return;
        }

        Set<UUID> currentMonsters = new HashSet<>();
        int liveWithin128 = 0;
        int localMonsterCount = 0;
        int globalMonsterCount = 0;
        double maxDistance = 128.0D;
        double maxDistanceSqr = maxDistance * maxDistance;

        for (Entity entity : level.getAllEntities()) {
            if (entity.getType().getCategory() != MobCategory.MONSTER) {
                continue;
            }

            globalMonsterCount++;
            ChunkPos entityChunk = entity.chunkPosition();
            // The local count uses the same horizontal chunk-centre test as spawning.
            // liveWithin128 uses each mob's full 3D distance to the player instead.
            if (isChunkCloseEnoughForSpawning(entityChunk, player.getX(), player.getZ())) {
                localMonsterCount++;
            }

            if (entity.distanceToSqr(player) < maxDistanceSqr) {
                liveWithin128++;
                currentMonsters.add(entity.getUUID());
            }
        }

        // The first sample for a player, or a switch to a different nearest player, only sets the
        // baseline of known monster UUIDs. Later samples count UUIDs that were not seen before.
        if (debug.realPlayerTrackingActive && player.getUUID().equals(debug.trackedRealPlayerUuid)) {
            for (UUID mobUuid : currentMonsters) {
                if (debug.knownRealPlayerMonsters.add(mobUuid)) {
                    debug.realPlayerNewMonstersObserved++;
                }
            }
        } else {
            debug.realPlayerTrackingActive = true;
            debug.trackedRealPlayerUuid = player.getUUID();
            debug.knownRealPlayerMonsters.clear();
            debug.knownRealPlayerMonsters.addAll(currentMonsters);
        }

        int spawnableChunks = countSpawnCandidateChunks(level);
        // Same scaling as the simulated cap, but it uses only the real spawn-candidate chunks,
        // with no fake-player square added.
        int globalCap = MobCategory.MONSTER.getMaxInstancesPerChunk() * spawnableChunks / VANILLA_SINGLE_PLAYER_SPAWNABLE_CHUNKS;
        debug.realPlayerSampleTicks++;
        debug.lastRealPlayerX = player.getX();
        debug.lastRealPlayerY = player.getY();
        debug.lastRealPlayerZ = player.getZ();
        debug.lastRealPlayerDistanceToMaster = Math.sqrt(player.distanceToSqr(masterPos.getX() + 0.5D, masterPos.getY() + 0.5D, masterPos.getZ() + 0.5D));
        debug.lastRealPlayerLiveWithin128 = liveWithin128;
        debug.lastRealPlayerLocalMonsterCount = localMonsterCount;
        debug.lastRealPlayerGlobalMonsterCount = globalMonsterCount;
        debug.lastRealPlayerGlobalMobCap = globalCap;
        debug.lastRealPlayerSpawnableChunkCount = spawnableChunks;
        debug.lastRealPlayerEligibleSpawnChunks = countRealPlayerEligibleSpawnChunks(level, player);
    }

    /**
     * The iterator only yields packed chunk keys, so counting means walking it to the end.
     */
    private static int countSpawnCandidateChunks(ServerLevel level) {
        int count = 0;
        LongIterator iterator = level.getChunkSource().chunkMap.getDistanceManager().getSpawnCandidateChunks();
        while (iterator.hasNext()) {
            iterator.nextLong();
            count++;
        }
        return count;
    }

    /**
     * Scans the 17x17 chunk square around the player and counts chunks whose centre is within 128
     * blocks, that are loaded, and where the level allows entity spawning.
     */
    private static int countRealPlayerEligibleSpawnChunks(ServerLevel level, ServerPlayer player) {
        int radius = 8;
        int centerX = player.getBlockX() >> 4;
        int centerZ = player.getBlockZ() >> 4;
        int count = 0;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                ChunkPos chunkPos = new ChunkPos(centerX + dx, centerZ + dz);
                if (!isChunkCloseEnoughForSpawning(chunkPos, player.getX(), player.getZ())) {
                    continue;
                }

                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkPos.x(), chunkPos.z());
                if (chunk != null && level.canSpawnEntitiesInChunk(chunkPos)) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * The scan covers a 17x17 square, but a chunk is kept only if its centre lies within 128
     * blocks. A corner chunk at dx=dz=8 is about 181 blocks away and is dropped. Any missing or
     * unready chunk aborts with an empty list.
     */
    private static List<LevelChunk> collectVirtualPlayerSpawningChunks(
            ServerLevel level,
            BlockPos masterPos,
            double virtualX,
            double virtualZ
    ) {
        int radius = 8;
        int centerX = masterPos.getX() >> 4;
        int centerZ = masterPos.getZ() >> 4;
        List<LevelChunk> chunks = new ArrayList<>(VANILLA_SINGLE_PLAYER_SPAWNABLE_CHUNKS);

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                ChunkPos chunkPos = new ChunkPos(centerX + dx, centerZ + dz);
                if (!isChunkCloseEnoughForSpawning(chunkPos, virtualX, virtualZ)) {
                    continue;
                }

                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkPos.x(), chunkPos.z());
                if (chunk == null || !MobLoaderChunkManager.isChunkReadyForEntitySimulation(level, chunkPos)) {
                    return List.of();
                }
                chunks.add(chunk);
            }
        }

        return chunks;
    }

    /**
     * Horizontal test only, with a strict less-than. Example: a master at block x=8 of its chunk
     * puts the fake player at x+0.5, so the chunk 8 chunks east has its middle 127.5 blocks away
     * and is included.
     */
    private static boolean isChunkCloseEnoughForSpawning(ChunkPos chunkPos, double playerX, double playerZ) {
        double dx = chunkPos.getMiddleBlockX() - playerX;
        double dz = chunkPos.getMiddleBlockZ() - playerZ;
        double maxDistance = 128.0D;
        return dx * dx + dz * dz < maxDistance * maxDistance;
    }

    /**
     * The set removes duplicates, so chunks that are already spawn candidates for real players are
     * counted once. With no real players this returns 17 x 17 = 289. The square counts all of its
     * chunks, unlike the circular spawning list.
     */
    private static int getSpawnableChunkCountIncludingVirtualPlayer(ServerLevel level, BlockPos masterPos) {
        LongOpenHashSet chunks = new LongOpenHashSet();
        LongIterator existing = level.getChunkSource().chunkMap.getDistanceManager().getSpawnCandidateChunks();
        while (existing.hasNext()) {
            chunks.add(existing.nextLong());
        }

        int radius = 8;
        int centerX = masterPos.getX() >> 4;
        int centerZ = masterPos.getZ() >> 4;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                chunks.add(ChunkPos.pack(centerX + dx, centerZ + dz));
            }
        }

        return chunks.size();
    }

    /**
     * Passes only chunks that are already loaded to the spawn state's consumer. Unloaded keys are
     * silently skipped.
     */
    private static void queryLoadedFullChunk(ServerLevel level, long chunkKey, Consumer<LevelChunk> output) {
        ChunkPos pos = ChunkPos.unpack(chunkKey);
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x(), pos.z());
        if (chunk != null) {
            output.accept(chunk);
        }
    }

    /**
     * One fake player is cached per level behind a weak reference. A new one with the fixed UUID
     * is made when there is none or it has been collected.
     */
    private static ServerPlayer getVirtualPlayer(ServerLevel level) {
        WeakReference<ServerPlayer> cached = VIRTUAL_PLAYERS.get(level);
        ServerPlayer player = cached == null ? null : cached.get();
        if (player == null) {
            player = new VirtualSpawnPlayer(level, new GameProfile(VIRTUAL_PLAYER_UUID, "MobLoader"));
            VIRTUAL_PLAYERS.put(level, new WeakReference<>(player));
        }
        return player;
    }

    /**
     * With logging off, the counters are reset on every call, so they cannot build up and flood
     * the first report after logging is turned on.
     */
    private static void reportDebugIfDue(ServerLevel level, BlockPos masterPos, int torchCount, DebugStats stats) {
        if (!Config.DEBUG_SPAWN_LOGGING.get()) {
            stats.stopRealPlayerTracking();
            stats.reset(level.getGameTime());
            return;
        }

        long gameTime = level.getGameTime();
        // Long.MIN_VALUE means no report has happened yet. The first call only starts the interval
        // and logs nothing.
        if (stats.lastReportTick == Long.MIN_VALUE) {
            stats.lastReportTick = gameTime;
            return;
        }

        if (gameTime - stats.lastReportTick < DEBUG_REPORT_INTERVAL_TICKS) {
            return;
        }

        // Recomputed with the same clamp as tick so the log shows the height the fake player would
        // use.
        int safeTorchCount = Math.max(1, Math.min(MAX_MASTER_TORCHES, torchCount));
        double virtualY = Math.max(level.getMinY(), masterPos.getY() - safeTorchCount);

        if (stats.realPlayerTrackingActive) {
            // The sample time has a floor of 0.05 seconds, so a rate computed from zero ticks
            // never divides by zero.
            double seconds = Math.max(0.05D, stats.realPlayerSampleTicks / 20.0D);
            double observedPerSecond = stats.realPlayerNewMonstersObserved / seconds;
            LOGGER.info(
                    "[MobLoader Debug][REAL_PLAYER] "
                            + "master={} {} {} | "
                            + "playerXYZ={} {} {} distanceToMaster={} | "
                            + "virtualPlayerY={} | vanillaRadius={} blocks / {} chunks | "
                            + "eligibleSpawnChunks(player)={} spawnableChunks(global)={} | "
                            + "monsters global={}/{} localReal={}/{} liveWithin128={} | "
                            + "ticks={} newlyObserved={} avgNewPerSec={}",
                    masterPos.getX(), masterPos.getY(), masterPos.getZ(),
                    String.format(Locale.ROOT, "%.2f", stats.lastRealPlayerX),
                    String.format(Locale.ROOT, "%.2f", stats.lastRealPlayerY),
                    String.format(Locale.ROOT, "%.2f", stats.lastRealPlayerZ),
                    String.format(Locale.ROOT, "%.2f", stats.lastRealPlayerDistanceToMaster),
                    virtualY,
                    128, 8,
                    stats.lastRealPlayerEligibleSpawnChunks,
                    stats.lastRealPlayerSpawnableChunkCount,
                    stats.lastRealPlayerGlobalMonsterCount, stats.lastRealPlayerGlobalMobCap,
                    stats.lastRealPlayerLocalMonsterCount, MobCategory.MONSTER.getMaxInstancesPerChunk(),
                    stats.lastRealPlayerLiveWithin128,
                    stats.realPlayerSampleTicks,
                    stats.realPlayerNewMonstersObserved,
                    String.format(Locale.ROOT, "%.2f", observedPerSecond)
            );
            LOGGER.info(
                    "[MobLoader Debug][REAL_PLAYER] Mob Loader simulation suppressed={} ticks because a real player is providing vanilla spawning. newlyObserved counts monster UUIDs first seen inside 128 blocks after the baseline sample.",
                    stats.realPlayerSuppression
            );
            // Returning after the real-player report skips the simulation report, so each interval
            // logs one mode or the other.
            stats.reset(gameTime);
            return;
        }

        LOGGER.info(
                "[MobLoader Debug][MOB_LOADER] "
                        + "master={} {} {} | torches={} | virtualPlayerY={} | vanillaRadius={} blocks / {} chunks | "
                        + "workingChunks loaded={}/{} entityReady={}/{} simulationTicking={}/{} | "
                        + "eligibleSpawnChunks={} spawnableChunks(global+virtual)={} | monsters global={}/{} localVirtual={}/{} | "
                        + "ticks={} passes={} chunkAttempts={} spawned={} avgSpawnedPerSec={}",
                masterPos.getX(), masterPos.getY(), masterPos.getZ(), safeTorchCount, virtualY,
                128, 8,
                stats.lastLoadedChunks, stats.lastExpectedChunks,
                stats.lastEntityTickingChunks, stats.lastExpectedChunks,
                stats.lastSimulationTickingChunks, stats.lastExpectedChunks,
                stats.lastEligibleSpawnChunks, stats.lastSpawnableChunkCount,
                stats.lastMonsterCount, stats.lastMobCap,
                stats.lastLocalMonsterCount, MobCategory.MONSTER.getMaxInstancesPerChunk(),
                stats.ticks,
                stats.spawnPasses,
                stats.chunkSpawnAttempts,
                stats.spawnedMobs,
                String.format(Locale.ROOT, "%.2f", stats.spawnedMobs / Math.max(0.05D, stats.ticks / 20.0D))
        );
        LOGGER.info(
                "[MobLoader Debug][MOB_LOADER] skips: simulationOff={} monsterSpawningOff={} realPlayerNearby={} "
                        + "chunksNotReady={} emptySpawnChunkList={} globalMobCap={}",
                stats.spawnSimulationDisabled,
                stats.monsterSpawningDisabled,
                stats.realPlayerSuppression,
                stats.workingAreaNotReady,
                stats.emptyChunkCollection,
                stats.mobCapReached
        );

        // reset restarts the interval at this tick. The last-seen snapshot fields are kept.
        stats.reset(gameTime);
    }

    /**
     * Chunk counts for the master's working square, filled in by getWorkingAreaStatus.
     */
    private record WorkingAreaStatus(
            int expectedChunks,
            int loadedChunks,
            int entityTickingChunks,
            int simulationTickingChunks
    ) {
        /**
         * True only when all three counts equal the expected square size.
         */
        private boolean ready() {
            return this.loadedChunks == this.expectedChunks
                    && this.entityTickingChunks == this.expectedChunks
                    && this.simulationTickingChunks == this.expectedChunks;
        }
    }

    /**
     * Player used only as a spawning source for the chunks around the master.
     */
    private static final class VirtualSpawnPlayer extends ServerPlayer {
        private VirtualSpawnPlayer(ServerLevel level, GameProfile profile) {
            super(level.getServer(), level, profile, ClientInformation.createDefault());
        }

        /**
         * Reports survival regardless of any stored game mode.
         */
        @Override
        public GameType gameMode() {
            return GameType.SURVIVAL;
        }
    }

    /**
     * Mutable state for one master. The counters cover the current report interval and are cleared
     * by reset. The last-prefixed fields are snapshots from the most recent tick and stay until
     * overwritten.
     */
    private static final class DebugStats {
        /**
         * The MIN_VALUE sentinel tells reportDebugIfDue that no interval has started yet.
         */
        private long lastReportTick = Long.MIN_VALUE;
        private long ticks;
        private long spawnSimulationDisabled;
        private long monsterSpawningDisabled;
        private long realPlayerSuppression;
        private long workingAreaNotReady;
        private long emptyChunkCollection;
        private long mobCapReached;
        private long spawnPasses;
        private long chunkSpawnAttempts;
        private long spawnedMobs;
        private long realPlayerSampleTicks;
        private long realPlayerNewMonstersObserved;
        private boolean realPlayerTrackingActive;
        private UUID trackedRealPlayerUuid;
        /**
         * UUIDs of monsters already seen near the tracked player. A UUID added here for the first
         * time counts as newly observed.
         */
        private final Set<UUID> knownRealPlayerMonsters = new HashSet<>();
        private double lastRealPlayerX;
        private double lastRealPlayerY;
        private double lastRealPlayerZ;
        private double lastRealPlayerDistanceToMaster;
        private int lastRealPlayerLiveWithin128;
        private int lastRealPlayerLocalMonsterCount;
        private int lastRealPlayerGlobalMonsterCount;
        private int lastRealPlayerGlobalMobCap;
        private int lastRealPlayerSpawnableChunkCount;
        private int lastRealPlayerEligibleSpawnChunks;
        private int lastExpectedChunks;
        private int lastLoadedChunks;
        private int lastEntityTickingChunks;
        private int lastSimulationTickingChunks;
        private int lastEligibleSpawnChunks;
        private int lastSpawnableChunkCount;
        private int lastMonsterCount;
        private int lastLocalMonsterCount;
        private int lastMobCap;
        private double lastVirtualPlayerY;

        /**
         * Drops the baseline so the next real-player sample starts fresh.
         */
        private void stopRealPlayerTracking() {
            this.realPlayerTrackingActive = false;
            this.trackedRealPlayerUuid = null;
            this.knownRealPlayerMonsters.clear();
        }

        /**
         * Clears only the interval counters. Tracking state and snapshots are handled separately.
         */
        private void reset(long gameTime) {
            this.lastReportTick = gameTime;
            this.ticks = 0;
            this.spawnSimulationDisabled = 0;
            this.monsterSpawningDisabled = 0;
            this.realPlayerSuppression = 0;
            this.workingAreaNotReady = 0;
            this.emptyChunkCollection = 0;
            this.mobCapReached = 0;
            this.spawnPasses = 0;
            this.chunkSpawnAttempts = 0;
            this.spawnedMobs = 0;
            this.realPlayerSampleTicks = 0;
            this.realPlayerNewMonstersObserved = 0;
        }
    }

    /**
     * Local cap with a single source. It counts only mobs in chunks within 128 blocks of the fake
     * player and ignores every real player's area.
     */
    private static final class VirtualLocalMobCapCalculator extends LocalMobCapCalculator {
        private final double playerX;
        private final double playerZ;
        private final Object2IntOpenHashMap<MobCategory> counts =
                new Object2IntOpenHashMap<>(MobCategory.values().length);

        private VirtualLocalMobCapCalculator(ServerLevel level, double playerX, double playerZ) {
            super(level.getChunkSource().chunkMap);
            this.playerX = playerX;
            this.playerZ = playerZ;
        }

        /**
         * A mob is counted only if its chunk centre is within 128 blocks. getMonsterCount reads
         * these counts after the pass, so they also reflect mobs spawned during it.
         */
        @Override
        public void addMob(ChunkPos pos, MobCategory category) {
            if (isChunkCloseEnoughForSpawning(pos, this.playerX, this.playerZ)) {
                this.counts.addTo(category, 1);
            }
        }

        @Override
        public boolean canSpawn(MobCategory category, ChunkPos pos) {
            return isChunkCloseEnoughForSpawning(pos, this.playerX, this.playerZ)
                    && this.counts.getInt(category) < category.getMaxInstancesPerChunk();
        }

        /**
         * Returns zero if no monster has been counted yet.
         */
        private int getMonsterCount() {
            return this.counts.getInt(MobCategory.MONSTER);
        }
    }
}

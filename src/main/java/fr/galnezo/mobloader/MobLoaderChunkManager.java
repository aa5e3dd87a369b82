/*
 * Keeps each active master's surroundings loaded by holding two radius tickets per master
 * position: a loading ticket that forces chunks to load and a simulation ticket added without
 * loading. sync is called repeatedly. It requests tickets once, then every 100 game ticks
 * re-requests them only if the working area is not yet entity-ticking. release removes them with
 * the radii recorded when they were added.
 */
package fr.galnezo.mobloader;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public final class MobLoaderChunkManager {
    private static final long TICKET_RECHECK_INTERVAL_TICKS = 100L;
    /**
     * Ticket-level gap between full and entity-ticking status, 33 minus 31 in vanilla, so the
     * radius of 8 grows to 10 for both tickets.
     */
    private static final int ENTITY_TICKING_MARGIN_CHUNKS =
            ChunkLevel.byStatus(FullChunkStatus.FULL) - ChunkLevel.byStatus(FullChunkStatus.ENTITY_TICKING);
    private static final Map<ServerLevel, Map<BlockPos, TicketState>> ACTIVE_TICKETS = new WeakHashMap<>();

    private MobLoaderChunkManager() {
    }

    public static void sync(ServerLevel level, BlockPos masterPos) {
        if (!Config.CHUNK_LOADING_ENABLED.get()) {
            release(level, masterPos);
            return;
        }

        int workingRadius = getWorkingChunkRadius();
        int loadingRadius = workingRadius + ENTITY_TICKING_MARGIN_CHUNKS;
        int spawnSimulationRadius = workingRadius + ENTITY_TICKING_MARGIN_CHUNKS;

        // The immutable form is the key, so a mutable position changed later by a caller cannot
        // break lookups.
        BlockPos key = masterPos.immutable();
        Map<BlockPos, TicketState> levelTickets = ACTIVE_TICKETS.computeIfAbsent(level, ignored -> new HashMap<>());
        TicketState current = levelTickets.get(key);
        // The arithmetic shift floors, so block x = -1 lands in chunk -1 and x = 16 in chunk 1.
        ChunkPos center = new ChunkPos(masterPos.getX() >> 4, masterPos.getZ() >> 4);
        long gameTime = level.getGameTime();
        if (current != null
                && current.loadingRadius == loadingRadius
                && current.simulationRadius == spawnSimulationRadius) {
            // Between checks nothing is done; after 100 ticks, tickets are re-requested only if
            // some working chunk is not ready, and the timestamp is refreshed either way.
            if (gameTime - current.lastEnsureTick >= TICKET_RECHECK_INTERVAL_TICKS) {
                if (!isWorkingAreaReady(level, masterPos)) {
                    requestTickets(level, center, loadingRadius, spawnSimulationRadius);
                }
                levelTickets.put(key, new TicketState(loadingRadius, spawnSimulationRadius, gameTime));
            }
            return;
        }

        // Old tickets are removed with their recorded radii before new ones are added, so a radius
        // change leaves no stale tickets behind.
        if (current != null) {
            removeTickets(level, center, current);
        }

        requestTickets(level, center, loadingRadius, spawnSimulationRadius);
        levelTickets.put(key, new TicketState(loadingRadius, spawnSimulationRadius, gameTime));
    }

    private static void requestTickets(ServerLevel level, ChunkPos center, int loadingRadius, int spawnSimulationRadius) {
        level.getChunkSource().addTicketWithRadius(MobLoader.MOB_LOADER_SIMULATION_TICKET.get(), center, spawnSimulationRadius);
        level.getChunkSource().addTicketAndLoadWithRadius(MobLoader.MOB_LOADER_LOADING_TICKET.get(), center, loadingRadius);
    }

    public static void release(ServerLevel level, BlockPos masterPos) {
        Map<BlockPos, TicketState> levelTickets = ACTIVE_TICKETS.get(level);
        if (levelTickets == null) {
            return;
        }
        BlockPos key = masterPos.immutable();
        TicketState state = levelTickets.remove(key);
        if (state == null) {
            return;
        }

        removeTickets(level, new ChunkPos(masterPos.getX() >> 4, masterPos.getZ() >> 4), state);
        if (levelTickets.isEmpty()) {
            ACTIVE_TICKETS.remove(level);
        }
    }

    private static void removeTickets(ServerLevel level, ChunkPos center, TicketState state) {
        level.getChunkSource().removeTicketWithRadius(MobLoader.MOB_LOADER_LOADING_TICKET.get(), center, state.loadingRadius);
        level.getChunkSource().removeTicketWithRadius(MobLoader.MOB_LOADER_SIMULATION_TICKET.get(), center, state.simulationRadius);
    }

    public static boolean isWorkingAreaReady(ServerLevel level, BlockPos masterPos) {
        int workingRadius = getWorkingChunkRadius();
        int centerX = masterPos.getX() >> 4;
        int centerZ = masterPos.getZ() >> 4;
        // Scans a (2 × 8 + 1)² = 289-chunk square and returns false at the first chunk that is not
        // ready; getChunkNow does not load chunks, so this check never triggers loading.
        for (int dx = -workingRadius; dx <= workingRadius; dx++) {
            for (int dz = -workingRadius; dz <= workingRadius; dz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(centerX + dx, centerZ + dz);
                if (chunk == null || !isChunkReadyForEntitySimulation(level, chunk.getPos())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isChunkReadyForEntitySimulation(ServerLevel level, ChunkPos chunkPos) {
        // A chunk counts only when its entities are loaded and ticking and the distance manager
        // also places it in entity-ticking range.
        return level.areEntitiesActuallyLoadedAndTicking(chunkPos)
                && level.getChunkSource().chunkMap.getDistanceManager().inEntityTickingRange(chunkPos.pack());
    }

    /** Effective logic radius: 8 chunks in every direction around the block. */
    public static int getWorkingChunkRadius() {
        return 8;
    }

    /**
     * Immutable record of what was requested; it is replaced on each refresh, and its radii are
     * what removal uses.
     */
    private static final class TicketState {
        private final int loadingRadius;
        private final int simulationRadius;
        private final long lastEnsureTick;

        private TicketState(int loadingRadius, int simulationRadius, long lastEnsureTick) {
            this.loadingRadius = loadingRadius;
            this.simulationRadius = simulationRadius;
            this.lastEnsureTick = lastEnsureTick;
        }
    }
}

// Stand-in for Minecraft's DistanceManager: which chunks tickets and players keep loaded and ticking.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.world.level.ChunkPos;

/**
 * Plain model: a loading ticket loads the chunks within its radius; a simulation ticket puts the chunks within its
 * radius less the FULL to ENTITY_TICKING level gap in entity-ticking range; every player loads and ticks the chunks
 * within 8 of its own, and those of non-spectators are spawn candidates.
 */
public class DistanceManager {
    private static final int PLAYER_CHUNK_RADIUS = 8;
    private static final int ENTITY_TICKING_GAP = ChunkLevel.byStatus(FullChunkStatus.FULL) - ChunkLevel.byStatus(FullChunkStatus.ENTITY_TICKING);

    private final ServerLevel level;
    private final Set<Ticket> tickets = new HashSet<>();

    DistanceManager(ServerLevel level) {
        this.level = level;
    }

    void addTicket(TicketType type, ChunkPos pos, int radius) {
        tickets.add(new Ticket(type, pos, radius));
    }

    void removeTicket(TicketType type, ChunkPos pos, int radius) {
        tickets.remove(new Ticket(type, pos, radius));
    }

    public Set<Ticket> getTickets() {
        return Set.copyOf(tickets);
    }

    boolean isLoaded(int x, int z) {
        return nearPlayer(x, z) || tickets.stream().anyMatch(ticket -> ticket.type().doesLoad() && ticket.within(x, z, 0));
    }

    public boolean inEntityTickingRange(long chunkPos) {
        ChunkPos pos = ChunkPos.unpack(chunkPos);
        return nearPlayer(pos.x(), pos.z())
                || tickets.stream().anyMatch(ticket -> ticket.type().doesSimulate() && ticket.within(pos.x(), pos.z(), ENTITY_TICKING_GAP));
    }

    public LongIterator getSpawnCandidateChunks() {
        LongOpenHashSet chunks = new LongOpenHashSet();
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator()) {
                ChunkPos center = player.chunkPosition();
                for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++) {
                    for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++) {
                        chunks.add(ChunkPos.pack(center.x() + dx, center.z() + dz));
                    }
                }
            }
        }
        return chunks.iterator();
    }

    private boolean nearPlayer(int x, int z) {
        return level.players().stream().anyMatch(player -> Math.max(Math.abs(player.chunkPosition().x() - x),
                Math.abs(player.chunkPosition().z() - z)) <= PLAYER_CHUNK_RADIUS);
    }

    public record Ticket(TicketType type, ChunkPos pos, int radius) {
        private boolean within(int x, int z, int shrink) {
            return Math.max(Math.abs(pos.x() - x), Math.abs(pos.z() - z)) <= radius - shrink;
        }
    }
}

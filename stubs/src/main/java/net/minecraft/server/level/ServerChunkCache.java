// Stand-in for Minecraft's ServerChunkCache: tickets, and the chunks they keep loaded.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.chunkMap = new ChunkMap(new DistanceManager(level));
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        chunkMap.getDistanceManager().addTicket(type, pos, radius);
    }

    /**
     * This does the same as addTicketWithRadius, since getChunkNow decides loading on lookup.
     * Minecraft's version also waits until the chunks are loaded.
     */
    public void addTicketAndLoadWithRadius(TicketType type, ChunkPos pos, int radius) {
        chunkMap.getDistanceManager().addTicket(type, pos, radius);
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        chunkMap.getDistanceManager().removeTicket(type, pos, radius);
    }

    /** The chunk if it is loaded now; never loads one. */
    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        if (!chunkMap.getDistanceManager().isLoaded(x, z)) {
            return null;
        }
        return chunks.computeIfAbsent(ChunkPos.pack(x, z), ignored -> new LevelChunk(new ChunkPos(x, z)));
    }
}

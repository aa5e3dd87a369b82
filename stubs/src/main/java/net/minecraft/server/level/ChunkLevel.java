// Stand-in for Minecraft's ChunkLevel: the ticket level at which a chunk reaches a status.
package net.minecraft.server.level;

public final class ChunkLevel {
    private static final int FULL_LEVEL = 33;
    private static final int ENTITY_TICKING_LEVEL = 31;

    private ChunkLevel() {
    }

    public static int byStatus(FullChunkStatus status) {
        return status == FullChunkStatus.FULL ? FULL_LEVEL : ENTITY_TICKING_LEVEL;
    }
}

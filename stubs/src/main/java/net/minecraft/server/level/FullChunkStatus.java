// Stand-in for Minecraft's FullChunkStatus.
package net.minecraft.server.level;

/**
 * Only two of the real statuses; INACCESSIBLE and BLOCK_TICKING are missing.
 */
public enum FullChunkStatus {
    FULL,
    ENTITY_TICKING
}

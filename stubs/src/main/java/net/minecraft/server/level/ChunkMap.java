// Stand-in for Minecraft's ChunkMap.
package net.minecraft.server.level;

/**
 * Holds only the distance manager, unlike Minecraft's ChunkMap, which also loads, saves and tracks
 * chunks.
 */
public class ChunkMap {
    private final DistanceManager distanceManager;

    ChunkMap(DistanceManager distanceManager) {
        this.distanceManager = distanceManager;
    }

    public DistanceManager getDistanceManager() {
        return distanceManager;
    }
}

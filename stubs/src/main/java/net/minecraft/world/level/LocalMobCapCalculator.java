// Stand-in for Minecraft's LocalMobCapCalculator: counts mobs by category against the per-chunk maximum.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.world.entity.MobCategory;

public class LocalMobCapCalculator {
    private final Object2IntOpenHashMap<MobCategory> counts = new Object2IntOpenHashMap<>();

    public LocalMobCapCalculator(ChunkMap chunkMap) {
    }

    public void addMob(ChunkPos pos, MobCategory category) {
        counts.addTo(category, 1);
    }

    /**
     * The chunk is ignored: one count per category covers the whole level, where Minecraft counts
     * per chunk near each player.
     */
    public boolean canSpawn(MobCategory category, ChunkPos pos) {
        return counts.getInt(category) < category.getMaxInstancesPerChunk();
    }
}

// Stand-in for Minecraft's MobCategory: the spawn category of an entity type and its mob cap.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER(70),
    MISC(-1);

    private final int maxInstancesPerChunk;

    MobCategory(int maxInstancesPerChunk) {
        this.maxInstancesPerChunk = maxInstancesPerChunk;
    }

    public int getMaxInstancesPerChunk() {
        return maxInstancesPerChunk;
    }
}

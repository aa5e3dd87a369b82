// Stand-in for Minecraft's NaturalSpawner: mob counts, the global cap, and one monster per chunk a pass.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.chunk.LevelChunk;

public final class NaturalSpawner {
    private static final int SINGLE_PLAYER_SPAWNABLE_CHUNKS = 17 * 17;
    private static final double PLAYER_SPAWN_RANGE = 128.0D;

    private NaturalSpawner() {
    }

    /** Counts each mob whose chunk the getter hands back, into the state and the local calculator. */
    public static SpawnState createState(int spawnableChunkCount, Iterable<Entity> entities, ChunkGetter chunkGetter, LocalMobCapCalculator calculator) {
        Object2IntOpenHashMap<MobCategory> counts = new Object2IntOpenHashMap<>();
        for (Entity entity : entities) {
            MobCategory category = entity.getType().getCategory();
            if (category != MobCategory.MISC) {
                chunkGetter.query(entity.chunkPosition().pack(), chunk -> {
                    counts.addTo(category, 1);
                    calculator.addMob(chunk.getPos(), category);
                });
            }
        }
        return new SpawnState(spawnableChunkCount, counts, calculator);
    }

    /** The categories still under their global cap: max per chunk x spawnable chunks / 289. */
    public static List<MobCategory> getFilteredSpawningCategories(SpawnState state, boolean spawnFriendlies, boolean spawnPersistent) {
        // spawnFriendlies and spawnPersistent are ignored here; Minecraft leaves out friendly or
        // persistent categories when they are false.
        List<MobCategory> categories = new ArrayList<>();
        for (MobCategory category : MobCategory.values()) {
            if (category != MobCategory.MISC
                    && state.counts.getInt(category) < category.getMaxInstancesPerChunk() * state.spawnableChunkCount / SINGLE_PLAYER_SPAWNABLE_CHUNKS) {
                categories.add(category);
            }
        }
        return categories;
    }

    /** Spawns one monster in the chunk, at a player's height, when the local cap allows and a player is within 128 blocks. */
    public static void spawnForChunk(ServerLevel level, LevelChunk chunk, SpawnState state, List<MobCategory> categories) {
        ChunkPos pos = chunk.getPos();
        // A fixed spot in the chunk's middle, unlike Minecraft's random positions.
        double x = pos.getMiddleBlockX() + 0.5D;
        double z = pos.getMiddleBlockZ() + 0.5D;
        for (MobCategory category : categories) {
            if (category != MobCategory.MONSTER || !state.calculator.canSpawn(category, pos)) {
                continue;
            }
            for (ServerPlayer player : level.players()) {
                if (player.distanceToSqr(x, player.getY(), z) < PLAYER_SPAWN_RANGE * PLAYER_SPAWN_RANGE) {
                    Monster monster = new Monster(level);
                    monster.setPos(x, player.getY(), z);
                    level.addFreshEntity(monster);
                    state.counts.addTo(category, 1);
                    state.calculator.addMob(pos, category);
                    break;
                }
            }
        }
    }

    @FunctionalInterface
    public interface ChunkGetter {
        void query(long chunkPos, Consumer<LevelChunk> output);
    }

    public static final class SpawnState {
        private final int spawnableChunkCount;
        private final Object2IntOpenHashMap<MobCategory> counts;
        private final LocalMobCapCalculator calculator;

        private SpawnState(int spawnableChunkCount, Object2IntOpenHashMap<MobCategory> counts, LocalMobCapCalculator calculator) {
            this.spawnableChunkCount = spawnableChunkCount;
            this.counts = counts;
            this.calculator = calculator;
        }

        public Object2IntMap<MobCategory> getMobCategoryCounts() {
            return counts;
        }
    }
}

// Stand-in for Minecraft's Level: block states, block entities, entities and time, held in plain maps.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.<Level>createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));
    private static final BlockState AIR = new Block(BlockBehaviour.Properties.of()).defaultBlockState();

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blockStates = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /**
     * Seeded with 0, so every run draws the same numbers; Minecraft seeds each level's random
     * source unpredictably.
     */
    private final RandomSource random = RandomSource.create(0L);
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract boolean isClientSide();

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * Fixed at -64 for every dimension; Minecraft reads it from the dimension type.
     */
    public int getMinY() {
        return -64;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blockStates.getOrDefault(pos, AIR);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Changing the block drops the old block entity's contents, removes it and tells the old block; a new block
     * that carries a block entity gets a fresh one.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored and the call always returns true; Minecraft's setBlock uses the
        // flags to choose neighbor updates and client sync, and returns false when nothing
        // changed.
        BlockState old = getBlockState(pos);
        if (state.getBlock() != old.getBlock()) {
            BlockEntity oldEntity = blockEntities.remove(pos);
            if (oldEntity != null) {
                if (oldEntity instanceof Container container) {
                    for (int slot = 0; slot < container.getContainerSize(); slot++) {
                        ItemStack stack = container.getItem(slot);
                        Block.popResource(this, pos, stack.split(stack.getCount()));
                    }
                }
                oldEntity.setRemoved();
            }
        }
        if (state == AIR) {
            blockStates.remove(pos);
        } else {
            blockStates.put(pos, state);
        }
        if (state.getBlock() != old.getBlock()) {
            if (old != AIR && this instanceof ServerLevel serverLevel) {
                old.affectNeighborsAfterRemoval(serverLevel, pos, false);
            }
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity entity = entityBlock.newBlockEntity(pos, state);
                if (entity != null) {
                    entity.setLevel(this);
                    blockEntities.put(pos, entity);
                }
            }
        }
        return true;
    }

    /** The host breaks a block as a player does. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        // dropBlock is ignored, so the block's own drops never appear and no break effects play,
        // unlike Minecraft's destroyBlock.
        return setBlock(pos, AIR, Block.UPDATE_ALL);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** Live entities, in the order they were added. */
    public Iterable<Entity> getAllEntities() {
        return entities.stream().filter(Entity::isAlive).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.isAlive() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

}

package fr.galnezo.mobloader.block;

import fr.galnezo.mobloader.MobLoader;
import fr.galnezo.mobloader.blockentity.MobLoaderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Loader block shared by the overworld and nether variants. Its states show which loader of a
 * structure is the master and whether that master is active; the block entity holds the logic.
 */
public class MobLoaderBlock extends Block implements EntityBlock {
    /** The front faces the player who placed the block; automation feeds the rear face. */
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class,
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    /**
     * MASTER and ACTIVE are set again by updateStructureVisuals when a loader is placed and when a
     * neighbour is removed.
     */
    public static final BooleanProperty MASTER = BooleanProperty.create("master");
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public MobLoaderBlock(Properties properties) {
        super(properties);
        // Placement always sets FACING, so NORTH matters only for states made without a placer.
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.NORTH)
                .setValue(MASTER, false)
                .setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MASTER, ACTIVE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Like a furnace, the front turns towards the placing player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // A new loader may join a structure, so the MASTER and ACTIVE flags of all its loaders
        // are set again.
        if (level.getBlockEntity(pos) instanceof MobLoaderBlockEntity loader) {
            loader.updateStructureVisuals();
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Removing a loader may split its structure or take its master away, so each loader
        // beside it refreshes the part it still belongs to.
        for (Direction direction : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            // Only the four horizontal neighbours are refreshed, the same four directions FACING
            // allows.
            if (level.getBlockEntity(pos.relative(direction)) instanceof MobLoaderBlockEntity neighbour) {
                neighbour.updateStructureVisuals();
            }
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The menu is opened by the server, which then syncs it to the client.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MobLoaderBlockEntity clicked) {
            // The clicked loader is passed so the menu's master slot is its own, while the bottle
            // slots belong to the structure's shared owner.
            player.openMenu(clicked.menuProviderFor(clicked));
        }
        // SUCCESS is returned on both sides, even when no block entity is found, so the click goes
        // no further.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MobLoaderBlockEntity(pos, state);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks; the client has nothing to simulate.
        if (level.isClientSide() || type != MobLoader.MOB_LOADER_BLOCK_ENTITY.get()) {
            return null;
        }
        // The inner cast fixes the method reference's type. The outer unchecked cast holds only
        // because of the type check above.
        return (BlockEntityTicker<T>) (BlockEntityTicker<MobLoaderBlockEntity>) MobLoaderBlockEntity::serverTick;
    }
}

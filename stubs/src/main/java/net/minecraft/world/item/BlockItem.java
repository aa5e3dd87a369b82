// Stand-in for Minecraft's BlockItem: an item that places its block as a player does.
package net.minecraft.world.item;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** The host's placement: state for placement, setBlock, then placed-by. */
    public void place(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        context.getLevel().setBlock(context.getClickedPos(), state, Block.UPDATE_ALL);
        block.setPlacedBy(context.getLevel(), context.getClickedPos(), state, context.getPlayer(), new ItemStack(this));
    }
}

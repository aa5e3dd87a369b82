// Stand-in for Forge's SidedInvWrapper: one face of a WorldlyContainer as an item handler.
package net.minecraftforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;

public final class SidedInvWrapper implements IItemHandlerModifiable {
    private final WorldlyContainer container;
    private final Direction side;

    private SidedInvWrapper(WorldlyContainer container, Direction side) {
        this.container = container;
        this.side = side;
    }

    @SuppressWarnings("unchecked")
    public static LazyOptional<IItemHandlerModifiable>[] create(WorldlyContainer container, Direction... sides) {
        LazyOptional<IItemHandlerModifiable>[] handlers = new LazyOptional[sides.length];
        for (int i = 0; i < sides.length; i++) {
            Direction side = sides[i];
            handlers[i] = LazyOptional.of(() -> new SidedInvWrapper(container, side));
        }
        return handlers;
    }

    @Override
    public int getSlots() {
        return container.getSlotsForFace(side).length;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // A slot past the face's slot count throws here, while Forge's wrapper returns the stack
        // unchanged for it.
        int target = container.getSlotsForFace(side)[slot];
        if (stack.isEmpty() || !container.canPlaceItemThroughFace(target, stack, side) || !container.canPlaceItem(target, stack)) {
            return stack;
        }
        ItemStack current = container.getItem(target);
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) {
            return stack;
        }
        // Caps the move only by the stack's own maximum, while Forge's wrapper also caps it by the
        // container's maximum stack size.
        int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - current.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            container.setItem(target, stack.copyWithCount(current.getCount() + moved));
            container.setChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int target = container.getSlotsForFace(side)[slot];
        ItemStack current = container.getItem(target);
        if (amount <= 0 || current.isEmpty() || !container.canTakeItemThroughFace(target, current, side)) {
            return ItemStack.EMPTY;
        }
        int taken = Math.min(amount, current.getCount());
        return simulate ? current.copyWithCount(taken) : container.removeItem(target, taken);
    }
}

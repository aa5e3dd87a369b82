// Stand-in for Minecraft's HopperBlockEntity: moving items into a container.
package net.minecraft.world.level.block.entity;

import java.util.stream.IntStream;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class HopperBlockEntity {
    private HopperBlockEntity() {
    }

    /** Takes what fits of a loose item; the entity is discarded once it is empty. */
    public static boolean addItem(Container container, ItemEntity itemEntity) {
        ItemStack before = itemEntity.getItem();
        ItemStack remainder = addItem(null, container, before.copy(), null);
        // Returns true when any part of the item moved, while the game's method returns true only
        // when the whole item entity is taken.
        boolean moved = remainder.getCount() < before.getCount();
        if (remainder.isEmpty()) {
            itemEntity.setItem(ItemStack.EMPTY);
            itemEntity.discard();
        } else {
            itemEntity.setItem(remainder);
        }
        return moved;
    }

    /** Fills matching stacks and then empty slots, through the face rules of a WorldlyContainer. */
    public static ItemStack addItem(@Nullable Container source, Container destination, ItemStack stack, @Nullable Direction face) {
        int[] slots = destination instanceof WorldlyContainer worldly && face != null
                ? worldly.getSlotsForFace(face)
                : IntStream.range(0, destination.getContainerSize()).toArray();
        for (int slot : slots) {
            if (stack.isEmpty()) {
                break;
            }
            if (!destination.canPlaceItem(slot, stack)
                    || destination instanceof WorldlyContainer worldly && !worldly.canPlaceItemThroughFace(slot, stack, face)) {
                continue;
            }
            ItemStack current = destination.getItem(slot);
            if (current.isEmpty()) {
                // Sets no transfer cooldown on a destination hopper, which the game does when a
                // hopper that was empty receives items.
                destination.setItem(slot, stack.split(stack.getMaxStackSize()));
                destination.setChanged();
            } else if (ItemStack.isSameItemSameComponents(current, stack)) {
                int moved = Math.min(stack.getCount(), current.getMaxStackSize() - current.getCount());
                if (moved > 0) {
                    current.grow(moved);
                    stack.shrink(moved);
                    destination.setChanged();
                }
            }
        }
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }
}

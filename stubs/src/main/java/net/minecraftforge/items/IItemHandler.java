// Stand-in for Forge's IItemHandler: slots that automation inserts into and extracts from.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/**
 * Forge's interface also has getStackInSlot, getSlotLimit and isItemValid.
 */
public interface IItemHandler {
    int getSlots();

    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);
}

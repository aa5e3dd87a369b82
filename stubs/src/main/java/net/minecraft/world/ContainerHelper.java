// Stand-in for Minecraft's ContainerHelper: slot removal and saving a slot list.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        return amount > 0 && !items.get(slot).isEmpty() ? items.get(slot).split(amount) : ItemStack.EMPTY;
    }

    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        return items.set(slot, ItemStack.EMPTY);
    }

    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        // Stores copies of every slot, empty ones included, in a plain map. Minecraft's version
        // writes only non-empty stacks, each with its slot index.
        output.map().put("Items", items.stream().map(ItemStack::copy).toList());
    }

    @SuppressWarnings("unchecked")
    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        List<ItemStack> saved = (List<ItemStack>) input.map().getOrDefault("Items", List.of());
        for (int slot = 0; slot < Math.min(saved.size(), items.size()); slot++) {
            items.set(slot, saved.get(slot).copy());
        }
    }
}

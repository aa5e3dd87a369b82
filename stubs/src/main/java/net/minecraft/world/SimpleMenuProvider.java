// Stand-in for Minecraft's SimpleMenuProvider.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public record SimpleMenuProvider(MenuConstructor menuConstructor, Component title) implements MenuProvider {
    @Override
    public Component getDisplayName() {
        return title;
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
        return menuConstructor.createMenu(id, playerInventory, player);
    }

    /**
     * Nested here, whereas Minecraft's MenuConstructor is a separate interface in the inventory
     * package.
     */
    @FunctionalInterface
    public interface MenuConstructor {
        AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player);
    }
}

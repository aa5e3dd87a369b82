// Stand-in for Minecraft's MinecartHopper: a 5-slot container on rails that can be switched off.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.Container;

public class MinecartHopper extends Entity implements Container {
    private final SimpleContainer items = new SimpleContainer(5);
    private boolean enabled = true;

    public MinecartHopper(Level level, double x, double y, double z) {
        super(EntityType.HOPPER_MINECART, level);
        setPos(x, y, z);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getContainerSize() {
        return items.getContainerSize();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return items.removeItem(slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return items.removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.setItem(slot, stack);
    }

    @Override
    public void setChanged() {
    }

    /**
     * Checks only that the cart still exists. Minecraft's version also requires the player to be
     * within a few blocks.
     */
    @Override
    public boolean stillValid(Player player) {
        return isAlive();
    }
}

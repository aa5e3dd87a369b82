// Stand-in for Minecraft's Player: an inventory and the menu open on it.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private static final float PLAYER_HEALTH = 20.0F;
    private final Inventory inventory = new Inventory(this);
    /**
     * Null when no menu is open, whereas Minecraft's falls back to the player's inventory menu.
     */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level, PLAYER_HEALTH);
        this.uuid = profile.id();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public abstract boolean isSpectator();

    public abstract void openMenu(MenuProvider provider);
}

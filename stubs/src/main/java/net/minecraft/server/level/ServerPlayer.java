// Stand-in for Minecraft's ServerPlayer: game mode, and opening a menu with its client-side twin.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private GameType gameMode = GameType.SURVIVAL;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, profile);
    }

    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    /** The server builds the menu; the client builds its twin through the menu type and opens its screen. */
    @Override
    public void openMenu(MenuProvider provider) {
        // Counts up without bound; the real player wraps the id, cycling 1 to 100.
        containerCounter++;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        AbstractContainerMenu clientMenu = containerMenu.getType().create(containerCounter, getInventory());
        containerMenu.setRemote(clientMenu);
        containerMenu.broadcastChanges();
        MenuScreens.open(clientMenu, getInventory(), provider.getDisplayName());
    }
}

// Stand-in for Minecraft's client: its screen, its world and the single-player server.
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui(this);
    @Nullable
    public Level level;
    @Nullable
    private IntegratedServer singleplayerServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The host joins a world: its level, and its integrated server when the world is local. */
    public void joinWorld(@Nullable Level level, @Nullable IntegratedServer server) {
        this.level = level;
        this.singleplayerServer = server;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    @Nullable
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }
}

// Stand-in for Minecraft's MinecraftServer: starts a world with its server configs loaded, queues tasks and ticks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.config.ModConfig;

public class MinecraftServer {
    /**
     * Tickets never expire here; the real manager drops those whose type has a timeout once it
     * runs out.
     */
    private final ServerLevel overworld;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    /** Loads every registered SERVER config from the world's serverconfig folder, as a world start does. */
    public MinecraftServer(Path worldDirectory) {
        for (ModConfig config : ModConfig.registered()) {
            if (config.type() == ModConfig.Type.SERVER) {
                config.spec().load(worldDirectory.resolve("serverconfig").resolve(config.fileName()));
            }
        }
        this.overworld = new ServerLevel(this, Level.OVERWORLD);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * Only the overworld, unlike the real server, which also lists the Nether and End.
     */
    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    /** Queues the task for the server thread; the next server tick runs it. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        while (!tasks.isEmpty()) {
            tasks.remove().run();
        }
        overworld.tick();
    }
}

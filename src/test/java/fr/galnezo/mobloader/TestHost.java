/*
 * Loads the mod once per JVM and lets tests start worlds and act as a player. The static block
 * builds the mod, fills its registers and runs client setup, all before the first host exists.
 * Each instance then writes the given config lines into a fresh temporary world directory, starts
 * an integrated server on it and points the client at its overworld, replacing any earlier host.
 * The methods create players and add them to the level's player list, place loaders through their
 * items, open a loader's menu by using the block, read the client screen and advance server ticks.
 */
package fr.galnezo.mobloader;

import com.mojang.authlib.GameProfile;

import fr.galnezo.mobloader.blockentity.MobLoaderBlockEntity;
import fr.galnezo.mobloader.client.MobLoaderScreen;
import fr.galnezo.mobloader.menu.MobLoaderMenu;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

/** The host's part for tests: loads the mod once, starts worlds, and acts as a player does. */
final class TestHost {
    static {
        // The class initializer runs only once, so every test in the JVM shares one mod instance;
        // its content is registered before client setup runs.
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(MobLoader.MODID);
        new MobLoader(context);
        context.fillRegisters();
        context.fireClientSetup();
    }

    final Path worldDirectory;
    final IntegratedServer server;
    final ServerLevel level;

    /** Starts a single-player world whose server config file holds the given lines. */
    TestHost(String... configLines) {
        try {
            // A new temporary directory for each host keeps config files and worlds apart between
            // tests.
            worldDirectory = Files.createTempDirectory("mobloader-test");
            Files.createDirectories(worldDirectory.resolve("serverconfig"));
            // Each argument becomes one line of the server config file; with no arguments the file
            // is empty.
            Path configFile = Files.write(worldDirectory.resolve("serverconfig/mobloader-server.toml"), List.of(configLines));
            // Deleted at exit in the reverse order: the file, its folder, then the world.
            for (Path path : List.of(worldDirectory, configFile.getParent(), configFile)) {
                path.toFile().deleteOnExit();
            }
        } catch (IOException e) {
            // Wraps the checked exception so that the constructor does not have to declare it.
            throw new UncheckedIOException(e);
        }
        server = new IntegratedServer(worldDirectory);
        level = server.overworld();
        // From here on the client sees this world and server, so a later host replaces this one.
        Minecraft.getInstance().joinWorld(level, server);
        Minecraft.getInstance().gui.width = 427;
    }

    ServerPlayer player(double x, double y, double z) {
        // A random UUID gives each player a distinct owner id.
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "player"), ClientInformation.createDefault());
        player.snapTo(x, y, z, 0.0F, 0.0F);
        // Adding the player to the level's list is what makes it count as present in the world.
        level.players().add(player);
        return player;
    }

    MobLoaderBlockEntity place(ServerPlayer player, RegistryObject<Item> item, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        ((BlockItem) item.get()).place(new BlockPlaceContext(level, player, pos));
        return loader(pos);
    }

    /** A row of loaders along x, from x 0, at y 64. */
    MobLoaderBlockEntity[] row(ServerPlayer player, int length) {
        // The array index is the loader's x coordinate.
        MobLoaderBlockEntity[] row = new MobLoaderBlockEntity[length];
        for (int x = 0; x < length; x++) {
            row[x] = place(player, MobLoader.MOB_LOADER_ITEM, x, 64, 0);
        }
        return row;
    }

    MobLoaderBlockEntity loader(BlockPos pos) {
        return (MobLoaderBlockEntity) level.getBlockEntity(pos);
    }

    /** Uses the loader with an empty hand; returns the server side of the menu it opens. */
    MobLoaderMenu open(ServerPlayer player, MobLoaderBlockEntity loader) {
        BlockPos pos = loader.getBlockPos();
        // Uses the block's top face at its centre with an empty hand; if no menu opened, the
        // player's current menu is returned as it is.
        level.getBlockState(pos).useWithoutItem(level, player,
                new BlockHitResult(new Vec3(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D), Direction.UP, pos, false));
        return (MobLoaderMenu) player.containerMenu;
    }

    static MobLoaderScreen screen() {
        // Returns the client's current screen, cast to the loader screen.
        return (MobLoaderScreen) Minecraft.getInstance().gui.screen();
    }

    void tick(int ticks) {
        // Runs the requested number of server ticks one after another on the calling thread; a
        // count of 0 does nothing.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }
}

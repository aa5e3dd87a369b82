/*
 * Starts the mod by hand, then runs one short game on an integrated server whose world lives in a
 * temporary directory. The player's stand point sets which way each placed loader faces. The menu
 * opened by the use call becomes player.containerMenu, and the torches reach the loader through
 * that menu. After the ticks, the printed block states show the MASTER and ACTIVE flags, and the
 * middle loader's master is looked up and reported.
 */
package fr.galnezo.mobloader.example;

import com.mojang.authlib.GameProfile;

import fr.galnezo.mobloader.MobLoader;
import fr.galnezo.mobloader.blockentity.MobLoaderBlockEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Plays the host's part: loads the mod, starts a single-player world, has a player place a row of
 * three mob loaders, open the middle one and put 3 redstone torches in its master slot, ticks the
 * world and prints what came of it.
 */
public final class MobLoaderExample {
    private MobLoaderExample() {
    }

    public static void main(String[] args) throws IOException {
        // The mod is built on this context before the registers are filled and client setup fires;
        // MOB_LOADER_ITEM.get() further down reads from the filled registers.
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(MobLoader.MODID);
        new MobLoader(context);
        context.fillRegisters();
        context.fireClientSetup();

        Path worldDirectory = Files.createTempDirectory("mobloader-world");
        worldDirectory.toFile().deleteOnExit();
        IntegratedServer server = new IntegratedServer(worldDirectory);
        ServerLevel level = server.overworld();
        Minecraft.getInstance().joinWorld(level, server);
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Steve");
        ServerPlayer player = new ServerPlayer(server, level, profile, ClientInformation.createDefault());
        // Standing north of the row and looking south at it.
        player.snapTo(1.5D, 64.0D, -2.5D, 0.0F, 0.0F);
        level.players().add(player);

        BlockItem loaderItem = (BlockItem) MobLoader.MOB_LOADER_ITEM.get();
        // Each placement goes through the block's placement hooks, and setPlacedBy refreshes the
        // structure flags, so after the third loader all three count as one row.
        for (int x = 0; x < 3; x++) {
            loaderItem.place(new BlockPlaceContext(level, player, new BlockPos(x, 64, 0)));
        }
        BlockPos middle = new BlockPos(1, 64, 0);
        // On the server side this opens the loader's menu for the player, which is what
        // player.containerMenu refers to on the next line.
        level.getBlockState(middle).useWithoutItem(level, player, new BlockHitResult(new Vec3(1.5D, 65.0D, 0.5D), Direction.UP, middle, false));
        // safeInsert asks the slot's mayPlace first, and that asks the loader's container, so the
        // torches take the same path as a player's click.
        player.containerMenu.getSlot(MobLoaderBlockEntity.SLOT_MASTER).safeInsert(new ItemStack(Items.REDSTONE_TORCH, 3));
        // Twenty ticks is one second, the period after which the tests see a master's first pass.
        for (int tick = 0; tick < 20; tick++) {
            server.tickServer();
        }

        for (int x = 0; x < 3; x++) {
            BlockPos pos = new BlockPos(x, 64, 0);
            System.out.println("Loader at " + x + " 64 0: " + level.getBlockState(pos));
        }
        MobLoaderBlockEntity loader = (MobLoaderBlockEntity) level.getBlockEntity(middle);
        // findMaster gives an empty Optional when the structure has no master, and then only "No
        // master" is printed.
        loader.findMaster().ifPresentOrElse(master -> {
            BlockPos pos = master.getBlockPos();
            System.out.println("Master: " + pos.getX() + " " + pos.getY() + " " + pos.getZ()
                    + ", owned by " + profile.name() + ": " + master.isActiveMasterOwnedBy(player.getUUID()));
            System.out.println("Stored XP: " + master.getStoredXp() + " / " + master.getStructureCapacity());
        }, () -> System.out.println("No master"));
    }
}

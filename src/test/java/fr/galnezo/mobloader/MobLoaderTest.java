/*
 * Checks that starting a host registers the mod's content under its namespace and reads the
 * world's server config file, then checks which creative tabs receive the two loader items.
 * Building a TestHost first loads the mod once and then starts a world, so every registry lookup
 * and event post below depends on that call.
 */
package fr.galnezo.mobloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galnezo.mobloader.block.MobLoaderBlock;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class MobLoaderTest {
    /**
     * Builds an identifier in the mod's namespace, so a path such as "mob_loader" becomes the key
     * that the registries are searched with.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MobLoader.MODID, path);
    }

    @Test
    void modStartRegistersItsContentAndTheWorldLoadsTheServerConfig() {
        // The single config line sets xpPerBottle to 7, and the last assertion proves that the
        // world read this file rather than keeping a default.
        new TestHost("xpPerBottle = 7");

        Block loader = Registry.of(ForgeRegistries.BLOCKS).getValue(id("mob_loader"));
        Block nether = Registry.of(ForgeRegistries.BLOCKS).getValue(id("nether_mob_loader"));
        assertInstanceOf(MobLoaderBlock.class, loader);
        assertInstanceOf(MobLoaderBlock.class, nether);
        // Each loader item must be a BlockItem that wraps the very same block instance; assertSame
        // checks identity, not equality.
        assertSame(loader, ((BlockItem) Registry.of(ForgeRegistries.ITEMS).getValue(id("mob_loader"))).getBlock());
        assertSame(nether, ((BlockItem) Registry.of(ForgeRegistries.ITEMS).getValue(id("nether_mob_loader"))).getBlock());
        BlockEntityType<?> type = Registry.of(ForgeRegistries.BLOCK_ENTITY_TYPES).getValue(id("mob_loader"));
        // One block entity type serves both loader blocks, so it must accept the default state of
        // each.
        assertTrue(type.isValid(loader.defaultBlockState()) && type.isValid(nether.defaultBlockState()));
        assertNotNull(Registry.of(ForgeRegistries.MENU_TYPES).getValue(id("mob_loader")));
        // Two ticket types are expected, one for chunk loading and one for simulation, and
        // SpawnTest looks for both around each active master.
        assertNotNull(Registry.of(Registries.TICKET_TYPE).getValue(id("mob_loader_chunk")));
        assertNotNull(Registry.of(Registries.TICKET_TYPE).getValue(id("mob_loader_simulation")));
        assertNotNull(Registry.of(Registries.DATA_COMPONENT_TYPE).getValue(id("bottled_xp")));
        assertEquals(7, Config.XP_PER_BOTTLE.get());
    }

    @Test
    void bothLoadersGoIntoTheBuildingBlocksTabAlone() {
        // The host is built only so that the mod is loaded and its tab listener is in place before
        // the events are posted.
        new TestHost();
        BuildCreativeModeTabContentsEvent building = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.BUILDING_BLOCKS);
        BuildCreativeModeTabContentsEvent redstone = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.REDSTONE_BLOCKS);
        BuildCreativeModeTabContentsEvent.BUS.post(building);
        BuildCreativeModeTabContentsEvent.BUS.post(redstone);

        // List equality also checks order: the plain loader comes first, then the nether loader,
        // and nothing else is added.
        assertEquals(List.of(MobLoader.MOB_LOADER_ITEM.get(), MobLoader.NETHER_MOB_LOADER_ITEM.get()), building.getEntries());
        // An empty redstone tab shows that the listener picks the tab it fills instead of adding
        // to every event.
        assertEquals(List.of(), redstone.getEntries());
    }
}

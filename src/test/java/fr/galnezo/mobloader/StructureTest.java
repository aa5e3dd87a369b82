/*
 * Checks how loaders join into structures and what a structure's master does with torches, stored
 * XP, bottles, menus, the per-player area limit and saved data. Loaders of one kind placed side by
 * side at one height form one structure; one of them carries the MASTER block-state flag, and
 * torches in its slot make it ACTIVE and give it an owner. Tests place loaders through TestHost,
 * act through menus opened the way a player opens them, and then read block-state flags, slot
 * contents, stored XP and the area registry. The three constants give the block entity's slot
 * indices shorter names.
 */
package fr.galnezo.mobloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galnezo.mobloader.block.MobLoaderBlock;
import fr.galnezo.mobloader.blockentity.MobLoaderBlockEntity;
import fr.galnezo.mobloader.menu.MobLoaderMenu;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.junit.jupiter.api.Test;

class StructureTest {
    /**
     * Slot indices: the master's torch slot, the empty bottle slot and the filled bottle slot.
     */
    private static final int MASTER = MobLoaderBlockEntity.SLOT_MASTER;
    private static final int GLASS = MobLoaderBlockEntity.SLOT_EMPTY_BOTTLES;
    private static final int BOTTLES = MobLoaderBlockEntity.SLOT_XP_BOTTLES;

    /**
     * Reads one boolean block-state property from each loader, in the order given, so a single
     * list comparison checks them all.
     */
    private static List<Boolean> flags(TestHost host, BooleanProperty property, MobLoaderBlockEntity... loaders) {
        return Arrays.stream(loaders).map(loader -> host.level.getBlockState(loader.getBlockPos()).getValue(property)).toList();
    }

    private static ItemStack torches(int count) {
        return new ItemStack(Items.REDSTONE_TORCH, count);
    }

    /**
     * Adds up redstone torches across every inventory slot, however the stack was split.
     */
    private static int torchesIn(ServerPlayer player) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            count += player.getInventory().getItem(slot).is(Items.REDSTONE_TORCH) ? player.getInventory().getItem(slot).getCount() : 0;
        }
        return count;
    }

    @Test
    void loadersOfOneKindSideBySideAtOneHeightFormOneStructure() {
        TestHost host = new TestHost();
        ServerPlayer player = host.player(1.5D, 64.0D, 3.5D);
        // Looking east: every loader placed turns its front west, towards the player.
        player.snapTo(-3.5D, 64.0D, 0.5D, -90.0F, 0.0F);
        // The row fills x 0 to 2 at y 64.
        MobLoaderBlockEntity[] row = host.row(player, 3);
        // The nether loader at x 3 touches row[2] but is of another kind, and the loader at (-1,
        // 65) sits at another height, so both stay on their own.
        MobLoaderBlockEntity nether = host.place(player, MobLoader.NETHER_MOB_LOADER_ITEM, 3, 64, 0);
        MobLoaderBlockEntity higher = host.place(player, MobLoader.MOB_LOADER_ITEM, -1, 65, 0);

        // Three loaders give a capacity of 3000, while the lone higher loader has 1000, which
        // means 1000 per loader.
        assertEquals(3, row[1].getStructure().size());
        assertEquals(3000, row[1].getStructureCapacity());
        assertEquals(1000, higher.getStructureCapacity());
        assertEquals(Direction.WEST, host.level.getBlockState(row[0].getBlockPos()).getValue(MobLoaderBlock.FACING));
        // With no torches anywhere, row[0] carries the master flag for the row, each separate
        // loader is its own master, and no loader is active.
        assertEquals(List.of(true, false, false, true, true), flags(host, MobLoaderBlock.MASTER, row[0], row[1], row[2], nether, higher));
        assertEquals(List.of(false, false, false), flags(host, MobLoaderBlock.ACTIVE, row));

        // Breaking row[0] moves the flag to row[1], and the two loaders left have a capacity of
        // 2000.
        host.level.destroyBlock(row[0].getBlockPos(), true);
        assertEquals(List.of(true, false), flags(host, MobLoaderBlock.MASTER, row[1], row[2]));
        assertEquals(2000, row[1].getStructureCapacity());

        // Torches put into row[2], which is not the flagged loader, move the master flag there and
        // make it active.
        row[2].setItem(MASTER, torches(1));
        assertEquals(List.of(false, true), flags(host, MobLoaderBlock.MASTER, row[1], row[2]));
        assertEquals(List.of(false, true), flags(host, MobLoaderBlock.ACTIVE, row[1], row[2]));

        // Breaking the active master leaves row[1] as the flagged master but inactive.
        host.level.destroyBlock(row[2].getBlockPos(), true);
        assertEquals(List.of(true), flags(host, MobLoaderBlock.MASTER, row[1]));
        assertEquals(List.of(false), flags(host, MobLoaderBlock.ACTIVE, row[1]));
    }

    @Test
    void usingALoaderOpensItsMasterSlotBesideTheMastersBottlesAndSyncsTheData() {
        TestHost host = new TestHost();
        ServerPlayer player = host.player(1.5D, 64.0D, 3.5D);
        MobLoaderBlockEntity[] row = host.row(player, 3);
        // A torch put in by no player makes a master without an owner.
        row[2].setItem(MASTER, torches(1));
        row[2].setStoredXp(120);

        // The opened loader is row[0], not the master: slot 0 is row[0]'s own master slot, while
        // slots 1 and 2 are the master's bottle slots.
        MobLoaderMenu menu = host.open(player, row[0]);

        assertSame(row[0], menu.getSlot(0).container);
        assertSame(row[2], menu.getSlot(1).container);
        assertSame(row[2], menu.getSlot(2).container);
        // Opening the menu makes the player the owner of the master that had none.
        assertTrue(row[2].isActiveMasterOwnedBy(player.getUUID()));
        // The client's menu receives the synced values: 120 stored XP and a capacity of 3000 for
        // three loaders; master controls and the master slot stay off for this non-master loader.
        MobLoaderMenu client = TestHost.screen().getMenu();
        assertEquals(List.of(120, 3000), List.of(client.getStoredXp(), client.getXpCapacity()));
        assertFalse(client.shouldShowMasterControls());
        assertFalse(client.isMasterSlotEnabled());
    }

    @Test
    void anOpenMenuOutlivesItsBrokenMasterAndClosesWhenItsOwnLoaderIsBroken() {
        TestHost host = new TestHost();
        ServerPlayer player = host.player(1.5D, 64.0D, 3.5D);
        MobLoaderBlockEntity[] row = host.row(player, 3);
        row[0].setItem(MASTER, torches(1));
        MobLoaderMenu menu = host.open(player, row[1]);

        host.level.destroyBlock(row[0].getBlockPos(), true);
        // A preemptive 10-second limit turns a hang into a failure; the menu on row[1] stays open
        // after its master breaks.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> host.tick(1));
        assertSame(menu, player.containerMenu);

        // Breaking the loader the menu belongs to closes the menu on the next tick.
        host.level.destroyBlock(row[1].getBlockPos(), true);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> host.tick(1));
        assertNull(player.containerMenu);
    }

    @Test
    void torchesInTheMasterSlotMakeAMasterThatGathersTheStructureUntilTheyAreTakenOut() {
        TestHost host = new TestHost();
        ServerPlayer player = host.player(1.5D, 64.0D, 3.5D);
        MobLoaderBlockEntity[] row = host.row(player, 3);
        // XP and bottles are spread over row[0] and row[2], so the test can check that they gather
        // into the new master at row[1].
        row[0].setStoredXp(100);
        row[2].setStoredXp(50);
        row[0].setItem(GLASS, new ItemStack(Items.GLASS_BOTTLE, 40));
        row[2].setItem(GLASS, new ItemStack(Items.GLASS_BOTTLE, 40));
        ItemStack filled = new ItemStack(Items.EXPERIENCE_BOTTLE, 5);
        // Each filled bottle carries 10 XP in its data component.
        filled.set(MobLoader.BOTTLED_XP.get(), 10);
        row[0].setItem(BOTTLES, filled);

        // An empty remainder from safeInsert means all three torches were accepted.
        assertTrue(host.open(player, row[1]).getSlot(0).safeInsert(torches(3)).isEmpty());

        assertTrue(row[1].isActiveMasterOwnedBy(player.getUUID()));
        // The 100 and 50 stored XP end up together as 150 on the master.
        assertEquals(List.of(0, 150, 0), Arrays.stream(row).map(MobLoaderBlockEntity::getStoredXp).toList());
        // 40 plus 40 empty bottles make 80; the slot keeps 64 and the other 16 are dropped as an
        // item entity.
        assertEquals(64, row[1].getItem(GLASS).getCount());
        assertEquals(5, row[1].getItem(BOTTLES).getCount());
        assertTrue(row[0].getItem(GLASS).isEmpty() && row[0].getItem(BOTTLES).isEmpty());
        ItemEntity dropped = (ItemEntity) StreamSupport.stream(host.level.getAllEntities().spliterator(), false).findFirst().orElseThrow();
        // That drop is the first entity found, holding 16 bottles and lying one block above the
        // master.
        assertEquals(16, dropped.getItem().getCount());
        assertEquals(row[1].getBlockPos().above(), dropped.blockPosition());

        // A loader in a structure that already has an active master refuses torches, and both come
        // back.
        assertEquals(2, host.open(player, row[2]).getSlot(0).safeInsert(torches(2)).getCount());

        MobLoaderMenu menu = host.open(player, row[1]);
        // Moving slot 0 out returns the 3 torches to the inventory, ends the master and brings the
        // player's active area count back to 0.
        menu.quickMoveStack(player, 0);
        assertFalse(row[1].isMasterBlock());
        assertEquals(3, torchesIn(player));
        assertEquals(0, ActiveAreaRegistry.count(host.level, player.getUUID()));
    }

    @Test
    void aPlayersSecondStructureWaitsUntilTheFirstAreaIsFreed() {
        TestHost host = new TestHost();
        ServerPlayer player = host.player(10.5D, 64.0D, 3.5D);
        // Loaders 10 blocks apart do not touch, so each one is a structure of its own.
        MobLoaderBlockEntity first = host.place(player, MobLoader.MOB_LOADER_ITEM, 0, 64, 0);
        MobLoaderBlockEntity second = host.place(player, MobLoader.MOB_LOADER_ITEM, 10, 64, 0);
        MobLoaderBlockEntity third = host.place(player, MobLoader.MOB_LOADER_ITEM, 20, 64, 0);
        host.open(player, first).getSlot(0).safeInsert(torches(1));

        // Under the limit from the default config, a second master is refused: the torch comes
        // back and the client screen shows that the limit is reached.
        assertEquals(1, host.open(player, second).getSlot(0).safeInsert(torches(1)).getCount());
        assertTrue(TestHost.screen().getMenu().isAreaLimitReached());

        // Taking the torch out of the first master frees its slot for the second structure.
        host.open(player, first).quickMoveStack(player, 0);
        assertTrue(host.open(player, second).getSlot(0).safeInsert(torches(1)).isEmpty());
        // With the second structure active, the third is refused again.
        assertEquals(1, host.open(player, third).getSlot(0).safeInsert(torches(1)).getCount());

        // Breaking the active master frees it as well.
        host.level.destroyBlock(second.getBlockPos(), true);
        // Once the active master is broken, the third loader accepts a torch and becomes the
        // player's active master.
        assertTrue(host.open(player, third).getSlot(0).safeInsert(torches(1)).isEmpty());
        assertTrue(third.isActiveMasterOwnedBy(player.getUUID()));
    }

    @Test
    void aRaisedAreaLimitAcceptsASecondStructure() {
        // The config raises the limit to two areas per player.
        TestHost host = new TestHost("maxActiveAreasPerPlayer = 2");
        ServerPlayer player = host.player(5.5D, 64.0D, 3.5D);
        host.open(player, host.place(player, MobLoader.MOB_LOADER_ITEM, 0, 64, 0)).getSlot(0).safeInsert(torches(1));

        assertTrue(host.open(player, host.place(player, MobLoader.MOB_LOADER_ITEM, 10, 64, 0)).getSlot(0).safeInsert(torches(1)).isEmpty());
        assertEquals(2, ActiveAreaRegistry.count(host.level, player.getUUID()));
    }

    @Test
    void aSavedLoaderLoadsBackItsSlotsXpProgressAndOwner() {
        TestHost host = new TestHost();
        ServerPlayer player = host.player(0.5D, 64.0D, 3.5D);
        MobLoaderBlockEntity loader = host.place(player, MobLoader.MOB_LOADER_ITEM, 0, 64, 0);
        host.open(player, loader).getSlot(0).safeInsert(torches(2));
        loader.setItem(GLASS, new ItemStack(Items.GLASS_BOTTLE, 5));
        loader.setStoredXp(30);
        // Three ticks leave conversion progress at 3, which is checked after reloading.
        host.tick(3);

        // Saves the loader, then loads the output into a new block entity at the same position and
        // block state.
        ValueOutput saved = loader.saveWithoutMetadata();
        MobLoaderBlockEntity loaded = new MobLoaderBlockEntity(loader.getBlockPos(), host.level.getBlockState(loader.getBlockPos()));
        loaded.loadWithComponents(new ValueInput(saved.map()));

        assertEquals(2, loaded.getMasterTorchCount());
        assertEquals(5, loaded.getItem(GLASS).getCount());
        assertEquals(30, loaded.getStoredXp());
        // Progress has no getter here, so it is read from the map of a second save.
        assertEquals(3, loaded.saveWithoutMetadata().map().get("ConversionProgress"));
        assertTrue(loaded.isActiveMasterOwnedBy(player.getUUID()));
    }

    @Test
    void aNegativeStoredXpLoadsAsZeroAndAMalformedOwnerAsNone() {
        TestHost host = new TestHost();
        MobLoaderBlockEntity loaded = new MobLoaderBlockEntity(BlockPos.containing(0, 64, 0), MobLoader.MOB_LOADER_BLOCK.get().defaultBlockState());
        // Hand-built input holds a negative XP value, an owner string that is not a UUID, and the
        // item list in slot order with the torch first.
        loaded.loadWithComponents(new ValueInput(Map.of("StoredXp", -5, "OwnerUuid", "not-a-uuid",
                "Items", List.of(torches(1), ItemStack.EMPTY, ItemStack.EMPTY))));

        assertEquals(0, loaded.getStoredXp());
        assertTrue(loaded.isMasterBlock());
        // The owner that could not be parsed is dropped, so saving writes no owner key.
        assertFalse(loaded.saveWithoutMetadata().map().containsKey("OwnerUuid"));
    }
}

/*
 * Drives server ticks to check what an active master loader does: which chunk tickets it holds,
 * how a spawn pass runs around a virtual player, which conditions skip a pass, whether a closed
 * world can be collected, and what debug logging reports. Each test makes a master with the helper
 * below, which places a loader, then empties the player list so no real player is near, and then
 * puts redstone torches in the master slot. Ticket checks compare the whole ticket set with the
 * pair expected around one chunk. Monster checks count across all of the level's entities. Log
 * checks redirect System.err while ticks run.
 */
package fr.galnezo.mobloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galnezo.mobloader.blockentity.MobLoaderBlockEntity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.stream.StreamSupport;

import net.minecraft.server.level.DistanceManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

class SpawnTest {
    /** A master holding the torches, put there by no player, with no player left in the world. */
    private static MobLoaderBlockEntity master(TestHost host, int x, int y, int torches) {
        // The player at z -3.5 only serves to place the block; the torches are set afterwards
        // without any player, so the master has no owner.
        MobLoaderBlockEntity master = host.place(host.player(x + 0.5D, y, -3.5D), MobLoader.MOB_LOADER_ITEM, x, y, 0);
        // Emptying the list removes the placing player, so the master's passes see no real player
        // anywhere in the world.
        host.level.players().clear();
        // The torch count sets how far the virtual player stands below the master, one block for
        // each torch.
        master.setItem(MobLoaderBlockEntity.SLOT_MASTER, new ItemStack(Items.REDSTONE_TORCH, torches));
        return master;
    }

    private static List<Monster> monsters(TestHost host) {
        // Walks every entity in the level and keeps only monsters, so dropped items and players
        // never enter the count.
        return StreamSupport.stream(host.level.getAllEntities().spliterator(), false)
                .filter(Monster.class::isInstance).map(Monster.class::cast).toList();
    }

    private static Set<DistanceManager.Ticket> tickets(TestHost host) {
        // Reads every ticket the distance manager holds, whatever its source, so an equality check
        // also proves that no stray ticket remains.
        return host.level.getChunkSource().chunkMap.getDistanceManager().getTickets();
    }

    private static Set<DistanceManager.Ticket> ticketsAround(int chunkX) {
        // Tickets are centred on chunk (chunkX, 0): a master at block x 1600 gives chunk 100, and
        // one at x 3200 gives chunk 200.
        ChunkPos center = new ChunkPos(chunkX, 0);
        // An active master is expected to hold exactly two tickets, both at radius 10: one for
        // loading and one for simulation.
        return Set.of(new DistanceManager.Ticket(MobLoader.MOB_LOADER_LOADING_TICKET.get(), center, 10),
                new DistanceManager.Ticket(MobLoader.MOB_LOADER_SIMULATION_TICKET.get(), center, 10));
    }

    @Test
    void anActiveMasterKeepsItsWorkingAreaLoadedAndTickingAndAsksAgainWhileItIsNot() {
        TestHost host = new TestHost();
        MobLoaderBlockEntity master = master(host, 0, 70, 1);

        host.tick(1);
        assertEquals(ticketsAround(0), tickets(host));
        assertTrue(MobLoaderChunkManager.isWorkingAreaReady(host.level, master.getBlockPos()));
        // These assertions pin the edges of the area: chunk 9 is not counted as ready for entity
        // simulation, and chunk 11 has no chunk loaded at all.
        assertFalse(MobLoaderChunkManager.isChunkReadyForEntitySimulation(host.level, new ChunkPos(9, 0)));
        assertNull(host.level.getChunkSource().getChunkNow(11, 0));

        // Removing both tickets from outside makes them look lost; they stay gone for 99 more
        // ticks and come back on the next one, so the master asks again once every hundred ticks.
        ticketsAround(0).forEach(ticket -> host.level.getChunkSource().removeTicketWithRadius(ticket.type(), ticket.pos(), ticket.radius()));
        host.tick(99);
        assertEquals(Set.of(), tickets(host));
        host.tick(1);
        assertEquals(ticketsAround(0), tickets(host));

        // Taking out the last torch releases both tickets at once, without waiting for a tick.
        master.removeItem(MobLoaderBlockEntity.SLOT_MASTER, 1);
        assertEquals(Set.of(), tickets(host));
    }

    @Test
    void breakingUnloadingOrSwitchingOffChunkLoadingReleasesTheTickets() {
        TestHost host = new TestHost();
        MobLoaderBlockEntity broken = master(host, 0, 70, 1);
        // Masters at x 0, 1600 and 3200 sit in chunks 0, 100 and 200, so their radius-10 areas
        // never overlap and each ticket set can be told apart.
        MobLoaderBlockEntity unloaded = master(host, 1600, 70, 1);
        master(host, 3200, 70, 1);
        host.tick(1);

        // Breaking one master and marking another as removed drops their tickets at once; only the
        // master in chunk 200 still holds its pair.
        host.level.destroyBlock(broken.getBlockPos(), true);
        unloaded.setRemoved();
        assertEquals(ticketsAround(200), tickets(host));
        // Turning chunk loading off in the config releases the remaining tickets on the next tick,
        // not at the moment the value is set.
        Config.CHUNK_LOADING_ENABLED.set(false);
        host.tick(1);
        assertEquals(Set.of(), tickets(host));
    }

    @Test
    void withNoRealPlayerNearAMonsterPassRunsAroundAVirtualPlayerOneBlockBelowPerTorch() {
        TestHost host = new TestHost();
        // Ten torches put the virtual player at y 60, ten blocks below the master at y 70.
        master(host, 0, 70, 10);

        host.tick(1);

        List<Monster> monsters = monsters(host);
        // A single tick brings the monster count to 70, the same count that makes the full-cap
        // test skip its pass.
        assertEquals(70, monsters.size());
        // Every monster stands at y 60 and within 128 blocks of the virtual player at (0.5, 60,
        // 0.5); the limit is squared to match distanceToSqr, so no square root is taken.
        assertTrue(monsters.stream().allMatch(monster -> monster.getY() == 60.0D
                && monster.distanceToSqr(0.5D, 60.0D, 0.5D) < 128.0D * 128.0D));
        // The virtual player is never added to the level's player list.
        assertEquals(List.of(), host.level.players());
    }

    @Test
    void aClosedWorldIsFreedOnceItsVirtualPlayerHasRun() {
        TestHost host = new TestHost();
        master(host, 0, 70, 1);
        host.tick(1);
        // A weak reference lets the test see whether the old level can be collected; dropping the
        // host and starting a new one points the client at the new world, so nothing should still
        // hold the old level.
        WeakReference<ServerLevel> closed = new WeakReference<>(host.level);
        host = null;
        new TestHost();

        // Asks for up to 20 collections and stops as soon as the reference clears, since System.gc
        // is only a request.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
        }
        assertNull(closed.get());
    }

    @Test
    void theVirtualPlayerStopsAtTheWorldsBottom() {
        TestHost host = new TestHost();
        // At y -60 with 64 torches, the virtual player would go down to y -124; every monster is
        // expected at y -64 instead, so the height stops at the world's bottom.
        master(host, 0, -60, 64);

        host.tick(1);

        assertTrue(monsters(host).stream().allMatch(monster -> monster.getY() == -64.0D));
    }

    @Test
    void aFullGlobalMobCapSkipsThePass() {
        TestHost host = new TestHost();
        master(host, 0, 70, 1);
        // Chunk 9 is loaded but lies beyond 128 blocks, so these count against the global cap alone.
        for (int i = 0; i < 70; i++) {
            Monster zombie = new Monster(host.level);
            zombie.setPos(152.5D, 70.0D, 8.5D);
            host.level.addFreshEntity(zombie);
        }
        // Seventy monsters already count against the global cap, so after two ticks the count must
        // still be 70, meaning no pass added any.
        host.tick(2);

        assertEquals(70, monsters(host).size());
    }

    @Test
    void noPassRunsWithSimulationOffPeacefulAnAreaNotReadyOrARealPlayerNear() {
        TestHost host = new TestHost();
        master(host, 0, 70, 1);
        // Each blocking condition is turned on alone for one tick and then restored, so the zero
        // count below proves that each one stops the pass by itself.
        Config.MOB_SPAWN_SIMULATION_ENABLED.set(false);
        host.tick(1);
        Config.MOB_SPAWN_SIMULATION_ENABLED.set(true);
        // Turning spawn settings off stands for peaceful here.
        host.level.setSpawnSettings(false);
        host.tick(1);
        host.level.setSpawnSettings(true);
        // With chunk loading off, the working area is not ready.
        Config.CHUNK_LOADING_ENABLED.set(false);
        host.tick(1);
        Config.CHUNK_LOADING_ENABLED.set(true);
        // A real player at x 50.5, about fifty blocks from the master, makes the pass give way.
        ServerPlayer player = host.player(50.5D, 70.0D, 0.5D);
        host.tick(1);
        assertEquals(0, monsters(host).size());

        // A spectator does not count as a real player, so the pass runs again and fills up to 70
        // monsters.
        player.setGameMode(GameType.SPECTATOR);
        host.tick(1);
        assertEquals(70, monsters(host).size());
    }

    @Test
    void debugLoggingReportsEachMasterEveryHundredTicks() {
        TestHost host = new TestHost("debugSpawnLogging = true");
        master(host, 0, 70, 10);
        // The first 100 ticks print nothing and the report comes on the 101st, which matches a
        // report for each master once every hundred ticks.
        String log = logOf(() -> host.tick(100));
        assertFalse(log.contains("[MobLoader Debug]"));
        log = logOf(() -> host.tick(1));
        // The line gives the kind, the master's position, the torch count and the virtual player's
        // height: 70 minus 10 torches gives 60.0.
        assertTrue(log.contains("[MobLoader Debug][MOB_LOADER] master=0 70 0 | torches=10 | virtualPlayerY=60.0"));
        assertTrue(log.contains("[MobLoader Debug][MOB_LOADER] skips:"));

        // With a real player near, the next report has the REAL_PLAYER kind; the zombie added
        // after one tick is counted as newly observed, and one tick plus ninety-nine ticks make
        // the 100 suppressed ticks.
        host.player(50.5D, 70.0D, 0.5D);
        host.tick(1);
        Monster zombie = new Monster(host.level);
        zombie.setPos(60.5D, 70.0D, 0.5D);
        host.level.addFreshEntity(zombie);
        log = logOf(() -> host.tick(99));
        assertTrue(log.contains("[REAL_PLAYER] master=0 70 0"));
        assertTrue(log.contains("newlyObserved=1 "));
        assertTrue(log.contains("simulation suppressed=100 ticks"));
    }

    @Test
    void withDebugLoggingOffNothingIsLogged() {
        TestHost host = new TestHost();
        master(host, 0, 70, 1);
        // 250 ticks pass at least two report points, yet nothing is printed while debug logging is
        // off.
        assertFalse(logOf(() -> host.tick(250)).contains("[MobLoader Debug]"));
    }

    /**
     * Swaps System.err for a UTF-8 buffer while the action runs and restores it in finally, even
     * if the action throws, so later output goes to the real stream.
     */
    private static String logOf(Runnable action) {
        PrintStream original = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setErr(original);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }
}

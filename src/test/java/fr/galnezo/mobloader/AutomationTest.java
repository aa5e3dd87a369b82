/*
 * Exercises an active structure in a TestHost world: the master's damage pass, its XP storage and
 * the nether variant's cap, glass-to-experience-bottle conversion, the item handlers on each face,
 * hopper minecarts below the row, and thrown bottles releasing their stored XP. Each test builds
 * its own host, sometimes with config lines such as "xpPerBottle = 7", and moves time forward with
 * tick. Values are read back from block entities, entities, the level's particle log and saved
 * NBT.
 */
package fr.galnezo.mobloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galnezo.mobloader.blockentity.MobLoaderBlockEntity;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownExperienceBottle;
import net.minecraft.world.entity.vehicle.minecart.MinecartHopper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class AutomationTest {
    /**
     * Short names for the loader container's glass bottle and experience bottle slot indices.
     */
    private static final int GLASS = MobLoaderBlockEntity.SLOT_EMPTY_BOTTLES;
    private static final int BOTTLES = MobLoaderBlockEntity.SLOT_XP_BOTTLES;

    /** A row of loaders facing north, with a torch put in the first by no player. */
    private static MobLoaderBlockEntity[] activeRow(TestHost host, int length) {
        // The player stands north of the row, so every loader faces north and its rear is the
        // south face.
        MobLoaderBlockEntity[] row = host.row(host.player(0.5D, 64.0D, -3.5D), length);
        // row[0] is the loader at x 0, so the master sits at the west end of the row.
        row[0].setItem(MobLoaderBlockEntity.SLOT_MASTER, new ItemStack(Items.REDSTONE_TORCH));
        return row;
    }

    private static ItemStack xpBottles(int count, int xp) {
        ItemStack bottles = new ItemStack(Items.EXPERIENCE_BOTTLE, count);
        // BOTTLED_XP is the XP each bottle carries; bottles holding different values do not stack,
        // as the conversion test relies on.
        bottles.set(MobLoader.BOTTLED_XP.get(), xp);
        return bottles;
    }

    private static Monster zombie(TestHost host, double x, double z, float health) {
        Monster zombie = new Monster(host.level);
        zombie.setPos(x, 65.0D, z);
        // Health is set before the zombie is added, so a test can read the exact damage from
        // getHealth.
        zombie.setHealth(health);
        host.level.addFreshEntity(zombie);
        return zombie;
    }

    private static List<ExperienceOrb> orbs(TestHost host) {
        // Scans every entity in the level, so tests discard old orbs before counting the orbs of
        // the next throw.
        return StreamSupport.stream(host.level.getAllEntities().spliterator(), false)
                .filter(ExperienceOrb.class::isInstance).map(ExperienceOrb.class::cast).toList();
    }

    @Test
    void everySecondTheMasterHurtsMonstersOnTheStructureAndStoresTheXpOfThoseItKills() {
        TestHost host = new TestHost();
        MobLoaderBlockEntity[] row = activeRow(host, 3);
        // Over loader 0; 4 health is low enough for one pass to kill it.
        Monster weak = zombie(host, 0.5D, 0.5D, 4.0F);
        // x 2.0 is the edge shared by loaders 1 and 2, so this zombie stands on two loaders.
        Monster onTwoLoaders = zombie(host, 2.0D, 0.5D, 40.0F);
        // z 1.8 is beyond the row, which spans z 0 to 1, so this zombie is beside the structure.
        Monster beside = zombie(host, 1.5D, 1.8D, 4.0F);

        // Nothing happens before the twentieth tick.
        host.tick(19);
        assertTrue(weak.isAlive());
        host.tick(1);

        assertFalse(weak.isAlive());
        assertEquals("hotFloor", weak.getLastDamageSource().msgId());
        // 40 down to 36 is a single 4-point hit, although the zombie touches two loaders.
        assertEquals(36.0F, onTwoLoaders.getHealth());
        assertEquals(4.0F, beside.getHealth());
        // The kill's XP goes to the master, row[0], not to the loader under the zombie.
        assertEquals(5, row[0].getStoredXp());
        assertTrue(host.level.sentParticles().containsAll(List.of(ParticleTypes.SOUL_FIRE_FLAME, ParticleTypes.PORTAL)));
        assertFalse(host.level.sentParticles().contains(ParticleTypes.CRIT));
    }

    @Test
    void aNetherMasterHurtsWithCactusAndStoresNoMoreThanItsCapacity() {
        TestHost host = new TestHost();
        MobLoaderBlockEntity nether = host.place(host.player(0.5D, 64.0D, -3.5D), MobLoader.NETHER_MOB_LOADER_ITEM, 0, 64, 0);
        nether.setItem(MobLoaderBlockEntity.SLOT_MASTER, new ItemStack(Items.REDSTONE_TORCH));
        // The capacity of one loader is 1000 (the two-loader screen in ClientTest shows 2000), so
        // starting at 998 shows the kill's XP being cut off at the cap.
        nether.setStoredXp(998);
        Monster zombie = zombie(host, 0.5D, 0.5D, 4.0F);

        host.tick(20);

        assertEquals("cactus", zombie.getLastDamageSource().msgId());
        // The nether master sends crit and smoke pairs instead of the overworld's soul fire and
        // portal particles.
        assertEquals(List.of(ParticleTypes.CRIT, ParticleTypes.SMOKE, ParticleTypes.CRIT, ParticleTypes.SMOKE), host.level.sentParticles());
        assertEquals(1000, nether.getStoredXp());
    }

    @Test
    void theMasterTurnsAGlassBottleIntoAnExperienceBottleCarryingXpPerBottle() {
        // With these settings the first bottle comes out on tick 20, not on tick 19.
        TestHost host = new TestHost("xpPerBottle = 7", "bottleConversionSpeed = 10");
        MobLoaderBlockEntity master = activeRow(host, 1)[0];
        master.setItem(GLASS, new ItemStack(Items.GLASS_BOTTLE, 2));
        master.setStoredXp(20);

        host.tick(19);
        assertTrue(master.getItem(BOTTLES).isEmpty());
        host.tick(1);

        assertEquals(1, master.getItem(BOTTLES).getCount());
        assertEquals(7, master.getItem(BOTTLES).get(MobLoader.BOTTLED_XP.get()));
        // 20 stored minus the 7 put into the bottle leaves 13, and one of the 2 glass bottles is
        // used up.
        assertEquals(13, master.getStoredXp());
        assertEquals(1, master.getItem(GLASS).getCount());
    }

    @Test
    void conversionWaitsForBottlesOfTheSameValueAndRestartsWhenXpRunsOut() {
        TestHost host = new TestHost("xpPerBottle = 7");
        MobLoaderBlockEntity master = activeRow(host, 1)[0];
        master.setItem(GLASS, new ItemStack(Items.GLASS_BOTTLE, 2));
        master.setStoredXp(7);
        // The output already holds 10-XP bottles, which a 7-XP bottle cannot join, so progress
        // stays at 0.
        master.setItem(BOTTLES, xpBottles(3, 10));
        host.tick(5);
        assertEquals(0, master.saveWithoutMetadata().map().get("ConversionProgress"));

        // With matching 7-XP bottles, five ticks give a progress of 5.
        master.setItem(BOTTLES, xpBottles(3, 7));
        host.tick(5);
        assertEquals(5, master.saveWithoutMetadata().map().get("ConversionProgress"));
        // 6 stored XP is less than the 7 a bottle needs, so the next tick resets progress to 0.
        master.setStoredXp(6);
        host.tick(1);
        assertEquals(0, master.saveWithoutMetadata().map().get("ConversionProgress"));
    }

    @Test
    void automationFeedsTheMastersRearAndEmptiesItFromBelow() {
        TestHost host = new TestHost();
        MobLoaderBlockEntity[] row = activeRow(host, 2);
        row[0].setItem(BOTTLES, xpBottles(4, 10));
        // The loaders face north, so SOUTH is the master's rear face.
        IItemHandler rear = row[0].getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.SOUTH).resolve().orElseThrow();

        assertTrue(rear.insertItem(0, new ItemStack(Items.GLASS_BOTTLE, 5), false).isEmpty());
        assertEquals(5, row[0].getItem(GLASS).getCount());
        // The rear takes glass in but gives nothing out; emptying happens from below.
        assertTrue(rear.extractItem(0, 1, false).isEmpty());
        assertEquals(4, row[0].getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.DOWN).resolve().orElseThrow().extractItem(0, 4, false).getCount());
        // The top face and the rear of a loader that is not the master both expose zero slots, and
        // asking with a null side gives no handler at all.
        assertEquals(0, row[0].getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).resolve().orElseThrow().getSlots());
        assertEquals(0, row[1].getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.SOUTH).resolve().orElseThrow().getSlots());
        assertFalse(row[0].getCapability(ForgeCapabilities.ITEM_HANDLER, null).isPresent());
        // A hopper pushing through the top face gets all 3 bottles back; through the rear it
        // places all 3.
        assertEquals(3, HopperBlockEntity.addItem(null, row[0], new ItemStack(Items.GLASS_BOTTLE, 3), Direction.UP).getCount());
        assertTrue(HopperBlockEntity.addItem(null, row[0], new ItemStack(Items.GLASS_BOTTLE, 3), Direction.SOUTH).isEmpty());

        // After invalidateCaps no handler resolves, and reviveCaps brings back the one-slot rear
        // handler.
        row[0].invalidateCaps();
        assertFalse(row[0].getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.SOUTH).isPresent());
        row[0].reviveCaps();
        assertEquals(1, row[0].getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.SOUTH).resolve().orElseThrow().getSlots());
    }

    @Test
    void enabledHopperMinecartsUnderTheStructureTakeLooseItemsAndTheMastersBottles() {
        TestHost host = new TestHost();
        MobLoaderBlockEntity[] row = activeRow(host, 2);
        row[0].setItem(BOTTLES, xpBottles(20, 10));
        // Carts at y 63.2 ride just under the loaders at y 64; x 0 is under the master and x 2.0
        // is at the far edge of loader 1.
        MinecartHopper underMaster = new MinecartHopper(host.level, 0.0D, 63.2D, 0.5D);
        MinecartHopper disabled = new MinecartHopper(host.level, 0.0D, 63.2D, 0.5D);
        MinecartHopper underOther = new MinecartHopper(host.level, 2.0D, 63.2D, 0.5D);
        // The disabled cart shares underMaster's spot and is added first, so it fails on being
        // disabled, not on its place.
        disabled.setEnabled(false);
        // Slots 0 to 3 are full of torches, so only slot 4's 54 bottles have room: 10 more fill it
        // to 64, and 10 of the master's 20 remain.
        for (int slot = 0; slot < 4; slot++) {
            underMaster.setItem(slot, new ItemStack(Items.REDSTONE_TORCH, 64));
        }
        underMaster.setItem(4, xpBottles(54, 10));
        List.of(disabled, underMaster, underOther).forEach(host.level::addFreshEntity);
        // Loose glass dropped above loader 1 ends in slot 0 of the cart under loader 1, while that
        // cart's slot 1 stays empty of the master's bottles.
        ItemEntity loose = new ItemEntity(host.level, 1.5D, 65.1D, 0.5D, new ItemStack(Items.GLASS_BOTTLE, 3));
        host.level.addFreshEntity(loose);

        host.tick(1);

        assertEquals(64, underMaster.getItem(4).getCount());
        assertEquals(10, row[0].getItem(BOTTLES).getCount());
        assertEquals(3, underOther.getItem(0).getCount());
        assertSame(Items.GLASS_BOTTLE, underOther.getItem(0).getItem());
        assertTrue(underOther.getItem(1).isEmpty());
        assertFalse(loose.isAlive());
        assertTrue(disabled.getItem(0).isEmpty());
    }

    @Test
    void aThrownBottleReleasesExactlyItsXpAwayFromWhatItHit() {
        TestHost host = new TestHost();
        // A bottle carrying 23 XP that hits the top face of a block.
        ThrownExperienceBottle onBlock = new ThrownExperienceBottle(host.level, 0.5D, 65.0D, 0.5D, xpBottles(1, 23));
        onBlock.onHit(new BlockHitResult(new Vec3(0.5D, 65.0D, 0.5D), Direction.UP, new BlockPos(0, 64, 0), false));

        assertEquals(23, orbs(host).stream().mapToInt(ExperienceOrb::getValue).sum());
        // Every orb moves straight up, away from the face that was hit.
        assertTrue(orbs(host).stream().allMatch(orb -> orb.getDeltaMovement().equals(new Vec3(0.0D, 1.0D, 0.0D))));
        assertFalse(onBlock.isAlive());

        orbs(host).forEach(ExperienceOrb::discard);
        ThrownExperienceBottle onEntity = new ThrownExperienceBottle(host.level, 0.5D, 65.0D, 0.5D, xpBottles(1, 23));
        // Moving east at 0.5, this bottle's orbs are sent back west at 0.5 after hitting the
        // zombie.
        onEntity.setDeltaMovement(new Vec3(0.5D, 0.0D, 0.0D));
        onEntity.onHit(new EntityHitResult(zombie(host, 1.0D, 0.5D, 20.0F)));
        assertEquals(23, orbs(host).stream().mapToInt(ExperienceOrb::getValue).sum());
        assertTrue(orbs(host).stream().allMatch(orb -> orb.getDeltaMovement().equals(new Vec3(-0.5D, -0.0D, -0.0D))));

        orbs(host).forEach(ExperienceOrb::discard);
        // A bottle with no BOTTLED_XP releases the random 3 to 11 XP of a plain experience bottle.
        new ThrownExperienceBottle(host.level, 0.5D, 65.0D, 0.5D, new ItemStack(Items.EXPERIENCE_BOTTLE))
                .onHit(new BlockHitResult(new Vec3(0.5D, 65.0D, 0.5D), Direction.UP, new BlockPos(0, 64, 0), false));
        int plain = orbs(host).stream().mapToInt(ExperienceOrb::getValue).sum();
        assertTrue(plain >= 3 && plain <= 11);
    }
}

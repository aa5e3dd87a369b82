/*
 * Runs a loader block whose adjacent same-type blocks on one layer form a structure; the block
 * holding a redstone torch in slot 0 acts as master, hurts monsters standing on top, banks the XP
 * of those it kills and fills glass bottles from that XP. Each server tick goes through
 * serverTick, which rechecks the owner's registration, then calls MobLoaderChunkManager.sync and
 * MobLoaderSpawnManager.tick, advances bottle conversion and feeds hopper minecarts, and damages
 * mobs once per damage interval. Menus opened on any block of the structure share the master's
 * inventory and XP through createMenuFor and createMenuData. Torch insertion and removal in slot 0
 * go through setItem and the remove methods, which register or release the owner's active area,
 * pool the other blocks' XP and bottles into a new master, and refresh the MASTER and ACTIVE flags
 * of every block.
 */
package fr.galnezo.mobloader.blockentity;

import fr.galnezo.mobloader.ActiveAreaRegistry;
import fr.galnezo.mobloader.Config;
import fr.galnezo.mobloader.MobLoader;
import fr.galnezo.mobloader.MobLoaderChunkManager;
import fr.galnezo.mobloader.MobLoaderSpawnManager;
import fr.galnezo.mobloader.block.MobLoaderBlock;
import fr.galnezo.mobloader.menu.MobLoaderMenu;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.minecart.MinecartHopper;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * Centralizes the stored XP of each MobLoader structure while exposing its 3-slot inventory.
 * It also tracks the active master, its owner, minecart automation, mob damage, and bottle conversion.
 */
public class MobLoaderBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    /**
     * Indices into items: slot 0 decides master status, slot 1 takes glass bottles as conversion
     * input, and slot 2 holds filled XP bottles as output.
     */
    public static final int SLOT_MASTER = 0;
    public static final int SLOT_EMPTY_BOTTLES = 1;
    public static final int SLOT_XP_BOTTLES = 2;
    public static final int SLOT_COUNT = 3;

    /**
     * Slot arrays returned by getSlotsForFace: none for non-masters and side faces, slot 1 for the
     * rear face, slot 2 for the bottom face.
     */
    private static final int[] NO_AUTOMATION_SLOTS = new int[0];
    private static final int[] INPUT_AUTOMATION_SLOTS = {SLOT_EMPTY_BOTTLES};
    private static final int[] OUTPUT_AUTOMATION_SLOTS = {SLOT_XP_BOTTLES};
    /**
     * Mob damage runs when game time is a multiple of this, so at 20 ticks per second a monster on
     * the structure is hit about once per second.
     */
    private static final int DAMAGE_INTERVAL_TICKS = 20;
    /**
     * Base length of one bottle conversion, divided by the configured speed in
     * getBottleConversionTicks.
     */
    private static final int FURNACE_BASE_CONVERSION_TICKS = 200;
    /**
     * getStructure visits only these neighbours, so a structure is a flat connected area on a
     * single layer.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = {
            Direction.NORTH,
            Direction.SOUTH,
            Direction.WEST,
            Direction.EAST
    };

    /**
     * Slot contents, replaced wholesale on load and by setItems.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /**
     * XP banked in this block; conversion and menus use the master's value, and
     * adoptSharedDataFromStructure moves the other blocks' values into it.
     */
    private int storedXp = 0;
    /**
     * Ticks accumulated toward the current bottle; reset to 0 whenever conversion is blocked or a
     * bottle finishes.
     */
    private int conversionProgress = 0;
    /**
     * Player whose active-area quota this master counts against; null when the block is not a
     * master or nobody has claimed it yet. Saved as a string.
     */
    private UUID ownerUuid;
    /**
     * UUID of the last player to open a menu on this block, set before any slot interaction so a
     * torch placement can be checked against and assigned to that player; not saved.
     */
    private UUID pendingMasterOwner;
    /**
     * One item-handler wrapper per Direction, indexed by ordinal, each applying getSlotsForFace
     * and the canPlaceItemThroughFace and canTakeItemThroughFace checks for its face.
     */
    private LazyOptional<IItemHandlerModifiable>[] sidedItemHandlers =
            SidedInvWrapper.create(this, Direction.values());

    public MobLoaderBlockEntity(BlockPos pos, BlockState state) {
        super(MobLoader.MOB_LOADER_BLOCK_ENTITY.get(), pos, state);
    }

    // Drives the server side logic of a master: ownership, chunk loading, spawning, conversion, automation, and mob damage.
    public static void serverTick(Level level, BlockPos pos, BlockState state, MobLoaderBlockEntity blockEntity) {
        // Clients and non-master blocks do nothing here; only the master runs the structure's
        // logic.
        if (!(level instanceof ServerLevel serverLevel) || !blockEntity.isMasterBlock()) {
            return;
        }

        // The owner's area is registered on every tick; if the registry refuses it, the master is
        // demoted in place: chunks released, torch cleared directly through items.set rather than
        // setItem, owner cleared and block flags refreshed. An ownerless master skips this check
        // and keeps running.
        if (blockEntity.ownerUuid != null && !ActiveAreaRegistry.register(serverLevel, blockEntity.ownerUuid, pos)) {
            MobLoaderChunkManager.release(serverLevel, pos);
            blockEntity.items.set(SLOT_MASTER, ItemStack.EMPTY);
            blockEntity.ownerUuid = null;
            blockEntity.setChanged();
            blockEntity.updateStructureVisuals();
            return;
        }

        MobLoaderChunkManager.sync(serverLevel, pos);
        // Spawning receives the clamped torch count from the master slot, so a change in stack
        // size takes effect on the next tick.
        MobLoaderSpawnManager.tick(serverLevel, pos, blockEntity.getMasterTorchCount());
        blockEntity.processBottleConversion();
        blockEntity.serviceHopperMinecarts(serverLevel);
        // Example: at game time 40 the remainder is 0 and mobs are hurt; at 41 through 59 they are
        // not.
        if (serverLevel.getGameTime() % DAMAGE_INTERVAL_TICKS == 0L) {
            blockEntity.damageMobsOnStructure(serverLevel);
        }
    }

    // Lets enabled hopper minecarts under the structure collect loose items above each loader and finished bottles from the master.
    private void serviceHopperMinecarts(ServerLevel level) {
        // Each block of the structure is checked separately, so carts can sit under any loader,
        // not only under the master.
        for (BlockPos loaderPos : getStructure()) {
            // Covers the space directly below the loader block, slightly widened horizontally.
            AABB cartArea = new AABB(
                    loaderPos.getX() + 0.5D - 0.8D,
                    loaderPos.getY() - 1.6D,
                    loaderPos.getZ() + 0.5D - 0.8D,
                    loaderPos.getX() + 0.5D + 0.8D,
                    loaderPos.getY() + 0.2D,
                    loaderPos.getZ() + 0.5D + 0.8D
            );
            // Only living carts whose isEnabled flag is set take part.
            List<MinecartHopper> carts = level.getEntitiesOfClass(MinecartHopper.class, cartArea,
                    cart -> cart.isAlive() && cart.isEnabled());
            if (carts.isEmpty()) {
                continue;
            }

            // Only carts beneath the master receive XP bottles, since only the master's output
            // slot is filled by conversion; loose item pickup applies under every loader.
            if (loaderPos.equals(worldPosition)) {
                transferXpBottlesToMinecarts(carts);
            }

            // Box from just below the loader's top face to 1.8 blocks above its base, the space
            // where drops land on the structure.
            AABB itemArea = new AABB(
                    loaderPos.getX() + 0.5D - 0.75D,
                    loaderPos.getY() + 0.95D,
                    loaderPos.getZ() + 0.5D - 0.75D,
                    loaderPos.getX() + 0.5D + 0.75D,
                    loaderPos.getY() + 1.8D,
                    loaderPos.getZ() + 0.5D + 0.75D
            );
            List<ItemEntity> looseItems = level.getEntitiesOfClass(ItemEntity.class, itemArea,
                    item -> item.isAlive() && !item.getItem().isEmpty());
            // Each item is offered to the carts in list order and stops at the first cart that
            // absorbs it fully; a partly absorbed item moves on to the next cart.
            for (ItemEntity itemEntity : looseItems) {
                for (MinecartHopper cart : carts) {
                    HopperBlockEntity.addItem(cart, itemEntity);
                    if (!itemEntity.isAlive() || itemEntity.getItem().isEmpty()) {
                        break;
                    }
                }
            }
        }
    }

    // Ejects finished XP bottles into one or more hopper minecarts and persists whichever stack remains.
    private void transferXpBottlesToMinecarts(List<MinecartHopper> carts) {
        // Only a non-empty stack of experience bottles is pushed; anything else in slot 2 stays.
        ItemStack output = items.get(SLOT_XP_BOTTLES);
        if (output.isEmpty() || !output.is(Items.EXPERIENCE_BOTTLE)) {
            return;
        }

        for (MinecartHopper cart : carts) {
            if (output.isEmpty()) {
                return;
            }
            int before = output.getCount();
            // A copy is offered so the call cannot change the slot's own stack, and the slot is
            // rewritten only when the remainder is smaller. Example: 10 bottles, a cart takes 6,
            // the slot is set to 4 and the next cart is offered those 4.
            ItemStack remainder = HopperBlockEntity.addItem(this, cart, output.copy(), null);
            int after = remainder.isEmpty() ? 0 : remainder.getCount();
            if (after < before) {
                items.set(SLOT_XP_BOTTLES, remainder.isEmpty() ? ItemStack.EMPTY : remainder);
                output = items.get(SLOT_XP_BOTTLES);
                setChanged();
            }
        }
    }

    // Inflicts configured damage to monsters standing on the structure and stores the XP of those it kills.
    private void damageMobsOnStructure(ServerLevel level) {
        // A set, so a monster touching several blocks is damaged once per interval rather than
        // once per block.
        Set<Monster> monsters = new HashSet<>();
        for (BlockPos blockPos : getStructure()) {
            // The box covers the 0.3 blocks just above each loader's top face, where the feet of a
            // mob standing on it are.
            AABB contactArea = new AABB(
                    blockPos.getX(), blockPos.getY() + 1.0D, blockPos.getZ(),
                    blockPos.getX() + 1.0D, blockPos.getY() + 1.3D, blockPos.getZ() + 1.0D
            );
            monsters.addAll(level.getEntitiesOfClass(Monster.class, contactArea, Monster::isAlive));
        }

        float damage = Config.MOB_DAMAGE.get().floatValue();
        for (Monster monster : monsters) {
            // Checking wasAlive before the hit and isAlive after it credits XP only for a kill
            // made by this hit.
            boolean wasAlive = monster.isAlive();
            boolean netherVariant = isNetherVariant();
            // Nether loaders deal cactus damage and the other variant deals hot-floor damage, both
            // with the configured amount.
            boolean damaged = monster.hurtServer(level, netherVariant
                    ? level.damageSources().cactus()
                    : level.damageSources().hotFloor(), damage);
            if (damaged) {
                spawnDamageParticles(level, monster);
            }
            if (damaged && wasAlive && !monster.isAlive()) {
                spawnDeathParticles(level, monster);
                // No player is passed as killer, and the Forge experience-drop event may change
                // the reward before it reaches the pool; addStoredXp ignores results of zero or
                // less.
                int reward = monster.getExperienceReward(level, null);
                reward = ForgeEventFactory.getExperienceDrop(monster, null, reward);
                addStoredXp(reward);
            }
        }
    }

    // Emits lightweight hit feedback matching the loader variant.
    private void spawnDamageParticles(ServerLevel level, Monster monster) {
        // Particles are centred at 55% of the mob's height; the smoke puff sits slightly higher
        // and is sent for both variants.
        double x = monster.getX();
        double y = monster.getY() + (monster.getBbHeight() * 0.55D);
        double z = monster.getZ();

        if (isNetherVariant()) {
            level.sendParticles(ParticleTypes.CRIT, x, y, z,
                    2, 0.18D, 0.22D, 0.18D, 0.015D);
        } else {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y, z,
                    2, 0.18D, 0.22D, 0.18D, 0.015D);
            level.sendParticles(ParticleTypes.PORTAL, x, y, z,
                    1, 0.2D, 0.18D, 0.2D, 0.02D);
        }
        level.sendParticles(ParticleTypes.SMOKE, x, y + 0.08D, z,
                1, 0.12D, 0.15D, 0.12D, 0.008D);
    }

    // Emits a stronger variant-specific death effect.
    private void spawnDeathParticles(ServerLevel level, Monster monster) {
        double x = monster.getX();
        double y = monster.getY() + (monster.getBbHeight() * 0.55D);
        double z = monster.getZ();

        if (isNetherVariant()) {
            level.sendParticles(ParticleTypes.CRIT, x, y, z,
                    5, 0.28D, 0.30D, 0.28D, 0.025D);
        } else {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y, z,
                    4, 0.28D, 0.30D, 0.28D, 0.025D);
            level.sendParticles(ParticleTypes.PORTAL, x, y, z,
                    2, 0.30D, 0.28D, 0.30D, 0.03D);
        }
        level.sendParticles(ParticleTypes.SMOKE, x, y + 0.10D, z,
                2, 0.20D, 0.22D, 0.20D, 0.012D);
    }

    // Resolves the block variant by comparing the block at this position with the nether loader block.
    private boolean isNetherVariant() {
        // Drives both the damage source and the particle style; false while the entity has no
        // level.
        return level != null && level.getBlockState(worldPosition).getBlock() == MobLoader.NETHER_MOB_LOADER_BLOCK.get();
    }

    // Converts one glass bottle at a time when XP, input, and output space requirements are all satisfied.
    private void processBottleConversion() {
        ItemStack emptyBottles = items.get(SLOT_EMPTY_BOTTLES);
        ItemStack output = items.get(SLOT_XP_BOTTLES);
        int xpCost = Config.XP_PER_BOTTLE.get();
        // Because && binds tighter than ||, output is acceptable when the slot is empty or when it
        // holds XP bottles whose BOTTLED_XP value equals the current cost and that still have
        // room. Example: bottles made at 10 XP each block output after the config changes to 20,
        // until the slot is emptied.
        Integer outputXp = output.isEmpty() ? null : output.get(MobLoader.BOTTLED_XP.get());
        boolean canOutput = output.isEmpty()
                || output.is(Items.EXPERIENCE_BOTTLE)
                && outputXp != null
                && outputXp == xpCost
                && output.getCount() < output.getMaxStackSize();

        // Any blocking condition also resets progress, so an interrupted bottle starts again from
        // zero; setChanged runs only when the value actually changes.
        if (emptyBottles.isEmpty() || !emptyBottles.is(Items.GLASS_BOTTLE) || storedXp < xpCost || !canOutput) {
            if (conversionProgress != 0) {
                conversionProgress = 0;
                setChanged();
            }
            return;
        }

        conversionProgress++;
        // Example: speed 2.0 gives 100 ticks, so the bottle completes on the 100th consecutive
        // eligible tick.
        int requiredTicks = getBottleConversionTicks();
        if (conversionProgress < requiredTicks) {
            return;
        }

        conversionProgress = 0;
        // emptyBottles and output are the live slot stacks, so shrink and grow change the
        // inventory directly; only an empty output needs a new stack, tagged with the cost so
        // later merges keep bottles of equal value together.
        emptyBottles.shrink(1);
        storedXp -= xpCost;

        if (output.isEmpty()) {
            ItemStack filledBottle = new ItemStack(Items.EXPERIENCE_BOTTLE);
            filledBottle.set(MobLoader.BOTTLED_XP.get(), xpCost);
            items.set(SLOT_XP_BOTTLES, filledBottle);
        } else {
            output.grow(1);
        }

        setChanged();
    }

    // Converts the configurable speed value into a Minecraft tick interval for furnace-style progress rendering.
    private int getBottleConversionTicks() {
        double speed = Config.BOTTLE_CONVERSION_SPEED.get();
        // Example: speed 1.0 gives 200 ticks, 2.5 gives 80, and 1000 rounds to 0, which is raised
        // to the minimum of 1.
        return Math.max(1, (int) Math.round(FURNACE_BASE_CONVERSION_TICKS / speed));
    }

    // Adds XP to the shared pool, leaving excess unused once total capacity is reached.
    private void addStoredXp(int amount) {
        // Rewards of zero or less are dropped without marking the entity changed.
        if (amount <= 0) {
            return;
        }

        int capacity = getStructureCapacity();
        if (storedXp >= capacity) {
            return;
        }

        // Example: capacity 3000 with 2990 stored and a 50 XP kill leaves 3000; the other 40 XP is
        // lost.
        storedXp = Math.min(capacity, storedXp + amount);
        setChanged();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        // A null side gets no item handler; any other side gets the wrapper for that face, which
        // applies the face's slot rules.
        if (capability == ForgeCapabilities.ITEM_HANDLER && !remove) {
            if (side == null) {
                return LazyOptional.empty();
            }
            return sidedItemHandlers[side.ordinal()].cast();
        }
        return super.getCapability(capability, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating tells holders of these handlers to drop them; reviveCaps builds fresh
        // wrappers because an invalidated LazyOptional stays invalid.
        for (LazyOptional<IItemHandlerModifiable> handler : sidedItemHandlers) {
            handler.invalidate();
        }
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        sidedItemHandlers = SidedInvWrapper.create(this, Direction.values());
    }

    @Override
    protected Component getDefaultName() {
        // The title follows the block currently at this position, so a nether loader shows its own
        // container name.
        if (level != null && level.getBlockState(worldPosition).getBlock() == MobLoader.NETHER_MOB_LOADER_BLOCK.get()) {
            return Component.translatable("container.mobloader.nether_mob_loader");
        }

        return Component.translatable("container.mobloader.mob_loader");
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory playerInventory) {
        // The standard path opens the menu with this entity as the clicked block.
        return createMenuFor(id, playerInventory, this);
    }

    // Refreshes the structure visuals and opens a menu for the clicked loader.
    public SimpleMenuProvider menuProviderFor(MobLoaderBlockEntity clickedEntity) {
        // The provider's title comes from this entity's getDisplayName, while the menu is built
        // for clickedEntity; flags are refreshed first so they are current when the menu opens.
        clickedEntity.updateStructureVisuals();
        return new SimpleMenuProvider(
                (id, inventory, player) -> createMenuFor(id, inventory, clickedEntity),
                getDisplayName()
        );
    }

    // Creates the menu using the structure's master as shared inventory owner and the clicked loader for its own slots.
    private MobLoaderMenu createMenuFor(int id, Inventory playerInventory, MobLoaderBlockEntity clickedEntity) {
        // The opener becomes pending owner before the menu exists, so a torch placed through this
        // menu is checked against and assigned to that player, and an active but ownerless master
        // is claimed by them now.
        clickedEntity.pendingMasterOwner = playerInventory.player.getUUID();
        clickedEntity.claimUnownedMaster(playerInventory.player);
        // Without a master, the clicked block's own inventory backs the shared slots.
        MobLoaderBlockEntity sharedInventoryOwner = clickedEntity.findMaster().orElse(clickedEntity);

        return new MobLoaderMenu(id, playerInventory, sharedInventoryOwner, clickedEntity,
                clickedEntity.createMenuData(sharedInventoryOwner, playerInventory.player));
    }

    // Bridges synchronized numeric data from the server block entity to the client menu.
    private ContainerData createMenuData(MobLoaderBlockEntity inventoryOwner, Player player) {
        // Indices 0, 1, 4 and 5 read the inventory owner, which is the master when one exists,
        // while 2, 3 and 6 describe the clicked block this method is called on.
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case 0 -> inventoryOwner.getStoredXp();
                    case 1 -> inventoryOwner.getStructureCapacity();
                    case 2 -> MobLoaderBlockEntity.this.findMaster().isPresent() ? 1 : 0;
                    case 3 -> MobLoaderBlockEntity.this.isMasterBlock() ? 1 : 0;
                    case 4 -> inventoryOwner.conversionProgress;
                    case 5 -> inventoryOwner.getBottleConversionTicks();
                    case 6 -> MobLoaderBlockEntity.this.getMasterActivationStatus(player);
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                // Only index 0 is writable; writes to the other indices are ignored.
                if (index == 0) {
                    inventoryOwner.setStoredXp(value);
                }
            }

            @Override
            public int getCount() {
                // Must match the number of cases handled in get.
                return 7;
            }
        };
    }

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        // The other methods index up to SLOT_XP_BOTTLES, so a list set here needs at least
        // SLOT_COUNT entries.
        this.items = items;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Master status and owner are captured before the write so that the transition, not just
        // the final state, decides what to register or release.
        boolean wasMaster = isMasterBlock();
        UUID previousOwner = ownerUuid;
        super.setItem(slot, stack);

        if (slot == SLOT_MASTER) {
            boolean isMaster = isMasterBlock();
            if (!wasMaster && isMaster) {
                // An existing owner is kept; otherwise the player who last opened a menu on this
                // block becomes owner.
                if (ownerUuid == null) {
                    ownerUuid = pendingMasterOwner;
                }
                // A successful registration makes the structure's other blocks hand over their XP
                // and bottles. A failed one clears the inserted torch from the slot through
                // items.set. With no owner on the server neither branch runs, and the block stays
                // an ownerless master until claimUnownedMaster assigns one.
                if (level instanceof ServerLevel serverLevel
                        && (ownerUuid != null && ActiveAreaRegistry.register(serverLevel, ownerUuid, worldPosition))) {
                    adoptSharedDataFromStructure();
                } else if (level instanceof ServerLevel && ownerUuid != null) {
                    items.set(SLOT_MASTER, ItemStack.EMPTY);
                    ownerUuid = null;
                }
            } else if (wasMaster && !isMaster) {
                // Losing the torch frees the chunk tickets and the previous owner's area; owner
                // and pending owner are cleared on both sides.
                if (level instanceof ServerLevel serverLevel) {
                    MobLoaderChunkManager.release(serverLevel, worldPosition);
                    if (previousOwner != null) {
                        ActiveAreaRegistry.unregister(serverLevel, previousOwner, worldPosition);
                    }
                }
                ownerUuid = null;
                pendingMasterOwner = null;
            }
            // Flags are refreshed for every slot 0 change, including count-only changes.
            updateStructureVisuals();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        boolean wasMaster = isMasterBlock();
        UUID previousOwner = ownerUuid;
        // Taking part of the torch stack keeps the block a master, so nothing is released.
        // Example: taking 1 of 3 torches leaves 2 and master status unchanged; only removing the
        // last torch triggers release and unregistration.
        ItemStack result = super.removeItem(slot, amount);
        if (slot == SLOT_MASTER) {
            boolean isMaster = isMasterBlock();
            if (wasMaster && !isMaster && level instanceof ServerLevel serverLevel) {
                MobLoaderChunkManager.release(serverLevel, worldPosition);
                if (previousOwner != null) {
                    ActiveAreaRegistry.unregister(serverLevel, previousOwner, worldPosition);
                }
            }
            // Owner fields are cleared whenever slot 0 ends without a torch, even if it held none
            // before.
            if (!isMaster) {
                ownerUuid = null;
                pendingMasterOwner = null;
            }
            updateStructureVisuals();
        }
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        boolean wasMaster = isMasterBlock();
        UUID previousOwner = ownerUuid;
        // Same transition handling as removeItem, for removal of the whole slot stack at once.
        ItemStack result = super.removeItemNoUpdate(slot);
        if (slot == SLOT_MASTER) {
            boolean isMaster = isMasterBlock();
            if (wasMaster && !isMaster && level instanceof ServerLevel serverLevel) {
                MobLoaderChunkManager.release(serverLevel, worldPosition);
                if (previousOwner != null) {
                    ActiveAreaRegistry.unregister(serverLevel, previousOwner, worldPosition);
                }
            }
            if (!isMaster) {
                ownerUuid = null;
                pendingMasterOwner = null;
            }
            updateStructureVisuals();
        }
        return result;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            // Torches go in only if no other block of the structure is master and the pending
            // owner still has room for another area; glass bottles need a master somewhere in the
            // structure; slot 2 never accepts items, so it fills only through conversion and
            // merging.
            case SLOT_MASTER -> stack.is(Items.REDSTONE_TORCH) && canUseMasterSlot() && canPendingOwnerActivateMaster();
            case SLOT_EMPTY_BOTTLES -> stack.is(Items.GLASS_BOTTLE) && findMaster().isPresent();
            case SLOT_XP_BOTTLES -> false;
            default -> false;
        };
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Only a master exposes slots to automation; the other blocks of the structure report none
        // on every face.
        if (!isMasterBlock()) {
            return NO_AUTOMATION_SLOTS;
        }

        // Example: a loader facing north has its rear on the south face, where glass bottles can
        // be inserted, while the bottom face offers the XP bottle slot for extraction.
        Direction rear = getRearDirection();
        if (side == rear) {
            return INPUT_AUTOMATION_SLOTS;
        }
        if (side == Direction.DOWN) {
            return OUTPUT_AUTOMATION_SLOTS;
        }
        return NO_AUTOMATION_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Repeats the face and slot rules so insertion also rejects anything other than glass
        // bottles.
        return isMasterBlock() && side == getRearDirection()
                && slot == SLOT_EMPTY_BOTTLES
                && stack.is(Items.GLASS_BOTTLE);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return isMasterBlock() && side == Direction.DOWN
                && slot == SLOT_XP_BOTTLES
                && stack.is(Items.EXPERIENCE_BOTTLE);
    }

    private Direction getRearDirection() {
        // With no level, or when the block here is no longer a loader, south is used as the rear.
        if (level == null) {
            return Direction.SOUTH;
        }
        BlockState state = level.getBlockState(worldPosition);
        if (state.getBlock() instanceof MobLoaderBlock) {
            return state.getValue(MobLoaderBlock.FACING).getOpposite();
        }
        return Direction.SOUTH;
    }

    @Override
    public boolean stillValid(Player player) {
        if (level == null) {
            return false;
        }

        // Menus close once this entity is gone or replaced at its position, or once the player is
        // more than 8 blocks from the block centre, 64 being 8 squared.
        if (level.getBlockEntity(worldPosition) != this) {
            return false;
        }

        double dx = player.getX() - (worldPosition.getX() + 0.5D);
        double dy = player.getY() - (worldPosition.getY() + 0.5D);
        double dz = player.getZ() - (worldPosition.getZ() + 0.5D);
        return dx * dx + dy * dy + dz * dz <= 64.0D;
    }

    // Persists every inventory slot, the stored XP, the conversion progress, and the owner.
    @Override
    protected void saveAdditional(ValueOutput output) {
        // The StoredXp, ConversionProgress and OwnerUuid keys must match loadAdditional; the owner
        // key is left out when there is no owner.
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt("StoredXp", storedXp);
        output.putInt("ConversionProgress", conversionProgress);
        if (ownerUuid != null) {
            output.putString("OwnerUuid", ownerUuid.toString());
        }
    }

    // Restores all persisted loader state, ignoring a malformed owner id.
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The list is rebuilt first so slots absent from the saved data load as empty instead of
        // keeping old stacks.
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // Negative saved values are clamped to 0.
        storedXp = Math.max(0, input.getIntOr("StoredXp", 0));
        conversionProgress = Math.max(0, input.getIntOr("ConversionProgress", 0));

        // A missing key yields no owner, and a string that UUID.fromString rejects also yields no
        // owner instead of failing the load.
        String owner = input.getStringOr("OwnerUuid", "");
        try {
            ownerUuid = owner.isEmpty() ? null : UUID.fromString(owner);
        } catch (IllegalArgumentException ignored) {
            ownerUuid = null;
        }
    }

    // Indicates whether the conversion cycle is currently advancing.
    public boolean isConvertingBottle() {
        // True once at least one eligible tick has passed in the current cycle.
        return conversionProgress > 0;
    }

    // Gets the XP amount accumulated in the shared loader pool.
    public int getStoredXp() {
        return storedXp;
    }

    // Replaces the shared XP amount while ensuring the value never becomes negative.
    public void setStoredXp(int storedXp) {
        // Reached through menu data index 0; negative values become 0, and capacity is not applied
        // here.
        this.storedXp = Math.max(0, storedXp);
        setChanged();
    }

    // Calculates maximum XP capacity as the larger of the base capacity and per-block scaling.
    public int getStructureCapacity() {
        // Example: a 4-block structure at 500 per block holds 2000 XP; getStructure returns at
        // least this position, so one block's worth is the floor.
        return Math.max(Config.XP_CAPACITY_PER_BLOCK.get(),
                getStructure().size() * Config.XP_CAPACITY_PER_BLOCK.get());
    }

    public boolean isMasterBlock() {
        return items.get(SLOT_MASTER).is(Items.REDSTONE_TORCH);
    }

    // Reads the torch stack size in the master slot, clamped to 1..64, or 0 without a torch.
    public int getMasterTorchCount() {
        ItemStack masterStack = items.get(SLOT_MASTER);
        if (!masterStack.is(Items.REDSTONE_TORCH)) {
            return 0;
        }
        return Math.max(1, Math.min(64, masterStack.getCount()));
    }

    // Checks whether this block holds a master torch and belongs to the requested player.
    public boolean isActiveMasterOwnedBy(UUID owner) {
        // An ownerless master matches no player.
        return isMasterBlock() && ownerUuid != null && ownerUuid.equals(owner);
    }

    /**
     * Reports the menu-specific activation state for this loader: 1 when this block is the master
     * or may become one, 0 when another block of the structure is the master, and 2 when the
     * player's active-area limit prevents activation.
     */
    public int getMasterActivationStatus(Player player) {
        Optional<MobLoaderBlockEntity> existingMaster = findMaster();
        if (existingMaster.isPresent()) {
            return existingMaster.get().getBlockPos().equals(worldPosition) ? 1 : 0;
        }

        if (level instanceof ServerLevel serverLevel) {
            return ActiveAreaRegistry.canActivate(serverLevel, player.getUUID(), worldPosition) ? 1 : 2;
        }
        // On the client no registry is consulted and the status defaults to 1.
        return 1;
    }

    // Exposes the configured active-area limit per player.
    public int getConfiguredAreaLimit() {
        return Config.MAX_ACTIVE_AREAS_PER_PLAYER.get();
    }

    // Rechecks the area limit at the moment a pending torch insertion would create a master.
    private boolean canPendingOwnerActivateMaster() {
        // On the client, or before any player has opened a menu here, the limit is not checked at
        // this point.
        if (!(level instanceof ServerLevel serverLevel) || pendingMasterOwner == null) {
            return true;
        }
        return ActiveAreaRegistry.canActivate(serverLevel, pendingMasterOwner, worldPosition);
    }

    // Assigns an owner to an ownerless active master when a player opens one of the structure's loaders.
    private void claimUnownedMaster(Player player) {
        Optional<MobLoaderBlockEntity> master = findMaster();
        if (master.isEmpty()) {
            return;
        }

        MobLoaderBlockEntity entity = master.get();
        // Only ownerless masters on the server are claimed, and only when the registry accepts the
        // player's area; otherwise the master stays ownerless and a later opener may try again.
        if (entity.ownerUuid == null && entity.level instanceof ServerLevel serverLevel) {
            UUID owner = player.getUUID();
            if (ActiveAreaRegistry.register(serverLevel, owner, entity.worldPosition)) {
                entity.ownerUuid = owner;
                entity.setChanged();
            }
        }
    }

    public boolean canUseMasterSlot() {
        Optional<MobLoaderBlockEntity> master = findMaster();
        // True when the structure has no master yet or this block already is it, so a second torch
        // cannot be placed elsewhere in a structure that already has a master.
        return master.isEmpty() || master.get().getBlockPos().equals(worldPosition);
    }

    // Finds the first torch-loaded block in a structure using the stable BlockPos ordering.
    public Optional<MobLoaderBlockEntity> findMaster() {
        if (level == null) {
            return Optional.empty();
        }

        // Example: if two blocks both hold torches, the one with the smaller packed asLong value
        // is master and the other is ignored; positions without a MobLoaderBlockEntity are
        // skipped.
        return getStructure().stream()
                .sorted(Comparator.comparingLong(BlockPos::asLong))
                .map(level::getBlockEntity)
                .filter(MobLoaderBlockEntity.class::isInstance)
                .map(MobLoaderBlockEntity.class::cast)
                .filter(MobLoaderBlockEntity::isMasterBlock)
                .findFirst();
    }

    /**
     * Computes the structure using a horizontal breadth-first flood fill from this block.
     * Expands through adjacent blocks of the same type at the same height.
     */
    public Set<BlockPos> getStructure() {
        Set<BlockPos> result = new HashSet<>();
        Level level = this.level;
        // A loader whose block is already gone, as seen by a menu still open on it, is a structure
        // of its own position only; filling from the air there would spread without end.
        if (level == null || !(level.getBlockState(worldPosition).getBlock() instanceof MobLoaderBlock)) {
            result.add(worldPosition.immutable());
            return result;
        }

        // Breadth-first queue; a position can be queued twice before it is visited, and result.add
        // rejects the repeat.
        Queue<BlockPos> open = new ArrayDeque<>();
        open.add(worldPosition.immutable());

        while (!open.isEmpty()) {
            BlockPos current = open.remove();
            if (!result.add(current)) {
                continue;
            }

            for (Direction direction : HORIZONTAL_DIRECTIONS) {
                BlockPos next = current.relative(direction);
                if (next.getY() != worldPosition.getY()) {
                    continue;
                }

                // Only the exact same block as the origin joins, so a nether loader and a regular
                // loader side by side form separate structures.
                Block originBlock = level.getBlockState(worldPosition).getBlock();
                if (!result.contains(next) && level.getBlockState(next).getBlock() == originBlock) {
                    open.add(next.immutable());
                }
            }
        }
        return result;
    }

    // Keeps every block-state flag consistent with whichever loader currently owns the master role.
    public void updateStructureVisuals() {
        Level level = this.level;
        if (level == null || level.isClientSide()) {
            return;
        }

        Set<BlockPos> structure = getStructure();
        Optional<MobLoaderBlockEntity> activeMaster = findMaster();
        // An active master gets both flags; without one, the block with the smallest packed
        // position still shows MASTER but not ACTIVE. Example: three unlit loaders mark only the
        // lowest-asLong block as MASTER, with ACTIVE false everywhere.
        BlockPos visualMasterPos = activeMaster
                .map(BlockEntity::getBlockPos)
                .orElseGet(() -> structure.stream().min(Comparator.comparingLong(BlockPos::asLong)).orElse(worldPosition));
        Block structureBlock = level.getBlockState(worldPosition).getBlock();

        for (BlockPos pos : structure) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() != structureBlock) {
                continue;
            }

            boolean visualMaster = pos.equals(visualMasterPos);
            boolean active = activeMaster.isPresent() && visualMaster;
            // Only blocks whose flags differ are rewritten, which avoids block updates for
            // unchanged states.
            if (state.getValue(MobLoaderBlock.MASTER) == visualMaster
                    && state.getValue(MobLoaderBlock.ACTIVE) == active) {
                continue;
            }

            level.setBlock(pos, state
                    .setValue(MobLoaderBlock.MASTER, visualMaster)
                    .setValue(MobLoaderBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    // Consolidates every block's XP and bottle slots into the master before sharing the menu.
    private void adoptSharedDataFromStructure() {
        Level level = this.level;
        if (level == null || level.isClientSide()) {
            return;
        }

        // Starts from this block's own values and adds each other loader's, then empties their XP
        // and bottle slots so nothing is counted twice on a later adoption.
        int totalXp = storedXp;
        int emptyBottleCount = items.get(SLOT_EMPTY_BOTTLES).getCount();
        List<ItemStack> xpBottleStacks = new ArrayList<>();
        ItemStack ownOutput = items.get(SLOT_XP_BOTTLES);
        if (!ownOutput.isEmpty()) {
            xpBottleStacks.add(ownOutput.copy());
        }

        for (BlockPos pos : getStructure()) {
            if (pos.equals(worldPosition) || !(level.getBlockEntity(pos) instanceof MobLoaderBlockEntity entity)) {
                continue;
            }

            totalXp += entity.storedXp;
            emptyBottleCount += entity.items.get(SLOT_EMPTY_BOTTLES).getCount();

            ItemStack entityOutput = entity.items.get(SLOT_XP_BOTTLES);
            if (!entityOutput.isEmpty()) {
                xpBottleStacks.add(entityOutput.copy());
            }

            entity.storedXp = 0;
            entity.items.set(SLOT_EMPTY_BOTTLES, ItemStack.EMPTY);
            entity.items.set(SLOT_XP_BOTTLES, ItemStack.EMPTY);
            entity.setChanged();
        }

        // The pooled XP is not trimmed to structure capacity here; addStoredXp applies capacity
        // only to new kill rewards.
        storedXp = Math.max(0, totalXp);
        // Empty bottles are rebuilt as plain glass bottles from the summed count.
        setCombinedStackAndDropOverflow(SLOT_EMPTY_BOTTLES, Items.GLASS_BOTTLE.getDefaultInstance(), emptyBottleCount);
        mergeXpBottleStacksPreservingStoredXp(xpBottleStacks);

        setChanged();
    }

    // Merges filled-bottle stacks with identical components into the output slot and drops whatever does not fit.
    private void mergeXpBottleStacksPreservingStoredXp(List<ItemStack> stacks) {
        // The slot is cleared first because its former content is already in the list as a copy.
        items.set(SLOT_XP_BOTTLES, ItemStack.EMPTY);

        for (ItemStack incoming : stacks) {
            if (incoming.isEmpty()) {
                continue;
            }

            // The first non-empty stack fills the slot; later stacks merge only when item and
            // components, BOTTLED_XP included, are identical, so bottles of different values never
            // mix. Example: two matching stacks of 40 put 64 in the slot and leave 16 to drop.
            ItemStack current = items.get(SLOT_XP_BOTTLES);
            if (current.isEmpty()) {
                int move = Math.min(incoming.getCount(), incoming.getMaxStackSize());
                ItemStack inserted = incoming.copyWithCount(move);
                items.set(SLOT_XP_BOTTLES, inserted);
                incoming.shrink(move);
            } else if (ItemStack.isSameItemSameComponents(current, incoming)) {
                int free = current.getMaxStackSize() - current.getCount();
                int move = Math.min(free, incoming.getCount());
                if (move > 0) {
                    current.grow(move);
                    incoming.shrink(move);
                }
            }

            // Whatever is left, including every non-matching stack, is popped as item entities
            // above this block in pieces no larger than a stack.
            while (!incoming.isEmpty() && level != null) {
                int amount = Math.min(incoming.getCount(), incoming.getMaxStackSize());
                ItemStack extra = incoming.copyWithCount(amount);
                Block.popResource(level, worldPosition.above(), extra);
                incoming.shrink(amount);
            }
        }
    }

    // Replaces a slot with as much of the requested count as fits and drops every remaining stack as an item.
    private void setCombinedStackAndDropOverflow(int slot, ItemStack template, int count) {
        if (count <= 0) {
            items.set(slot, ItemStack.EMPTY);
            return;
        }

        // Example: a count of 150 with a max stack of 64 puts 64 in the slot and drops 64 and then
        // 22 above the block.
        ItemStack stack = template.copy();
        int max = stack.getMaxStackSize();
        stack.setCount(Math.min(count, max));
        items.set(slot, stack);

        int overflow = count - max;
        while (overflow > 0 && level != null) {
            ItemStack extra = template.copy();
            int amount = Math.min(overflow, max);
            extra.setCount(amount);
            Block.popResource(level, worldPosition.above(), extra);
            overflow -= amount;
        }
    }

    // Releases chunk tickets and active-area ownership whenever this block entity is unloaded or broken.
    @Override
    public void setRemoved() {
        // Chunk tickets and the area registration are released before the base removal runs; the
        // client skips this.
        if (level instanceof ServerLevel serverLevel) {
            MobLoaderChunkManager.release(serverLevel, worldPosition);
            if (ownerUuid != null) {
                ActiveAreaRegistry.unregister(serverLevel, ownerUuid, worldPosition);
            }
        }
        super.setRemoved();
    }
}

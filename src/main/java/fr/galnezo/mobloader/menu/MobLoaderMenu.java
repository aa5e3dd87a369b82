package fr.galnezo.mobloader.menu;

import fr.galnezo.mobloader.Config;
import fr.galnezo.mobloader.MobLoader;
import fr.galnezo.mobloader.blockentity.MobLoaderBlockEntity;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Menu of one loader: its own master slot, the structure's shared bottle slots and the player's
 * inventory. The numbers shown come from the 7 data values built by
 * MobLoaderBlockEntity.createMenuData.
 */
public class MobLoaderMenu extends AbstractContainerMenu {
    /**
     * Must match what MobLoaderBlockEntity.createMenuData fills: 0 stored XP, 1 capacity, 2 and 3
     * master flags, 4 progress, 5 conversion ticks, 6 master slot state.
     */
    private static final int DATA_COUNT = 7;

    private final ContainerData data;
    @Nullable
    private final MobLoaderBlockEntity clickedEntity;

    // Client side: the host fills the slots and the data values by syncing them from the server.
    public MobLoaderMenu(int containerId, Inventory playerInventory) {
        // Master and shared slots get separate containers, and the null clicked entity keeps
        // stillValid true.
        this(containerId, playerInventory, new SimpleContainer(MobLoaderBlockEntity.SLOT_COUNT),
                new SimpleContainer(MobLoaderBlockEntity.SLOT_COUNT), null, new SimpleContainerData(DATA_COUNT));
    }

    // Server side: the master slot belongs to the clicked loader, the bottle slots to the
    // structure's shared inventory owner.
    public MobLoaderMenu(int containerId, Inventory playerInventory, MobLoaderBlockEntity sharedInventoryOwner,
            MobLoaderBlockEntity clickedEntity, ContainerData data) {
        // The clicked loader serves as both the master container and the validity check, and the
        // shared owner supplies the bottle slots.
        this(containerId, playerInventory, clickedEntity, sharedInventoryOwner, clickedEntity, data);
    }

    private MobLoaderMenu(int containerId, Inventory playerInventory, Container masterContainer, Container sharedContainer,
            @Nullable MobLoaderBlockEntity clickedEntity, ContainerData data) {
        super(MobLoader.MOB_LOADER_MENU.get(), containerId);
        this.data = data;
        this.clickedEntity = clickedEntity;

        // Positions match the slots drawn by MobLoaderScreen's background.
        addSlot(new LoaderSlot(masterContainer, MobLoaderBlockEntity.SLOT_MASTER, 16, 36) {
            @Override
            public boolean isActive() {
                return shouldShowMasterControls();
            }
        });
        addSlot(new LoaderSlot(sharedContainer, MobLoaderBlockEntity.SLOT_EMPTY_BOTTLES, 58, 36));
        addSlot(new LoaderSlot(sharedContainer, MobLoaderBlockEntity.SLOT_XP_BOTTLES, 100, 36));

        // The three loader slots come first because quickMoveStack counts every index below
        // SLOT_COUNT as a loader slot. Main inventory indices start at 9, so row 1, column 0 is
        // index 18 at 8, 102.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
        addDataSlots(data);
    }

    public int getStoredXp() {
        return data.get(0);
    }

    public int getXpCapacity() {
        return data.get(1);
    }

    // Width of the progress arrow: progress × width / ticks, 0 while nothing converts.
    public int getConversionProgressPixels(int width) {
        int progress = data.get(4);
        int ticks = data.get(5);
        // For example, 5 of 20 ticks on a 24-pixel arrow gives 6. Integer division rounds down.
        return progress > 0 && ticks > 0 ? progress * width / ticks : 0;
    }

    // Master controls are hidden only when another loader of the structure is the master.
    public boolean shouldShowMasterControls() {
        return data.get(2) == 0 || data.get(3) == 1;
    }

    public boolean isMasterSlotEnabled() {
        // 1 means enabled and 2 means the area limit is reached. Any other value is neither.
        return data.get(6) == 1;
    }

    public boolean isAreaLimitReached() {
        return data.get(6) == 2;
    }

    public int getMasterTorchCount() {
        ItemStack master = slots.get(MobLoaderBlockEntity.SLOT_MASTER).getItem();
        return master.is(Items.REDSTONE_TORCH) ? master.getCount() : 0;
    }

    public int getConfiguredAreaLimit() {
        // Read from the config on each call, not from the synced data.
        return Config.MAX_ACTIVE_AREAS_PER_PLAYER.get();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < MobLoaderBlockEntity.SLOT_COUNT) {
            // A copy goes to the inventory and the slot then gives up what moved through
            // removeItem, so a master losing its torch runs the loader's own release path.
            ItemStack moving = stack.copy();
            // Searching from the end fills the hotbar before the main inventory. If nothing moved,
            // nothing changes.
            if (!moveItemStackTo(moving, MobLoaderBlockEntity.SLOT_COUNT, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
            // Only the moved amount is removed, and whatever did not fit stays in the slot.
            slot.remove(original.getCount() - moving.getCount());
            return original;
        }
        // From the player's side, torches go only to the master slot and glass bottles only to the
        // empty-bottle slot. Nothing enters the XP bottle slot this way.
        boolean moved = stack.is(Items.REDSTONE_TORCH)
                ? moveItemStackTo(stack, MobLoaderBlockEntity.SLOT_MASTER, MobLoaderBlockEntity.SLOT_MASTER + 1, false)
                : stack.is(Items.GLASS_BOTTLE)
                && moveItemStackTo(stack, MobLoaderBlockEntity.SLOT_EMPTY_BOTTLES, MobLoaderBlockEntity.SLOT_EMPTY_BOTTLES + 1, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        // moveItemStackTo shrank the stack in place, so setting it back lets the slot register the
        // change.
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return clickedEntity == null || clickedEntity.stillValid(player);
    }

    // A menu slot takes only what its container accepts in that slot.
    private static class LoaderSlot extends Slot {
        private LoaderSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return container.canPlaceItem(getContainerSlot(), stack);
        }
    }
}

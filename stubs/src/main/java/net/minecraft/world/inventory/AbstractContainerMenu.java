// Stand-in for Minecraft's AbstractContainerMenu: slots, data slots, the quick-move helper, and the host's sync.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    public void setRemote(AbstractContainerMenu remote) {
        this.remote = remote;
    }

    /** Copies slot items and data values into the client-side twin; slots over the same container are already shared. */
    public void broadcastChanges() {
        // Without a twin set by setRemote nothing is sent, whereas Minecraft pushes changed slots
        // and data to the menu's synchronizer for the network.
        if (remote == null) {
            return;
        }
        for (int i = 0; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            Slot twin = remote.slots.get(i);
            if (twin.container != slot.container) {
                twin.container.setItem(twin.getContainerSlot(), slot.getItem().copy());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            for (int index = 0; index < dataSlots.get(i).getCount(); index++) {
                remote.dataSlots.get(i).set(index, dataSlots.get(i).get(index));
            }
        }
    }

    /** Merges into matching stacks first, then into empty slots that accept the stack. */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int step = 0; step < endIndex - startIndex && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - step : startIndex + step);
                ItemStack current = slot.getItem();
                if (pass == 0 && !current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)) {
                    // The merge here caps only at the stack's own maximum; Minecraft also respects
                    // the slot's limit and skips items that cannot stack.
                    int amount = Math.min(stack.getCount(), current.getMaxStackSize() - current.getCount());
                    if (amount > 0) {
                        current.grow(amount);
                        stack.shrink(amount);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && current.isEmpty() && slot.mayPlace(stack)) {
                    // An empty slot is filled up to the stack's maximum here; Minecraft caps it by
                    // the slot's own limit for that stack.
                    slot.set(stack.split(stack.getMaxStackSize()));
                    moved = true;
                }
            }
        }
        return moved;
    }
}

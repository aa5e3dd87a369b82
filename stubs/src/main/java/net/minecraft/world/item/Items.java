// Stand-in for Minecraft's Items: the vanilla items the mod names.
package net.minecraft.world.item;

public final class Items {
    public static final Item GLASS_BOTTLE = new Item(new Item.Properties());
    public static final Item EXPERIENCE_BOTTLE = new Item(new Item.Properties());
    public static final Item REDSTONE_TORCH = new Item(new Item.Properties());

    private Items() {
    }
}

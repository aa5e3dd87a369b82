// Stand-in for Forge's IItemHandlerModifiable.
package net.minecraftforge.items;

/**
 * Forge's version adds setStackInSlot; this stub declares none.
 */
public interface IItemHandlerModifiable extends IItemHandler {
}

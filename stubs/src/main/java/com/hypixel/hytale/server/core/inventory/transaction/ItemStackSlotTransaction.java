// Stand-in for the Hytale server class ItemStackSlotTransaction, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.inventory.transaction;

import com.hypixel.hytale.server.core.inventory.ItemStack;

/** The outcome of a change to one container slot. */
public class ItemStackSlotTransaction {
    private final boolean succeeded;
    private final ItemStack slotAfter;

    /** An outcome leaving {@code slotAfter} in the slot. */
    public ItemStackSlotTransaction(boolean succeeded, ItemStack slotAfter) {
        this.succeeded = succeeded;
        this.slotAfter = slotAfter;
    }

    /** True when the change was made. */
    public boolean succeeded() {
        return succeeded;
    }

    /** The slot's stack after the change ({@link ItemStack#EMPTY} when emptied). */
    public ItemStack getSlotAfter() {
        return slotAfter;
    }
}

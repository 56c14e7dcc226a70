// Stand-in for the Hytale server class ItemStackTransaction, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.inventory.transaction;

import com.hypixel.hytale.server.core.inventory.ItemStack;
import javax.annotation.Nullable;

/** The outcome of adding a stack to a container. */
public class ItemStackTransaction {
    @Nullable
    private final ItemStack remainder;

    /** An outcome where {@code remainder} did not fit (null when all fitted). */
    public ItemStackTransaction(@Nullable ItemStack remainder) {
        this.remainder = remainder;
    }

    /** What did not fit, or null. */
    @Nullable
    public ItemStack getRemainder() {
        return remainder;
    }
}

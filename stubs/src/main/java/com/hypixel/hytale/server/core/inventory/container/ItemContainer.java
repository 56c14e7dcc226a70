// Stand-in for the Hytale server class ItemContainer, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackSlotTransaction;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackTransaction;
import javax.annotation.Nullable;

/** A fixed number of item slots. */
public class ItemContainer {
    private final ItemStack[] slots;

    /** A container of {@code capacity} empty slots. */
    public ItemContainer(int capacity) {
        this.slots = new ItemStack[capacity];
    }

    /** The number of slots. */
    public short getCapacity() {
        return (short) slots.length;
    }

    /** The stack in a slot, or null when it is empty. */
    @Nullable
    public ItemStack getItemStack(short slot) {
        return slots[slot];
    }

    /** Puts a stack in a slot. */
    public void setItemStackForSlot(short slot, @Nullable ItemStack stack) {
        slots[slot] = stack == null || stack.isEmpty() ? null : stack;
    }

    /** Takes {@code quantity} items from a slot holding the expected item. */
    public ItemStackSlotTransaction removeItemStackFromSlot(short slot, ItemStack expected, int quantity) {
        ItemStack current = slots[slot];
        if (current == null || !current.getItemId().equals(expected.getItemId()) || current.getQuantity() < quantity) {
            return new ItemStackSlotTransaction(false, current == null ? ItemStack.EMPTY : current);
        }
        ItemStack after = current.getQuantity() == quantity ? ItemStack.EMPTY : current.withQuantity(current.getQuantity() - quantity);
        setItemStackForSlot(slot, after);
        return new ItemStackSlotTransaction(true, after);
    }

    /** Empties a slot. */
    public ItemStackSlotTransaction removeItemStackFromSlot(short slot) {
        boolean had = slots[slot] != null;
        slots[slot] = null;
        return new ItemStackSlotTransaction(had, ItemStack.EMPTY);
    }

    /** Replaces the stack in a slot when it still holds the expected item. */
    public ItemStackSlotTransaction replaceItemStackInSlot(short slot, ItemStack expected, ItemStack replacement) {
        ItemStack current = slots[slot];
        if (current == null || !current.getItemId().equals(expected.getItemId())) {
            return new ItemStackSlotTransaction(false, current == null ? ItemStack.EMPTY : current);
        }
        setItemStackForSlot(slot, replacement);
        return new ItemStackSlotTransaction(true, replacement);
    }

    /** Puts the stack in the first empty slot; the remainder is the stack when none is free. */
    public ItemStackTransaction addItemStack(ItemStack stack) {
        // Unlike the server container, this stub never tops up a partial stack of the same item
        // and uses only an empty slot.
        for (short i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = stack;
                return new ItemStackTransaction(null);
            }
        }
        return new ItemStackTransaction(stack);
    }
}

// Stand-in for the Hytale server class InteractionContext, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

/** One use of an item: who uses it, on what, and the stack held (with its container and slot). */
public class InteractionContext {
    private final Ref<EntityStore> entity;
    private final Ref<EntityStore> targetEntity;
    private final CommandBuffer<EntityStore> commandBuffer;
    private final ItemContainer heldItemContainer;
    private final int heldItemSlot;
    private ItemStack heldItem;

    public InteractionContext(Ref<EntityStore> entity, @Nullable Ref<EntityStore> targetEntity, CommandBuffer<EntityStore> commandBuffer,
            ItemContainer heldItemContainer, int heldItemSlot) {
        this.entity = entity;
        this.targetEntity = targetEntity;
        this.commandBuffer = commandBuffer;
        this.heldItemContainer = heldItemContainer;
        this.heldItemSlot = heldItemSlot;
        this.heldItem = heldItemContainer.getItemStack((short) heldItemSlot);
    }

    public Ref<EntityStore> getEntity() {
        return entity;
    }

    @Nullable
    public CommandBuffer<EntityStore> getCommandBuffer() {
        return commandBuffer;
    }

    public ItemStack getHeldItem() {
        return heldItem;
    }

    public void setHeldItem(ItemStack heldItem) {
        this.heldItem = heldItem;
    }

    public ItemContainer getHeldItemContainer() {
        return heldItemContainer;
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    @Nullable
    public Ref<EntityStore> getTargetEntity() {
        return targetEntity;
    }
}

// Stand-in for the Hytale server class InventoryComponent, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import javax.annotation.Nullable;

/** One of an entity's inventory sections: a container and its active slot. */
public abstract class InventoryComponent implements Component<EntityStore> {
    private final ItemContainer inventory;
    private int activeSlot;

    protected InventoryComponent(int capacity) {
        this.inventory = new ItemContainer(capacity);
    }

    /** The section's slots. */
    public ItemContainer getInventory() {
        return inventory;
    }

    /** The selected slot. */
    public int getActiveSlot() {
        return activeSlot;
    }

    /** Selects a slot. */
    public void setActiveSlot(int activeSlot) {
        this.activeSlot = activeSlot;
    }

    /** The stack in the selected slot, or null. */
    @Nullable
    public ItemStack getActiveItem() {
        return inventory.getItemStack((short) activeSlot);
    }

    /** The nine hotbar slots. */
    public static class Hotbar extends InventoryComponent {
        private static final ComponentType<EntityStore, Hotbar> TYPE = new ComponentType<>(Hotbar.class, null, null);

        public Hotbar() {
            super(9);
        }

        public static ComponentType<EntityStore, Hotbar> getComponentType() {
            return TYPE;
        }
    }

    /** The four armour slots. */
    public static class Armor extends InventoryComponent {
        private static final ComponentType<EntityStore, Armor> TYPE = new ComponentType<>(Armor.class, null, null);

        public Armor() {
            super(4);
        }

        public static ComponentType<EntityStore, Armor> getComponentType() {
            return TYPE;
        }
    }

    /** The thirty-six storage slots. */
    public static class Storage extends InventoryComponent {
        private static final ComponentType<EntityStore, Storage> TYPE = new ComponentType<>(Storage.class, null, null);

        public Storage() {
            super(36);
        }

        public static ComponentType<EntityStore, Storage> getComponentType() {
            return TYPE;
        }
    }

    /** The tool slot. */
    public static class Tool extends InventoryComponent {
        private static final ComponentType<EntityStore, Tool> TYPE = new ComponentType<>(Tool.class, null, null);

        public Tool() {
            super(1);
        }

        public static ComponentType<EntityStore, Tool> getComponentType() {
            return TYPE;
        }

        /** True while a tool is held in the tool slot. */
        public boolean isUsingToolsItem() {
            return getActiveItem() != null;
        }
    }
}

// Stand-in for the Hytale server class Damage, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

/** One hit on an entity, passed through the damage systems by {@link DamageSystems#executeDamage}. */
public class Damage {
    public static final Source NULL_SOURCE = new Source();

    private final Source source;
    private int damageCauseIndex;
    private float amount;
    private boolean cancelled;

    public Damage(Source source, int damageCauseIndex, float amount) {
        this.source = source;
        this.damageCauseIndex = damageCauseIndex;
        this.amount = amount;
    }

    public Damage(Source source, DamageCause cause, float amount) {
        this(source, DamageCause.getAssetMap().getIndex(cause.getId()), amount);
    }

    public Source getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setDamageCauseIndex(int damageCauseIndex) {
        this.damageCauseIndex = damageCauseIndex;
    }

    /** Where a damage comes from. */
    public static class Source {
    }

    /** Damage dealt by an entity. */
    public static class EntitySource extends Source {
        private final Ref<EntityStore> ref;

        public EntitySource(Ref<EntityStore> ref) {
            this.ref = ref;
        }

        @Nullable
        public Ref<EntityStore> getRef() {
            return ref;
        }
    }
}

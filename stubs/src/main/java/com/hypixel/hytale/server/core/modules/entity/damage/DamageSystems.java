// Stand-in for the Hytale server class DamageSystems, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.Order;
import com.hypixel.hytale.component.dependency.SystemDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.Invulnerable;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/** The damage path, and the host's own damage filters. */
public class DamageSystems {
    private static final List<DamageEventSystem> BUILT_IN =
            List.of(new PlayerDamageFilterSystem(), new FilterUnkillable(), new FilterPlayerWorldConfig());

    /**
     * Passes {@code damage} through the damage systems matching {@code target} (filter group, then the rest, then
     * inspect group; dependencies in order; each with its own command buffer), then lowers the target's health
     * unless cancelled; at its minimum a {@link DeathComponent} is put through {@code accessor}.
     */
    public static void executeDamage(Ref<EntityStore> target, ComponentAccessor<EntityStore> accessor, Damage damage) {
        if (!target.isValid()) {
            return;
        }
        Store<EntityStore> store = target.getStore();
        for (DamageEventSystem system : orderedSystems()) {
            if (!target.isValid() || !store.matches(target, system.getQuery()) || !system.shouldProcessEvent(damage)) {
                continue;
            }
            CommandBuffer<EntityStore> commandBuffer = new CommandBuffer<>(store);
            system.handle(0, new ArchetypeChunk<>(store, target), store, commandBuffer, damage);
            commandBuffer.apply();
        }
        EntityStatMap stats = accessor.getComponent(target, EntityStatMap.getComponentType());
        if (damage.isCancelled() || stats == null) {
            return;
        }
        EntityStatValue health = stats.get(DefaultEntityStatTypes.getHealth());
        health.set(health.get() - damage.getAmount());
        if (health.get() <= health.getMin()) {
            accessor.putComponent(target, DeathComponent.getComponentType(), new DeathComponent());
        }
    }

    private static List<DamageEventSystem> orderedSystems() {
        List<DamageEventSystem> left = new ArrayList<>(BUILT_IN);
        for (ISystem<EntityStore> system : ComponentRegistry.ENTITY.getSystems()) {
            if (system instanceof DamageEventSystem damageSystem) {
                left.add(damageSystem);
            }
        }
        List<DamageEventSystem> ordered = new ArrayList<>();
        while (!left.isEmpty()) {
            DamageEventSystem next = left.stream()
                    .filter(s -> left.stream().noneMatch(o -> o != s && runsBefore(o, s)))
                    .findFirst().orElse(left.get(0));
            left.remove(next);
            ordered.add(next);
        }
        return ordered;
    }

    private static boolean runsBefore(DamageEventSystem a, DamageEventSystem b) {
        if (rank(a) != rank(b)) {
            return rank(a) < rank(b);
        }
        return depends(b, Order.AFTER, a) || depends(a, Order.BEFORE, b);
    }

    private static int rank(DamageEventSystem system) {
        SystemGroup<EntityStore> group = system.getGroup();
        return group == DamageModule.get().getFilterDamageGroup() ? 0 : group == DamageModule.get().getInspectDamageGroup() ? 2 : 1;
    }

    private static boolean depends(DamageEventSystem system, Order order, DamageEventSystem other) {
        for (Dependency<EntityStore> dependency : system.getDependencies()) {
            if (dependency instanceof SystemDependency<?, ?> sd && sd.getOrder() == order && sd.getSystemClass().isInstance(other)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPlayer(Store<EntityStore> store, Damage damage) {
        return damage.getSource() instanceof Damage.EntitySource source && source.getRef() != null
                && store.getComponent(source.getRef(), Player.getComponentType()) != null;
    }

    /** Cancels damage between players when the world has PvP off. */
    public static class PlayerDamageFilterSystem extends DamageEventSystem {
        @Override
        public SystemGroup<EntityStore> getGroup() {
            return DamageModule.get().getFilterDamageGroup();
        }

        @Nonnull
        @Override
        public Query<EntityStore> getQuery() {
            return Player.getComponentType();
        }

        @Override
        public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull Damage damage) {
            if (isPlayer(store, damage) && !store.getExternalData().getWorld().getWorldConfig().isPvpEnabled()) {
                damage.setCancelled(true);
            }
        }
    }

    /** Cancels damage to {@link Invulnerable} entities. */
    public static class FilterUnkillable extends DamageEventSystem {
        @Override
        public SystemGroup<EntityStore> getGroup() {
            return DamageModule.get().getFilterDamageGroup();
        }

        @Nonnull
        @Override
        public Query<EntityStore> getQuery() {
            return Invulnerable.getComponentType();
        }

        @Override
        public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull Damage damage) {
            damage.setCancelled(true);
        }
    }

    /** Cancels damage to players when the world's combat config disables it. */
    public static class FilterPlayerWorldConfig extends DamageEventSystem {
        @Override
        public SystemGroup<EntityStore> getGroup() {
            return DamageModule.get().getFilterDamageGroup();
        }

        @Nonnull
        @Override
        public Query<EntityStore> getQuery() {
            return Player.getComponentType();
        }

        @Override
        public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull Damage damage) {
            World world = store.getExternalData().getWorld();
            if (world.getGameplayConfig().getCombatConfig().isPlayerIncomingDamageDisabled()) {
                damage.setCancelled(true);
            }
        }
    }
}

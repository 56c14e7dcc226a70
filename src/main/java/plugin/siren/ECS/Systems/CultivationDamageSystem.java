package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.DaoComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.DaoManager;

/**
 * Scales a cultivator's outgoing damage by their realm, race and skill-tree
 * multiplier, grows the affinity of the element the blow carried, and remembers
 * who dealt each victim's last damage for {@link CultivationDeathSystem}.
 * The other cultivation damage systems order themselves around this one.
 */
public class CultivationDamageSystem extends DamageEventSystem {
    private static final Query<EntityStore> QUERY = Query.and(EntityStatMap.getComponentType());
    private static final float AFFINITY_PER_HIT = 1f;

    /** Victim → the entity behind the last damage it took. */
    private static final Map<Ref<EntityStore>, Ref<EntityStore>> LAST_ATTACKER =
            Collections.synchronizedMap(new WeakHashMap<>());

    @Nullable
    @Override
    public SystemGroup<EntityStore> getGroup() {
        return DamageModule.get().getFilterDamageGroup();
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull Damage damage) {
        if (damage.isCancelled()) {
            return;
        }
        Ref<EntityStore> victimRef = archetypeChunk.getReferenceTo(index);
        Ref<EntityStore> attackerRef = damage.getSource() instanceof Damage.EntitySource entitySource
                ? entitySource.getRef() : null;
        if (attackerRef == null || !attackerRef.isValid()) {
            LAST_ATTACKER.remove(victimRef);
            return;
        }
        LAST_ATTACKER.put(victimRef, attackerRef);

        CultivationComponent cultivation = commandBuffer.getComponent(attackerRef, CultivationComponent.getComponentType());
        if (cultivation == null) {
            return;
        }
        damage.setAmount(damage.getAmount() * CultivationManager.getDamageMultiplier(commandBuffer, attackerRef, cultivation));
        gainAffinity(commandBuffer, attackerRef, cultivation, AFFINITY_PER_HIT);
    }

    /** The entity that dealt the victim's last damage, forgotten once taken; null if none. */
    @Nullable
    static Ref<EntityStore> takeLastAttacker(@Nonnull Ref<EntityStore> victimRef) {
        return LAST_ATTACKER.remove(victimRef);
    }

    /**
     * Grows the affinity of the element the fighter strikes with: the refined
     * weapon's element, else the chosen one. A weapon element other than the
     * chosen one can make the chosen element drift.
     */
    static void gainAffinity(@Nonnull ComponentAccessor<EntityStore> accessor, @Nonnull Ref<EntityStore> ref,
                             @Nonnull CultivationComponent cultivation, float amount) {
        DaoComponent dao = accessor.getComponent(ref, DaoComponent.getComponentType());
        if (dao == null) {
            return;
        }
        DaoManager.CombatElement combat = DaoManager.resolveCombatElement(accessor, ref);
        DaoElement element = combat.weaponElement() != null ? combat.weaponElement() : combat.chosen();
        if (element != null) {
            DaoManager.addAffinityAndDrift(dao, cultivation, element, amount,
                    accessor.getComponent(ref, PlayerRef.getComponentType()));
        }
    }
}

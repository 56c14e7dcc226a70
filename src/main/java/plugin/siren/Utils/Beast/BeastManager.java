package plugin.siren.Utils.Beast;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.npc.INonPlayerCharacter;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;

import it.unimi.dsi.fastutil.Pair;

import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.BeastEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Beast.BeastKind;
import plugin.siren.ECS.Components.BeastOwnerComponent;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.DaoComponent;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.Utils.Config.BeastConfig;
import plugin.siren.Utils.Config.BeastSpecies;
import plugin.siren.Utils.DaoManager;

/**
 * Spirit beast runtime logic: bind/summon/dismiss, XP & level-up, and the
 * per-player combat bonuses (guardian damage, warden mitigation, gatherer qi).
 * Per-player beast state lives in {@link SpiritBeastComponent}/
 * {@link BeastOwnerComponent}; the rules in {@link BeastConfig} + species.
 */
public final class BeastManager {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private BeastManager() {
    }

    public static boolean isEnabled() {
        return Cultivation.getBeastConfig().get().isBeastsEnabled();
    }

    // ---- ensure components ----

    /** Gets (or lazily creates) a player's {@link SpiritBeastComponent}. */
    @Nonnull
    public static SpiritBeastComponent getOrCreate(@Nonnull ComponentAccessor<EntityStore> accessor,
                                                   @Nonnull Ref<EntityStore> ref) {
        // The component is attached on first access, so later calls for the same ref return this
        // same instance instead of a fresh one.
        SpiritBeastComponent component = accessor.getComponent(ref, SpiritBeastComponent.getComponentType());
        if (component == null) {
            component = new SpiritBeastComponent();
            accessor.putComponent(ref, SpiritBeastComponent.getComponentType(), component);
        }
        return component;
    }

    /** The bound species, or null when unbound / unknown. */
    @Nullable
    public static BeastSpecies getSpecies(@Nullable SpiritBeastComponent beast) {
        // Null covers three cases: no component, no bond, or a role id the registry does not know.
        return beast == null || !beast.hasBeast() ? null : BeastRegistry.get(beast.getSpeciesRoleId());
    }

    // ---- taming odds ----

    /**
     * Tame chance: species baseline + a per-realm bonus + a flat bonus when
     * the capturer's chosen Dao matches the beast's element, clamped to
     * [0, tameChanceMax].
     */
    public static float getTameChance(@Nonnull BeastSpecies species,
                                      int capturerRealmOrdinal,
                                      @Nullable DaoElement capturerChosenDao) {
        BeastConfig config = Cultivation.getBeastConfig().get();
        float chance = species.getTameChance();
        // The realm bonus is linear in the ordinal. For example, baseline 0.2 + 0.05 per realm ×
        // ordinal 3 + 0.1 element match gives 0.45, before clamping.
        chance += config.getTameChanceBonusPerRealm() * capturerRealmOrdinal;
        // The null check means a capturer with no Dao never earns the match bonus, even against a
        // species whose element is null.
        if (capturerChosenDao != null && capturerChosenDao == species.getElement()) {
            chance += config.getTameChanceElementMatchBonus();
        }
        // Negative totals clamp to 0 and anything above tameChanceMax clamps to the max.
        return Math.max(0f, Math.min(config.getTameChanceMax(), chance));
    }

    /** Whether the target's health has fallen to the tameable weak window. */
    public static boolean isWeakEnough(float currentHealth, float maxHealth) {
        // Guards the division; a zero or negative max health is never tameable.
        if (maxHealth <= 0f) return false;
        // For example, 30 of 200 health is 15%; the config threshold is inclusive.
        float percent = (currentHealth / maxHealth) * 100f;
        return percent <= Cultivation.getBeastConfig().get().getTameMaxHealthPercent();
    }

    /** The capturer's chosen Dao element, or null (Dao system off / none). */
    @Nullable
    public static DaoElement getChosenDao(@Nonnull ComponentAccessor<EntityStore> accessor,
                                          @Nonnull Ref<EntityStore> ref) {
        // Returns before getOrCreate, so no DaoComponent is attached while the Dao system is off.
        if (!DaoManager.isEnabled()) return null;
        DaoComponent dao = DaoManager.getOrCreate(accessor, ref);
        return dao.getChosenElement();
    }

    // ---- bind ----

    /**
     * Binds {@code species} to a player. Fires the cancellable PRE event;
     * despawns a previously summoned beast, overwrites the bond, and fires
     * {@link BeastEvents.BeastBindEvent} on success. Returns false when the
     * PRE event cancelled.
     */
    public static boolean bind(@Nonnull ComponentAccessor<EntityStore> accessor,
                               @Nonnull Ref<EntityStore> ref,
                               @Nonnull BeastSpecies species,
                               @Nonnull BeastEvents.BindSource source) {
        PlayerRef playerRef = accessor.getComponent(ref, PlayerRef.getComponentType());
        BeastEvents.PreBeastBindEvent preEvent =
                new BeastEvents.PreBeastBindEvent(ref, playerRef, species, source);
        // A vetoed bind leaves the old bond and any summoned beast untouched.
        if (!BeastEvents.firePreBeastBind(preEvent)) {
            return false;
        }

        SpiritBeastComponent beast = getOrCreate(accessor, ref);
        dismiss(beast); // free any previously summoned beast before overwriting the bond
        beast.bind(species.getRoleId());
        // The post event fires only after the bond has actually changed.
        BeastEvents.fireBeastBind(new BeastEvents.BeastBindEvent(ref, playerRef, species, source));
        return true;
    }

    // ---- summon / dismiss ----

    /**
     * Summons the bound beast at {@code ownerRef}'s position via
     * {@link NPCPlugin#spawnNPC} and tags it with a {@link BeastOwnerComponent}.
     *
     * <p>The summon commits immediately when {@code accessor} is a Store;
     * from a CommandBuffer it is deferred, so {@code onSummoned} receives the
     * beast ref inside the callback. PRE can veto, in which case
     * {@code onSummoned} receives null.
     */
    public static void summon(@Nonnull ComponentAccessor<EntityStore> accessor,
                              @Nonnull Ref<EntityStore> ownerRef,
                              @Nonnull BeastSpecies species,
                              @Nonnull Consumer<Ref<EntityStore>> onSummoned) {
        PlayerRef playerRef = accessor.getComponent(ownerRef, PlayerRef.getComponentType());
        BeastEvents.PreBeastSummonEvent preEvent =
                new BeastEvents.PreBeastSummonEvent(ownerRef, playerRef, species);
        if (!BeastEvents.firePreBeastSummon(preEvent)) {
            // Callers must handle a null ref; a veto still invokes the callback.
            onSummoned.accept(null);
            return;
        }

        // Neither branch stores the new ref in SpiritBeastComponent; recording it is the
        // callback's job.
        if (accessor instanceof Store<EntityStore> store) {
            onSummoned.accept(summonOnStore(store, ownerRef, species));
        } else if (accessor instanceof CommandBuffer<EntityStore> commandBuffer) {
            // The spawn runs when the buffer executes, so nothing about the beast is known when
            // summon returns.
            commandBuffer.run(store -> onSummoned.accept(summonOnStore(store, ownerRef, species)));
        } else {
            // Any other accessor type spawns nothing and reports null.
            onSummoned.accept(null);
        }
    }

    @Nullable
    private static Ref<EntityStore> summonOnStore(@Nonnull Store<EntityStore> store,
                                                  @Nonnull Ref<EntityStore> ownerRef,
                                                  @Nonnull BeastSpecies species) {
        TransformComponent transform =
                store.getComponent(ownerRef, TransformComponent.getComponentType());
        // An owner without a transform gets no beast.
        if (transform == null) return null;
        Rotation3f rotation = new Rotation3f(transform.getRotation());
        // JOML's copy constructor gives the spawn its own vector, independent of the owner's
        // transform.
        org.joml.Vector3d spawnPosition =
                new org.joml.Vector3d(transform.getPosition());

        Pair<Ref<EntityStore>, INonPlayerCharacter> spawned =
                NPCPlugin.get().spawnNPC(store, species.getSummonRoleId(), null, spawnPosition, rotation);
        if (spawned == null) return null;

        // Tag the spawned beast with its owner.
        Ref<EntityStore> beastRef = spawned.first();
        // A failed or already invalid spawn returns null and is never tagged with an owner.
        if (beastRef == null || !beastRef.isValid()) {
            return null;
        }
        BeastOwnerComponent owner = new BeastOwnerComponent();
        owner.setOwnerRef(ownerRef);
        store.putComponent(beastRef, BeastOwnerComponent.getComponentType(), owner);
        return beastRef;
    }

    /** Despawns the player's beast entity, if one is summoned. */
    public static void dismiss(@Nullable SpiritBeastComponent beast) {
        if (beast == null) return;
        Ref<EntityStore> beastRef = beast.getBeastRef();
        // The ref is cleared before removal, so the component never keeps pointing at a removed
        // entity.
        beast.setBeastRef(null);
        despawn(beastRef);
    }

    /** Despawns a beast entity ref by handing the removal to its store. */
    public static void despawn(@Nullable Ref<EntityStore> beastRef) {
        // Null or invalid refs are ignored, so dismissing an unsummoned beast, or dismissing
        // twice, does nothing.
        if (beastRef != null && beastRef.isValid()) {
            // Removal goes through the beast's own store, whatever accessor the caller holds.
            beastRef.getStore().removeEntity(beastRef, RemoveReason.REMOVE);
        }
    }

    // ---- beast XP & level-up ----

    /** XP required to advance from current level to current+1 (exponential). */
    public static float getXpRequiredForNext(@Nonnull SpiritBeastComponent beast) {
        BeastConfig config = Cultivation.getBeastConfig().get();
        // For example, base 100 with growth 1.5 at level 2 needs 225 XP; at level 0 it needs
        // exactly the base.
        return (float) (config.getBeastBaseXpRequirement()
                * Math.pow(config.getBeastXpGrowthRate(), beast.getGlobalLevel()));
    }

    /**
     * True when the beast is at/past the hard cap pegged to the owner's
     * realm: its realm exceeds the owner's, or it sits at the owner's realm
     * peak. Only relevant when {@code beastRealmCappedByOwner}.
     */
    public static boolean isAtOwnerCap(@Nonnull SpiritBeastComponent beast,
                                       @Nullable CultivationComponent ownerCultivation) {
        BeastConfig config = Cultivation.getBeastConfig().get();
        // With the cap disabled or no owner cultivation, the beast is never capped.
        if (!config.isBeastRealmCappedByOwner() || ownerCultivation == null) {
            return false;
        }
        if (beast.getRealm().ordinal() > ownerCultivation.getRealm().ordinal()) {
            return true;
        }
        // At the same realm only PEAK caps, so a beast below peak can still climb to the owner's
        // peak.
        return beast.getRealm().ordinal() == ownerCultivation.getRealm().ordinal()
                && beast.getStage() == CultivationStage.PEAK;
    }

    /**
     * Adds beast XP, respecting the owner cap, levelling up while over the
     * threshold, and firing the beast events. Returns the number of levels
     * gained.
     */
    public static int addXp(@Nonnull ComponentAccessor<EntityStore> accessor,
                            @Nonnull Ref<EntityStore> ownerRef,
                            @Nonnull SpiritBeastComponent beast,
                            float amount,
                            @Nullable PlayerRef playerRef) {
        // No events fire for an unbound beast or a non-positive amount.
        if (!beast.hasBeast() || amount <= 0f) {
            return 0;
        }
        CultivationComponent ownerCultivation =
                accessor.getComponent(ownerRef, CultivationComponent.getComponentType());
        // XP offered while capped is discarded, not banked.
        if (isAtOwnerCap(beast, ownerCultivation)) {
            return 0;
        }

        BeastEvents.PreBeastXpGainEvent preEvent =
                new BeastEvents.PreBeastXpGainEvent(ownerRef, playerRef, beast, amount);
        if (!BeastEvents.firePreBeastXpGain(preEvent)) {
            return 0;
        }
        // Listeners may change the amount; the adjusted value is what is added and what the post
        // event reports.
        amount = preEvent.amount();
        if (amount <= 0f) {
            return 0;
        }
        beast.addXp(amount);

        // Level-up loop: spill excess XP into the next level, stopping at the cap.
        int levelsGained = 0;
        // The cap is rechecked each pass, so the beast stops exactly at the cap and keeps its
        // leftover XP.
        while (beast.getXp() >= getXpRequiredForNext(beast)
                && !isAtOwnerCap(beast, ownerCultivation)) {
            if (!BeastEvents.firePreBeastAdvance(
                    new BeastEvents.PreBeastAdvanceEvent(ownerRef, playerRef, beast.getRealm(), beast.getStage()))) {
                // A vetoed advance keeps the XP above threshold, so the next addXp tries again.
                break;
            }
            // Read before advance(), because the requirement depends on the level that advance()
            // raises. For example, level 2 needs 225; with 300 XP the beast keeps 75 after
            // advancing.
            float required = getXpRequiredForNext(beast);
            // False only at the last realm's peak; the XP is then kept.
            if (!advance(beast)) {
                break;
            }
            beast.setXp(beast.getXp() - required);
            levelsGained++;
            BeastEvents.fireBeastAdvance(
                    new BeastEvents.BeastAdvanceEvent(ownerRef, playerRef, beast.getRealm(), beast.getStage()));
        }

        // Fires even when no level was gained.
        BeastEvents.fireBeastXpGain(new BeastEvents.BeastXpGainEvent(ownerRef, playerRef, amount, levelsGained));

        // The message goes out only when a level was gained and the player ref is still valid.
        if (levelsGained > 0 && playerRef != null && playerRef.isValid()) {
            playerRef.sendMessage(Message.translation("server.cultivation.beast.playerMsg.advanced")
                    .param("beast", nameOf(beast))
                    .param("realm", Message.translation(beast.getRealm().getTranslationKey()))
                    .param("stage", Message.translation(beast.getStage().getTranslationKey())));
        }
        return levelsGained;
    }

    /** Steps the beast one cultivation level; rolls the realm when at Peak. */
    private static boolean advance(@Nonnull SpiritBeastComponent beast) {
        if (beast.getStage() != CultivationStage.PEAK) {
            // Stages advance by ordinal, with PEAK as the last stage.
            beast.setStage(CultivationStage.get(beast.getStage().ordinal() + 1));
            return true;
        }
        if (beast.getRealm().ordinal() + 1 >= CultivationRealm.values().length) {
            return false; // already at the ceiling
        }
        beast.setRealm(CultivationRealm.get(beast.getRealm().ordinal() + 1));
        // Rolling into a new realm restarts at EARLY.
        beast.setStage(CultivationStage.EARLY);
        return true;
    }

    // ---- combat bonuses ----

    /**
     * Applies the element-resonance multiplier (when the beast's element
     * matches the owner's chosen Dao) on top of the species power.
     */
    public static float getBonusMultiplier(@Nonnull ComponentAccessor<EntityStore> accessor,
                                           @Nonnull Ref<EntityStore> ownerRef,
                                           @Nonnull BeastSpecies species) {
        float multiplier = species.getPower();
        DaoElement chosen = getChosenDao(accessor, ownerRef);
        if (chosen != null && chosen == species.getElement()) {
            // For example, power 1.2 with resonance 1.5 gives 1.8.
            multiplier *= Cultivation.getBeastConfig().get().getElementResonanceMultiplier();
        }
        return multiplier;
    }

    /**
     * Guardian outgoing-damage % bonus for the player. 0 when no guardian is
     * summoned or the system is off.
     */
    public static float getGuardianDamagePercent(@Nonnull ComponentAccessor<EntityStore> accessor,
                                                 @Nonnull Ref<EntityStore> ownerRef) {
        SpiritBeastComponent beast = accessor.getComponent(ownerRef, SpiritBeastComponent.getComponentType());
        BeastSpecies species = getSpecies(beast);
        // A bonus applies only while the beast is summoned; being merely bound gives none.
        if (!isEnabled() || beast == null || species == null || !beast.isSummoned()) {
            return 0f;
        }
        if (species.getKind() != BeastKind.GUARDIAN) {
            return 0f;
        }
        BeastConfig config = Cultivation.getBeastConfig().get();
        // For example, base 5 + 0.5 per level × level 4 gives 7%, and × 1.8 gives 12.6%. The
        // result has no upper clamp.
        float percent = config.getGuardianDamagePercentBase()
                + config.getGuardianDamagePercentPerLevel() * beast.getGlobalLevel();
        return percent * getBonusMultiplier(accessor, ownerRef, species);
    }

    /**
     * Warden incoming-damage % mitigation for the player. 0 when no warden is
     * summoned or the system is off.
     */
    public static float getWardenReductionPercent(@Nonnull ComponentAccessor<EntityStore> accessor,
                                                  @Nonnull Ref<EntityStore> ownerRef) {
        SpiritBeastComponent beast = accessor.getComponent(ownerRef, SpiritBeastComponent.getComponentType());
        BeastSpecies species = getSpecies(beast);
        if (!isEnabled() || beast == null || species == null || !beast.isSummoned()) {
            return 0f;
        }
        if (species.getKind() != BeastKind.WARDEN) {
            return 0f;
        }
        BeastConfig config = Cultivation.getBeastConfig().get();
        float percent = config.getWardenReductionPercentBase()
                + config.getWardenReductionPercentPerLevel() * beast.getGlobalLevel();
        percent *= getBonusMultiplier(accessor, ownerRef, species);
        // The max is applied after the multiplier, so resonance cannot push mitigation past it.
        // There is no lower clamp.
        return Math.min(config.getWardenReductionPercentMax(), percent);
    }

    /**
     * Gatherer qi-absorption multiplier for the player. 1.0 (no bonus) when
     * no gatherer is summoned or the system is off.
     */
    public static float getGathererQiMultiplier(@Nonnull ComponentAccessor<EntityStore> accessor,
                                                @Nonnull Ref<EntityStore> ownerRef) {
        SpiritBeastComponent beast = accessor.getComponent(ownerRef, SpiritBeastComponent.getComponentType());
        BeastSpecies species = getSpecies(beast);
        if (!isEnabled() || beast == null || species == null || !beast.isSummoned()) {
            return 1f;
        }
        if (species.getKind() != BeastKind.GATHERER) {
            return 1f;
        }
        BeastConfig config = Cultivation.getBeastConfig().get();
        // The base is configured as a multiplier, so 1 is removed and only the bonus part gets
        // scaled. For example, base 1.2 + 0.05 × level 2 gives 0.3, and × 2 gives 1.6.
        float bonus = (config.getGathererQiMultiplierBase() - 1f)
                + config.getGathererQiMultiplierPerLevel() * beast.getGlobalLevel();
        return 1f + bonus * getBonusMultiplier(accessor, ownerRef, species);
    }

    // ---- helpers ----

    /** Display message of the bound species (raw id fallback when unknown). */
    @Nonnull
    public static Message nameOf(@Nonnull SpiritBeastComponent beast) {
        BeastSpecies species = getSpecies(beast);
        // An unknown species shows its raw role id.
        return species == null ? Message.raw(beast.getSpeciesRoleId()) : Message.translation(species.getTranslationKey());
    }
}

/*
 * Turns manual items into learned knowledge and hands out manual items as loot, as a static
 * utility with no state of its own beyond the manual config flag it reads. Reading goes through
 * read, which checks the flag and a cancellable pre-event, then picks either the technique path or
 * the skill-node path and maps its outcome onto ReadResult. Callers can pass any outcome other
 * than LEARNED to sendRefusal. Both drop methods roll a chance and ask ManualRegistry for an item
 * id. They then share award, which fires the loot pre-event, inserts the item and fires the loot
 * event.
 */
package plugin.siren.Utils.Manual;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackTransaction;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.ItemEvents;
import plugin.siren.API.TechniqueEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.Components.TechniqueComponent;
import plugin.siren.ECS.SkillTree.SkillNode;
import plugin.siren.ECS.SkillTree.SkillTreeRegistry;
import plugin.siren.ECS.Technique.Technique;
import plugin.siren.Utils.SkillTreeManager;
import plugin.siren.Utils.TechniqueManager;

/**
 * Applies cultivation manuals: learns whatever knowledge a manual carries (a
 * {@link plugin.siren.ECS.Technique.Technique} or a specific
 * {@link plugin.siren.ECS.SkillTree.SkillNode}), and rolls manual drops.
 *
 * <p>Reading and drops fire cancellable pre-events, and drops reuse the
 * {@link plugin.siren.API.ItemEvents} loot hooks.
 */
public final class ManualManager {

    private ManualManager() {
    }

    /** Outcome of {@link #read}. */
    public enum ReadResult {
        LEARNED,
        DISABLED,
        UNKNOWN,
        ALREADY_KNOWN,
        PREREQUISITE_MISSING
    }

    /**
     * Reads the flag from the manual config on every call, so each read and each drop roll sees
     * the current setting.
     */
    public static boolean isEnabled() {
        return Cultivation.getManualConfig().get().isManualsEnabled();
    }

    // ---- Manual item ----

    /**
     * Handles reading a manual. Fires {@link ItemEvents.PreManualReadEvent} first
     * (cancellable); then the technique, or else the skill node, is granted, and on
     * success {@link ItemEvents.ManualReadEvent} fires.
     *
     * @return how reading concluded; {@link ReadResult#UNKNOWN} covers unbound,
     *         unresolvable and cancelled reads. {@link #sendRefusal} tells the player
     *         about a non-{@link ReadResult#LEARNED} outcome.
     */
    @Nonnull
    public static ReadResult read(
            @Nonnull ComponentAccessor<EntityStore> store,
            @Nonnull Ref<EntityStore> entityRef,
            @Nonnull PlayerRef playerRef,
            @Nullable String techniqueId,
            @Nullable String skillNodeId
    ) {
        // The enabled check runs before the pre-event, so listeners never see reads while manuals
        // are off.
        if (!isEnabled()) {
            return ReadResult.DISABLED;
        }
        if (!ItemEvents.firePreManualRead(
                new ItemEvents.PreManualReadEvent(entityRef, playerRef, techniqueId, skillNodeId))) {
            return ReadResult.UNKNOWN;
        }

        ReadResult result;
        // A non-blank technique id wins: if both ids are set, the skill node id is ignored. Blank
        // strings count as absent, so techniqueId "  " with skillNodeId "n" takes the node path.
        if (techniqueId != null && !techniqueId.isBlank()) {
            result = learnTechnique(store, entityRef, playerRef, techniqueId);
        } else if (skillNodeId != null && !skillNodeId.isBlank()) {
            result = unlockNode(store, entityRef, playerRef, skillNodeId);
        } else {
            // With no usable id, no learning happens and no post-event fires.
            return ReadResult.UNKNOWN;
        }

        // The post-event carries both ids exactly as passed in, including the one that was not
        // used.
        if (result == ReadResult.LEARNED) {
            ItemEvents.fireManualRead(
                    new ItemEvents.ManualReadEvent(entityRef, playerRef, techniqueId, skillNodeId));
        }
        return result;
    }

    private static ReadResult learnTechnique(ComponentAccessor<EntityStore> store, Ref<EntityStore> entityRef,
                                             PlayerRef playerRef, String techniqueId) {
        Technique technique = Technique.fromId(techniqueId);
        if (technique == null) {
            return ReadResult.UNKNOWN;
        }
        TechniqueComponent component = TechniqueManager.getOrCreate(store, entityRef);
        // Checked before the pre-learn event so that listeners are not asked about a technique the
        // entity already has.
        if (component.hasLearned(technique.getId())) {
            return ReadResult.ALREADY_KNOWN;
        }
        if (!TechniqueEvents.firePreTechniqueLearn(
                new TechniqueEvents.PreTechniqueLearnEvent(entityRef, playerRef, technique.getId()))) {
            // Cancelled — treat as unusable.
            return ReadResult.UNKNOWN;
        }
        // A false result from learn is also reported as ALREADY_KNOWN, covering the case where the
        // technique became known after the earlier check.
        if (!component.learn(technique.getId())) {
            return ReadResult.ALREADY_KNOWN;
        }
        // The player is told before the learn event fires.
        playerRef.sendMessage(Message.translation("server.cultivation.manual.playerMsg.learnedTechnique")
                .param("technique", technique.toNameMessage()));
        TechniqueEvents.fireTechniqueLearn(
                new TechniqueEvents.TechniqueLearnEvent(entityRef, playerRef, technique.getId()));
        return ReadResult.LEARNED;
    }

    private static ReadResult unlockNode(ComponentAccessor<EntityStore> store, Ref<EntityStore> entityRef,
                                         PlayerRef playerRef, String skillNodeId) {
        SkillNode node = SkillTreeRegistry.get(skillNodeId);
        if (node == null) {
            return ReadResult.UNKNOWN;
        }
        // Unlike the technique path, this path does not create a missing component; an entity
        // without a skill tree gets UNKNOWN.
        SkillTreeComponent skillTree = store.getComponent(entityRef, SkillTreeComponent.getComponentType());
        if (skillTree == null) {
            return ReadResult.UNKNOWN;
        }
        // Grant outcomes other than the three handled ones fall through to UNKNOWN.
        return switch (SkillTreeManager.grantNode(store, entityRef, skillTree, node.id())) {
            case SUCCESS -> {
                playerRef.sendMessage(Message.translation("server.cultivation.manual.playerMsg.learnedSkill")
                        .param("node", nodeName(node)));
                yield ReadResult.LEARNED;
            }
            case ALREADY_UNLOCKED -> ReadResult.ALREADY_KNOWN;
            case PREREQUISITE_MISSING -> ReadResult.PREREQUISITE_MISSING;
            default -> ReadResult.UNKNOWN;
        };
    }

    /** Tells the player why reading did not teach anything. */
    public static void sendRefusal(@Nonnull PlayerRef playerRef, @Nonnull ReadResult result) {
        // Each failure outcome maps to its own translation key; LEARNED sends nothing.
        switch (result) {
            case DISABLED -> playerRef.sendMessage(
                    Message.translation("server.cultivation.manual.playerMsg.disabled"));
            case UNKNOWN -> playerRef.sendMessage(
                    Message.translation("server.cultivation.manual.playerMsg.unknown"));
            case ALREADY_KNOWN -> playerRef.sendMessage(
                    Message.translation("server.cultivation.manual.playerMsg.alreadyKnown"));
            case PREREQUISITE_MISSING -> playerRef.sendMessage(
                    Message.translation("server.cultivation.manual.playerMsg.prerequisiteMissing"));
            default -> { /* LEARNED needs no refusal message */ }
        }
    }

    // ---- Drops ----

    /**
     * Rolls the manual drop chance and, on success, grants one manual item rolled by
     * weight from the registry. Reuses the {@link ItemEvents} loot hooks.
     *
     * @return true if a manual was granted
     */
    public static boolean rollAndAward(
            @Nonnull ComponentAccessor<EntityStore> store,
            @Nonnull Ref<EntityStore> entityRef,
            @Nullable PlayerRef killerPlayerRef,
            float chance,
            @Nonnull String messageKey
    ) {
        // nextFloat returns a value in [0, 1) and the drop proceeds only when it is below chance.
        // With chance 0.25, a roll of 0.2 proceeds and a roll of 0.3 stops. Any chance of 1 or
        // more always passes. A chance of 0 or less returns before any random draw.
        if (!isEnabled() || chance <= 0F || ThreadLocalRandom.current().nextFloat() >= chance) {
            return false;
        }
        // A null or empty id from the registry is turned into false inside award.
        return award(store, entityRef, killerPlayerRef, ManualRegistry.rollDrop(), messageKey);
    }

    /**
     * Like {@link #rollAndAward}, but the manual is picked among those teaching one of
     * the given learned techniques or unlocked skill nodes. The item goes to
     * {@code killerRef}'s inventory.
     */
    public static boolean rollAndAwardFromKnowledge(
            @Nonnull ComponentAccessor<EntityStore> store,
            @Nonnull Ref<EntityStore> killerRef,
            @Nullable PlayerRef killerPlayerRef,
            float chance,
            @Nonnull Set<String> learnedTechniqueIds,
            @Nonnull Set<String> unlockedNodeIds,
            @Nonnull String messageKey
    ) {
        if (!isEnabled() || chance <= 0F || ThreadLocalRandom.current().nextFloat() >= chance) {
            return false;
        }
        // killerRef is used both as the inventory owner and as the entity ref on the loot events.
        return award(store, killerRef, killerPlayerRef,
                ManualRegistry.rollDropFromKnowledge(learnedTechniqueIds, unlockedNodeIds), messageKey);
    }

    /** Shared grant + {@link ItemEvents} + notification tail of both drop paths. */
    private static boolean award(
            ComponentAccessor<EntityStore> store, Ref<EntityStore> entityRef,
            @Nullable PlayerRef killerPlayerRef, @Nullable String itemId, String messageKey
    ) {
        // Returns before any event fires when there is nothing to grant.
        if (itemId == null || itemId.isEmpty()) {
            return false;
        }

        ItemEvents.PreLootDropEvent preEvent = new ItemEvents.PreLootDropEvent(entityRef,
                killerPlayerRef, ItemEvents.LootType.MANUAL, itemId);
        if (!ItemEvents.firePreLootDrop(preEvent)) {
            return false;
        }
        // The id is read back from the event after it fires, so the grant and the final event use
        // whatever id the event holds at that point.
        itemId = preEvent.itemId();

        // The hotbar is tried first; if the entity has no hotbar component, nothing is granted
        // even if storage exists.
        InventoryComponent.Hotbar hotbar = store.getComponent(entityRef, InventoryComponent.Hotbar.getComponentType());
        if (hotbar == null) {
            return false;
        }
        ItemStackTransaction transaction = hotbar.getInventory().addItemStack(new ItemStack(itemId, 1));
        // A non-null remainder means the hotbar did not take the single item. A fresh one-item
        // stack is then offered to storage, and if storage also leaves a remainder, the drop
        // reports failure and no loot event fires.
        if (transaction.getRemainder() != null) {
            InventoryComponent.Storage storage = store.getComponent(entityRef,
                    InventoryComponent.Storage.getComponentType());
            if (storage == null) {
                return false;
            }
            ItemStackTransaction storageTransaction = storage.getInventory().addItemStack(new ItemStack(itemId, 1));
            if (storageTransaction.getRemainder() != null) {
                return false;
            }
        }

        // The message is skipped when there is no killer player or its ref is no longer valid, but
        // the loot event below still fires with that ref.
        if (killerPlayerRef != null && killerPlayerRef.isValid()) {
            killerPlayerRef.sendMessage(Message.translation(messageKey));
        }
        // Fires only after the item has been placed in the hotbar or in storage.
        ItemEvents.fireLootDrop(new ItemEvents.LootDropEvent(
                entityRef, killerPlayerRef, ItemEvents.LootType.MANUAL, itemId));
        return true;
    }

    /** Display name of a skill node: its branch stat and tier. */
    private static Message nodeName(SkillNode node) {
        // The stat's own translation key is nested as a message parameter, and the tier is passed
        // as plain text, so tier 3 appears as "3".
        return Message.translation("server.cultivation.manual.nodeName")
                .param("stat", Message.translation(node.branch().getStat().getTranslationKey()))
                .param("tier", String.valueOf(node.tier()));
    }
}

package plugin.siren.Utils.LifeBound;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.API.CultivationEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.Utils.Config.LifeBoundConfig;
import plugin.siren.Utils.ItemDisplayComposer;
import plugin.siren.Utils.SkillTreeManager;

/**
 * Utility methods for reading/writing LifeBound metadata on items and computing the weapon/armor
 * bonuses. Every mutation re-writes the metadata on the stack, and {@link ItemDisplayComposer#refresh}
 * is invoked to keep the tooltip/name in sync.
 */
public class LifeBoundManager {

    /** Result record for finding which slot an entity's active held item is in. */
    public record HeldItemLocation(ItemContainer container, short slot, ItemStack stack) {
    }

    /**
     * Locates the entity's active held item, checking the tool inventory first (when a tool item
     * is in use), then the hotbar.
     *
     * @return the slot the active item is held in (so the caller can write back via setItemStackForSlot)
     */
    @Nullable
    public static HeldItemLocation locateHeldItem(@Nonnull ComponentAccessor<EntityStore> accessor,
                                                 @Nonnull Ref<EntityStore> ref) {
        // Tool item in use takes priority.
        InventoryComponent.Tool tool = accessor.getComponent(ref, InventoryComponent.Tool.getComponentType());
        if (tool != null && tool.isUsingToolsItem()) {
            ItemStack stack = tool.getActiveItem();
            if (stack != null && !stack.isEmpty()) {
                return new HeldItemLocation(tool.getInventory(), (short) tool.getActiveSlot(), stack);
            }
        }
        // Plain held hotbar item.
        InventoryComponent.Hotbar hotbar = accessor.getComponent(ref, InventoryComponent.Hotbar.getComponentType());
        if (hotbar != null) {
            ItemStack stack = hotbar.getActiveItem();
            if (stack != null && !stack.isEmpty()) {
                return new HeldItemLocation(hotbar.getInventory(), (short) hotbar.getActiveSlot(), stack);
            }
        }
        return null;
    }

    /** Returns the item's LifeBound metadata, or null if the stack is empty or has none. */
    @Nullable
    public static LifeBoundMetadata readMetadata(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        return stack.getFromMetadataOrNull(LifeBoundMetadata.KEYED_CODEC);
    }

    /** XP required to advance from {@code level} to {@code level + 1}, using the exponential curve. */
    public static float getXpRequiredForNext(int level, LifeBoundConfig config) {
        return (float) (config.getLifeBoundBaseXpRequirement() * Math.pow(config.getLifeBoundXpGrowthRate(), level - 1));
    }

    /** Binds an item as a fresh level-1 LifeBound owned by {@code newOwner}. */
    @Nonnull
    public static ItemStack bind(@Nonnull ItemStack stack, @Nonnull PlayerRef newOwner) {
        LifeBoundMetadata meta = new LifeBoundMetadata(newOwner.getUuid(), 0f, 1);
        return writeMetadata(stack, meta, newOwner.getUuid());
    }

    /**
     * Admin: sets this item's LifeBound level and the current bank XP. Level is clamped to
     * {@code [1, lifeBoundMaxLevel]}; if it lands at the max level the bank is zeroed
     * (awakened items accumulate no further xp). A {@code null} xp sets the bank to 0.
     *
     * @return the updated stack, or {@code null} when the item is not LifeBound-bound
     */
    @Nullable
    public static ItemStack adminSetLevel(@Nonnull ItemStack stack, int level, @Nullable Float xp,
                                         @Nonnull LifeBoundConfig config) {
        LifeBoundMetadata meta = readMetadata(stack);
        if (meta == null || meta.getOwner() == null) {
            return null;
        }
        int clampedLevel = Math.max(1, Math.min(level, config.getLifeBoundMaxLevel()));
        meta.setLevel(clampedLevel);
        if (clampedLevel >= config.getLifeBoundMaxLevel()) {
            meta.setXp(0f);
        } else {
            float bankedXp = xp != null ? xp : 0f;
            meta.setXp(Math.max(0f, bankedXp));
        }
        return writeMetadata(stack, meta, meta.getOwner());
    }

    /**
     * Enforces ownership at use time. If the stored owner is a different player and
     * {@link LifeBoundConfig#isLifeBoundResetOnTransfer()} is true, the item is reset to a
     * fresh level-1 LifeBound bound to {@code currentUser} and a reclaim message is sent.
     *
     * @return the (possibly re-owned) stack
     */
    @Nonnull
    public static ItemStack ensureOwnership(@Nonnull ItemStack stack, @Nonnull LifeBoundMetadata meta,
                                          @Nonnull PlayerRef currentUser, @Nonnull LifeBoundConfig config) {
        if (currentUser.getUuid().equals(meta.getOwner())) {
            return stack; // already ours
        }
        if (!config.isLifeBoundResetOnTransfer()) {
            return stack; // no reclaim, no progress
        }
        ItemStack rebound = bind(stack, currentUser);
        currentUser.sendMessage(Message.translation("server.cultivation.lifebound.playerMsg.reclaimed"));
        return rebound;
    }

    /**
     * Grants xp to a weapon the {@code attacker} just struck with. No-op if the item is not
     * LifeBound or not owned by the attacker (after ownership enforcement).
     */
    @Nonnull
    public static ItemStack grantWeaponHitXp(@Nonnull ItemStack stack, @Nonnull PlayerRef attacker,
                                           float damageDealt, @Nonnull LifeBoundConfig config) {
        LifeBoundMetadata meta = readMetadata(stack);
        if (meta == null) {
            return stack;
        }
        ItemStack current = ensureOwnership(stack, meta, attacker, config);
        LifeBoundMetadata currentMeta = (current == stack) ? meta : readMetadata(current);
        if (currentMeta == null || !attacker.getUuid().equals(currentMeta.getOwner())) {
            return current; // owned by someone else and reset-on-transfer is off
        }
        float xpGained = damageDealt * config.getLifeBoundWeaponXpPerDamageDealt();
        return applyXp(current, currentMeta, xpGained, config, attacker);
    }

    /**
     * Grants xp to a piece of armor the {@code wearer} just took a hit through. No-op if not
     * LifeBound or not owned by the wearer (after ownership enforcement).
     */
    @Nonnull
    public static ItemStack grantArmorHitXp(@Nonnull ItemStack stack, @Nonnull PlayerRef wearer,
                                          float damageTaken, @Nonnull LifeBoundConfig config) {
        LifeBoundMetadata meta = readMetadata(stack);
        if (meta == null) {
            return stack;
        }
        ItemStack current = ensureOwnership(stack, meta, wearer, config);
        LifeBoundMetadata currentMeta = (current == stack) ? meta : readMetadata(current);
        if (currentMeta == null || !wearer.getUuid().equals(currentMeta.getOwner())) {
            return current;
        }
        float xpGained = damageTaken * config.getLifeBoundArmorXpPerDamageTaken();
        return applyXp(current, currentMeta, xpGained, config, wearer);
    }

    /**
     * Damage multiplier from the attacker's held LifeBound weapon. Returns 1.0 when the held
     * item is unbound, unowned, or owned by someone else.
     */
    public static float getWeaponDamageMultiplier(@Nullable ItemStack heldItem, @Nonnull UUID userUuid,
                                                 @Nonnull LifeBoundConfig config) {
        LifeBoundMetadata meta = readMetadata(heldItem);
        if (meta == null || !userUuid.equals(meta.getOwner())) {
            return 1.0f;
        }
        return 1.0f + getWeaponDamagePercentBonus(meta.getLevel(), config) / 100f;
    }

    /**
     * Total damage-reduction percent from equipped armor. Sums per-piece contributions where
     * each piece contributes {@code (level / max) * armorReductionPercentAtMaxLevel} only when
     * the piece is owned by {@code userUuid}; total is capped at the configured max.
     */
    public static float getArmorDamageReductionPercent(@Nullable ItemContainer armorContainer, @Nonnull UUID userUuid,
                                                     @Nonnull LifeBoundConfig config) {
        if (armorContainer == null) {
            return 0f;
        }
        float total = 0f;
        for (short slot = 0; slot < armorContainer.getCapacity(); slot++) {
            LifeBoundMetadata meta = readMetadata(armorContainer.getItemStack(slot));
            if (meta == null || !userUuid.equals(meta.getOwner())) {
                continue;
            }
            total += getArmorReductionPercentForLevel(meta.getLevel(), config);
        }
        return Math.min(total, config.getLifeBoundArmorMaxDamageReductionPercent());
    }

    // --- Effect formulas ---

    public static float getWeaponDamagePercentBonus(int level, @Nonnull LifeBoundConfig config) {
        float bonus = Math.min(level * config.getLifeBoundWeaponDamagePercentPerLevel(),
                config.getLifeBoundWeaponMaxDamagePercent());
        if (isAwakenedLevel(level, config)) {
            bonus += config.getAwakenedBonusPercent();
        }
        return bonus;
    }

    /** Awakened = item at (or above) the configured max level. */
    public static boolean isAwakenedLevel(int level, @Nonnull LifeBoundConfig config) {
        return level >= config.getLifeBoundMaxLevel();
    }

    public static float getArmorReductionPercentForLevel(int level, @Nonnull LifeBoundConfig config) {
        float reduction = ((float) level / config.getLifeBoundMaxLevel())
                * config.getLifeBoundArmorReductionPercentAtMaxLevel();
        if (isAwakenedLevel(level, config)) {
            reduction += config.getAwakenedBonusPercent();
        }
        return reduction;
    }

    // --- Internal helpers ---

    /**
     * Adds {@code xpAmount} to the bank, runs the cancellable levelUp loop, fires the post-event,
     * and re-writes metadata + display name. Resets xp to 0 when the max level is reached.
     */
    @Nonnull
    private static ItemStack applyXp(@Nonnull ItemStack stack, @Nonnull LifeBoundMetadata meta,
                                   float xpAmount, @Nonnull LifeBoundConfig config,
                                   @Nonnull PlayerRef ownerRef) {
        if (xpAmount <= 0f || meta.getLevel() >= config.getLifeBoundMaxLevel()) {
            return stack;
        }
        // Scale the awarded xp by the player's skill-tree multiplier (skills that boost LifeBound
        // xp gain). Resolved off the player entity reference; falls back to the raw amount if no
        // SkillTreeComponent is present.
        Ref<EntityStore> ownerEntityRef = ownerRef.getReference();
        if (ownerEntityRef != null && ownerEntityRef.isValid()) {
            SkillTreeComponent skillTree = ownerEntityRef.getStore().getComponent(ownerEntityRef, SkillTreeComponent.getComponentType());
            if (skillTree != null) {
                xpAmount *= SkillTreeManager.getLifeBoundXpGainMultiplier(skillTree);
            }
        }
        meta.addXp(xpAmount);
        boolean leveledUp = false;
        while (meta.getLevel() < config.getLifeBoundMaxLevel()) {
            float required = getXpRequiredForNext(meta.getLevel(), config);
            if (meta.getXp() < required) {
                break;
            }
            // Cancellable pre-event: a cancelling listener vetoes this level step.
            CultivationEvents.PreLifeBoundLevelUpEvent preEvent = new CultivationEvents.PreLifeBoundLevelUpEvent(
                    ownerRef, stack, meta.getLevel(), meta.getLevel() + 1);
            if (!CultivationEvents.firePreLifeBoundLevelUp(preEvent)) {
                break;
            }
            meta.setXp(meta.getXp() - required);
            meta.setLevel(meta.getLevel() + 1);
            leveledUp = true;
        }
        if (meta.getLevel() >= config.getLifeBoundMaxLevel()) {
            meta.setXp(0f); // awakened items accumulate no further xp
        }

        ItemStack updated = writeMetadata(stack, meta, ownerRef.getUuid());
        if (leveledUp && ownerRef.isValid()) {
            // One message per hit even if multiple levels were granted.
            if (isAwakenedLevel(meta.getLevel(), config)) {
                ownerRef.sendMessage(Message.translation("server.cultivation.lifebound.playerMsg.awakened"));
            } else {
                ownerRef.sendMessage(Message.translation("server.cultivation.lifebound.playerMsg.levelUp")
                        .param("level", String.valueOf(meta.getLevel())));
            }
            // Post-event only for a completed level-up; PreLifeBoundLevelUpEvent is cancellable.
            CultivationEvents.LifeBoundLevelUpEvent levelUpEvent = new CultivationEvents.LifeBoundLevelUpEvent(
                    ownerRef, updated, meta.getLevel());
            CultivationEvents.fireLifeBoundLevelUp(levelUpEvent);
        }
        return updated;
    }

    @Nonnull
    private static ItemStack writeMetadata(@Nonnull ItemStack stack, @Nonnull LifeBoundMetadata meta,
                                         @Nonnull UUID ownerUuid) {
        ItemStack updated = stack.withMetadata(LifeBoundMetadata.KEY, LifeBoundMetadata.CODEC, meta);
        return ItemDisplayComposer.refresh(updated);
    }

    // --- Display composition ---

    /** Builds the level or awakened name suffix using i18n. */
    @Nonnull
    public static Message buildNameSuffix(@Nonnull LifeBoundMetadata meta) {
        LifeBoundConfig config = Cultivation.getLifeBoundConfig().get();
        if (isAwakenedLevel(meta.getLevel(), config)) {
            return Message.translation("server.cultivation.lifebound.nameSuffixAwakened");
        }
        return Message.translation("server.cultivation.lifebound.nameSuffix")
                .param("level", String.valueOf(meta.getLevel()));
    }

    /** Builds the tooltip description: level, xp progress, owner and the item's benefit. */
    @Nonnull
    public static Message buildDescription(@Nonnull ItemStack stack, @Nonnull LifeBoundMetadata meta) {
        LifeBoundConfig config = Cultivation.getLifeBoundConfig().get();
        PlayerRef owner = meta.getOwner() == null ? null : Universe.get().getPlayer(meta.getOwner());
        String ownerName = (owner != null && owner.isValid()) ? owner.getUsername() : "Unknown";

        Message benefit;
        boolean isArmor = stack.getItem().getArmor() != null;
        if (isArmor) {
            int percent = Math.round(getArmorReductionPercentForLevel(meta.getLevel(), config));
            benefit = Message.translation("server.cultivation.lifebound.benefit.armorReduction")
                    .param("percent", String.valueOf(percent));
        } else {
            int percent = Math.round(getWeaponDamagePercentBonus(meta.getLevel(), config));
            benefit = Message.translation("server.cultivation.lifebound.benefit.weaponDamage")
                    .param("percent", String.valueOf(percent));
        }

        Message description;
        if (meta.getLevel() >= config.getLifeBoundMaxLevel()) {
            description = Message.translation("server.cultivation.lifebound.description.maxLevel")
                    .param("level", String.valueOf(meta.getLevel()))
                    .param("owner", ownerName)
                    .param("benefit", benefit);
        } else {
            int required = (int) getXpRequiredForNext(meta.getLevel(), config);
            description = Message.translation("server.cultivation.lifebound.description")
                    .param("level", String.valueOf(meta.getLevel()))
                    .param("xp", String.valueOf((int) meta.getXp()))
                    .param("xpRequired", String.valueOf(required))
                    .param("owner", ownerName)
                    .param("benefit", benefit);
        }
        return description;
    }
}

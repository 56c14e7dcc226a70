package plugin.siren.Utils.Refinement;

import com.hypixel.hytale.server.core.inventory.ItemStack;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.Utils.Config.RefinementConfig;
import plugin.siren.Utils.ItemDisplayComposer;

/**
 * Stateless rules for equipment refinement: stamping an item with an element
 * and an enchant tier. Cost, duration, odds, damage bonus and demotion are all
 * read live from {@link RefinementConfig} on every call.
 */
public final class RefinementManager {

    private static final String[] TIER_NUMERALS =
            {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X",
                    "XI", "XII", "XIII", "XIV", "XV"};

    private RefinementManager() {
    }

    /** Master toggle from {@code RefinementConfig}. */
    public static boolean isEnabled() {
        return Cultivation.getRefinementConfig().get().isRefinementEnabled();
    }

    public static boolean isUnlocked(@Nonnull CultivationComponent cultivation) {
        CultivationRealm required =
                CultivationRealm.fromName(Cultivation.getRefinementConfig().get().getRefinementUnlockRealm());
        return required == null || cultivation.getRealm().ordinal() >= required.ordinal();
    }

    /**
     * The refinement carried by {@code stack}, or {@code null} for a null or
     * empty stack or one that carries no refinement.
     */
    @Nullable
    public static RefinementMetadata readMetadata(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        return stack.getFromMetadataOrNull(RefinementMetadata.KEYED_CODEC);
    }

    /** The enchant tier of {@code stack}; 0 means unrefined. */
    public static int getTier(@Nullable ItemStack stack) {
        RefinementMetadata meta = readMetadata(stack);
        if (meta == null || meta.getElement() == null) {
            return 0;
        }
        return Math.max(0, meta.getTier());
    }

    /** The refinement element of {@code stack}, or {@code null} if unrefined. */
    @Nullable
    public static DaoElement getElement(@Nullable ItemStack stack) {
        RefinementMetadata meta = readMetadata(stack);
        if (meta == null || meta.getTier() <= 0) {
            return null;
        }
        return meta.getElement();
    }

    /**
     * The tier a refinement attempt aims for: one above the item's current
     * tier when the desired element matches the item's stamped element, or
     * tier 1 otherwise (fresh refinement, or overwriting a different element).
     */
    public static int getTargetTier(@Nullable ItemStack stack, @Nonnull DaoElement element) {
        DaoElement current = getElement(stack);
        return current == element ? getTier(stack) + 1 : 1;
    }

    public static float getQiCost(int targetTier) {
        RefinementConfig refinementConfig = Cultivation.getRefinementConfig().get();
        return (float) (refinementConfig.getRefinementBaseQiCost()
                * Math.pow(refinementConfig.getRefinementQiCostTierMultiplier(), Math.max(0, targetTier - 1)));
    }

    public static float getDurationSeconds(int targetTier) {
        RefinementConfig refinementConfig = Cultivation.getRefinementConfig().get();
        return refinementConfig.getRefinementBaseDurationSeconds()
                + refinementConfig.getRefinementDurationSecondsPerTier() * Math.max(0, targetTier - 1);
    }

    /**
     * The success chance for the procedure that aims for {@code targetTier},
     * falling by a fixed amount per tier above 1 and clamped to
     * {@code [minChance, 1.0]}.
     */
    public static float getSuccessChance(int targetTier) {
        RefinementConfig refinementConfig = Cultivation.getRefinementConfig().get();
        float chance = refinementConfig.getRefinementBaseSuccessChance()
                - refinementConfig.getRefinementSuccessChanceLossPerTier() * Math.max(0, targetTier - 1);
        return Math.max(refinementConfig.getRefinementMinSuccessChance(), Math.min(1.0f, chance));
    }

    /**
     * The damage bonus a piece of tier {@code tier} grants: the configured
     * per-tier bonus times the tier, or 0 for unrefined items.
     */
    public static float getDamageBonusPercent(int tier) {
        if (tier <= 0) {
            return 0f;
        }
        return Cultivation.getRefinementConfig().get().getRefinementDamageBonusPercentPerTier() * tier;
    }

    /** Whether a failed procedure aiming for {@code targetTier} de-enchants the item. */
    public static boolean demotesOnFailure(int targetTier) {
        int from = Cultivation.getRefinementConfig().get().getRefinementDemoteOnFailFromTier();
        return from > 0 && targetTier >= from;
    }

    /** Roman numeral for {@code tier} (1-15); plain decimal beyond the named range. */
    @Nonnull
    public static String getTierNumeral(int tier) {
        if (tier < 1 || tier > TIER_NUMERALS.length) {
            return String.valueOf(tier);
        }
        return TIER_NUMERALS[tier - 1];
    }

    /**
     * Stamp a refinement onto {@code stack} at the given tier, replacing any
     * previous element and tier, then refresh its presentation.
     */
    @Nonnull
    public static ItemStack applySuccess(@Nonnull ItemStack stack, @Nonnull DaoElement element, int tier) {
        RefinementMetadata meta = new RefinementMetadata(element, Math.max(1, tier));
        return ItemDisplayComposer.refresh(stack.withMetadata(RefinementMetadata.KEY, RefinementMetadata.CODEC, meta));
    }

    /**
     * On failure past {@link RefinementConfig#getRefinementDemoteOnFailFromTier()}:
     * de-enchant the item one tier (or strip the stamp entirely at the bottom)
     * and refresh its presentation. Below that gate the stack is returned unchanged.
     */
    @Nonnull
    public static ItemStack applyFailure(@Nonnull ItemStack stack, int targetTier) {
        if (!demotesOnFailure(targetTier)) {
            return stack;
        }
        RefinementMetadata meta = readMetadata(stack);
        if (meta == null || meta.getElement() == null || meta.getTier() <= 0) {
            return stack;
        }
        int demoted = meta.getTier() - 1;
        if (demoted <= 0) {
            return ItemDisplayComposer.refresh(stack.withMetadata(RefinementMetadata.KEY, RefinementMetadata.CODEC, null));
        }
        meta.setTier(demoted);
        return ItemDisplayComposer.refresh(stack.withMetadata(RefinementMetadata.KEY, RefinementMetadata.CODEC, meta));
    }
}

/*
 * Gives each chunk a spirit vein whose tier, qi capacity and good or evil alignment are rolled
 * once from a Random seeded by the world seed and chunk index, so the same seed and index always
 * give the same vein. Later calls keep the vein's qi current: regenerate adds qi for the time
 * since the stored last-update timestamp, scaled by getRegenMultiplier for the vein's tier, and
 * drain takes qi out. The component's qi, max qi and timestamp are the state these methods share,
 * and regenerate counts from the timestamp set when the vein is initialized.
 */
package plugin.siren.Utils;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.Random;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.Chunk.SpiritVeinComponent;
import plugin.siren.Utils.Config.DaoConfig;
import plugin.siren.Utils.Config.SpiritVeinConfig;

/**
 * Helper for assigning and updating spirit vein components on chunks.
 */
public class SpiritVeinManager {

  /**
   * Ensure a chunk has a SpiritVeinComponent initialized with tier and qi.
   */
  public static SpiritVeinComponent getOrCreateVein(Store<ChunkStore> chunkDataStore,
      Ref<ChunkStore> chunkRef,
      long chunkIndex,
      long worldSeed) {
    SpiritVeinComponent vein = chunkDataStore.getComponent(chunkRef, SpiritVeinComponent.getComponentType());
    // A chunk with no vein gets an empty component attached first, so the initialization below has
    // somewhere to write.
    if (vein == null) {
      vein = new SpiritVeinComponent();
      chunkDataStore.putComponent(chunkRef, SpiritVeinComponent.getComponentType(), vein);
    }

    // A vein that is already initialized is returned untouched, so its rolled values are never
    // rerolled.
    if (vein.isInitialized()) {
      return vein;
    }

    SpiritVeinConfig config = Cultivation.getSpiritVeinConfig().get();
    // The chunk index is multiplied by a fixed constant and XORed with the seed, giving each chunk
    // its own repeatable stream. Three values are drawn in order (tier, qi, alignment), so
    // reordering or adding draws changes every existing chunk's outcome.
    Random random = new Random(worldSeed ^ (chunkIndex * 0x9E3779B97F4A7C15L));
    float roll = random.nextFloat();

    int tier;
    // The thresholds add up: with a dragon chance of 0.05 and a rich chance of 0.15, a roll of
    // 0.03 gives dragon, 0.12 gives rich (below 0.20), and 0.5 gives normal.
    if (roll < config.getSpiritVeinDragonChance()) {
      tier = SpiritVeinComponent.TIER_DRAGON;
    } else if (roll < config.getSpiritVeinDragonChance() + config.getSpiritVeinRichChance()) {
      tier = SpiritVeinComponent.TIER_RICH;
    } else {
      tier = SpiritVeinComponent.TIER_NORMAL;
    }

    float min;
    float max;
    switch (tier) {
      case SpiritVeinComponent.TIER_DRAGON:
        min = config.getSpiritVeinDragonMinQi();
        max = config.getSpiritVeinDragonMaxQi();
        break;
      case SpiritVeinComponent.TIER_RICH:
        min = config.getSpiritVeinRichMinQi();
        max = config.getSpiritVeinRichMaxQi();
        break;
      case SpiritVeinComponent.TIER_NORMAL:
      default:
        min = config.getSpiritVeinMinQi();
        max = config.getSpiritVeinMaxQi();
        break;
    }

    // Math.max means a max below min yields exactly min. With min 100, max 200 and a draw of 0.25,
    // qi is 125. Both max and current qi get this value, so a new vein starts full.
    float initialQi = min + random.nextFloat() * Math.max(0f, max - min);
    vein.setTier(tier);
    vein.setMaxQi(initialQi);
    vein.setQi(initialQi);
    vein.setLastUpdateMillis(System.currentTimeMillis());

    boolean evil = random.nextFloat() < Cultivation.getDaoConfig().get().getChunkEvilQiChance();
    vein.setAlignment(evil ? SpiritVeinComponent.ALIGNMENT_EVIL : SpiritVeinComponent.ALIGNMENT_GOOD);

    return vein;
  }

  /**
   * Regenerate spirit vein qi based on recent elapsed time and configured regen rate.
   */
  public static void regenerate(SpiritVeinComponent vein, long nowMillis) {
    long lastUpdate = vein.getLastUpdateMillis();
    long elapsedMillis = nowMillis - lastUpdate;
    // If no time has passed, or the clock went backwards, neither qi nor the timestamp changes.
    if (elapsedMillis <= 0) {
      return;
    }

    SpiritVeinConfig config = Cultivation.getSpiritVeinConfig().get();
    float elapsedSeconds = elapsedMillis / 1000.0f;
    float regenPerSecond = config.getSpiritVeinRegenPerSecond();
    float regenMultiplier = getRegenMultiplier(vein, config);
    // For example, 2500 ms gives 2.5 s; at 4 qi/s with a dragon multiplier of 2 that is 20 qi,
    // capped at the vein's max.
    float regen = elapsedSeconds * regenPerSecond * regenMultiplier;
    if (regen > 0) {
      float newQi = Math.min(vein.getMaxQi(), vein.getQi() + regen);
      vein.setQi(newQi);
    }

    // The timestamp advances even when regen was zero or less, so that interval is used up and
    // never counted twice.
    vein.setLastUpdateMillis(nowMillis);
  }

  /**
   * Removes at most the qi present and returns the amount actually taken: with 30 qi and a request
   * of 50, it returns 30 and leaves 0.
   */
  public static float drain(SpiritVeinComponent vein, float amount) {
    float current = vein.getQi();
    float drained = Math.min(current, amount);
    vein.setQi(current - drained);
    return drained;
  }

  /**
   * Normal tier and any unrecognized tier regenerate at the base rate, with no multiplier.
   */
  public static float getRegenMultiplier(SpiritVeinComponent vein, SpiritVeinConfig config) {
    switch (vein.getTier()) {
      case SpiritVeinComponent.TIER_DRAGON:
        return config.getSpiritVeinDragonRegenMultiplier();
      case SpiritVeinComponent.TIER_RICH:
        return config.getSpiritVeinRichRegenMultiplier();
      default:
        return 1.0f;
    }
  }
}

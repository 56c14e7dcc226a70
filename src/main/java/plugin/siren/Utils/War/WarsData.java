/*
 * Holds the saved sieges and war cooldowns as two arrays, which CODEC reads and writes under their
 * own keys.
 */
package plugin.siren.Utils.War;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

/**
 * Top-level sect-wars persistence wrapper. Active sieges and cooldowns are saved together here (see
 * {@link WarManager}).
 */
public class WarsData {

    /**
     * The codec builds an empty instance through the no-argument constructor, then fills each
     * array through its setter lambda; the "Sieges" and "Cooldowns" keys name the stored fields.
     */
    public static final BuilderCodec<WarsData> CODEC = BuilderCodec.builder(WarsData.class, WarsData::new)
            .append(new KeyedCodec<>("Sieges", ArrayCodec.ofBuilderCodec(Siege.CODEC, Siege[]::new)),
                    (d, v) -> d.Sieges = v, d -> d.Sieges).add()
            .append(new KeyedCodec<>("Cooldowns", ArrayCodec.ofBuilderCodec(WarCooldown.CODEC, WarCooldown[]::new)),
                    (d, v) -> d.Cooldowns = v, d -> d.Cooldowns).add()
            .build();

    /**
     * Both arrays start empty, so a new instance reports no sieges or cooldowns instead of null.
     */
    private Siege[] Sieges = new Siege[0];
    private WarCooldown[] Cooldowns = new WarCooldown[0];

    /**
     * Returns the stored array itself, not a copy.
     */
    public Siege[] getSieges() {
        return Sieges;
    }

    /**
     * Stores the given reference unchecked; null is kept as is.
     */
    public void setSieges(Siege[] sieges) {
        this.Sieges = sieges;
    }

    public WarCooldown[] getCooldowns() {
        return Cooldowns;
    }

    public void setCooldowns(WarCooldown[] cooldowns) {
        this.Cooldowns = cooldowns;
    }
}

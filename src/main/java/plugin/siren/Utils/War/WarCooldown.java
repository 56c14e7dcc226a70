package plugin.siren.Utils.War;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * A persisted war cooldown for one sect. The expiry is an absolute wall-clock value, used directly by
 * {@link WarManager}'s lookup map.
 */
public class WarCooldown {

    /**
     * The key strings name the stored fields, so renaming one changes the saved format that
     * existing cooldowns were written with.
     */
    public static final BuilderCodec<WarCooldown> CODEC = BuilderCodec.builder(WarCooldown.class, WarCooldown::new)
            .append(new KeyedCodec<>("SectName", Codec.STRING),
                    (c, v) -> c.sectName = v, c -> c.sectName).add()
            .append(new KeyedCodec<>("ExpiryMillis", Codec.LONG),
                    (c, v) -> c.expiryMillis = v, c -> c.expiryMillis).add()
            .build();

    private String sectName = "";
    private long expiryMillis;

    /** Codec-instantiation constructor; fields are populated by {@link #CODEC}. */
    public WarCooldown() {
    }

    /**
     * Package-private, so outside decoding only code in this package can create cooldowns.
     */
    WarCooldown(String sectName, long expiryMillis) {
        this.sectName = sectName;
        this.expiryMillis = expiryMillis;
    }

    public String getSectName() {
        return sectName;
    }

    public long getExpiryMillis() {
        return expiryMillis;
    }
}

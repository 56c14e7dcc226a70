/*
 * Holds the duel settings (master toggle, challenge expiry, wager cap, PvP override and duration
 * timeout) and their description text, with a codec that maps each one to a named key in the
 * serialized file. ifConfigUpdate performs no per-version value migrations. It only restores the
 * fixed name and description and raises an older version number, leaving every duel value as it
 * was loaded.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * Config for the duel system. ifConfigUpdate() mirrors
 * CultivationConfig's pattern.
 */
public class DuelConfig {

    /**
     * The " " spacer key always encodes a single space and decodes into Space. The description
     * entry comes last, after all the values it explains.
     */
    public static final BuilderCodec<DuelConfig> CODEC = BuilderCodec.builder(DuelConfig.class, DuelConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (config, value) -> config.ConfigName = value, config -> config.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (config, value) -> config.ConfigVersion = value, config -> config.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (config, value) -> config.Space = value, config -> " ").add()
            .append(new KeyedCodec<>("Duels-Enabled", Codec.BOOLEAN), (config, value) -> config.DuelsEnabled = value, config -> config.DuelsEnabled).add()
            .append(new KeyedCodec<>("Duel-Challenge-Expiry-Seconds", Codec.FLOAT), (config, value) -> config.DuelChallengeExpirySeconds = value, config -> config.DuelChallengeExpirySeconds).add()
            .append(new KeyedCodec<>("Duel-Max-Wager", Codec.INTEGER), (config, value) -> config.DuelMaxWager = value, config -> config.DuelMaxWager).add()
            .append(new KeyedCodec<>("Duel-Overrides-World-Pvp", Codec.BOOLEAN), (config, value) -> config.DuelOverridesWorldPvp = value, config -> config.DuelOverridesWorldPvp).add()
            .append(new KeyedCodec<>("Duel-Max-Duration-Seconds", Codec.FLOAT), (config, value) -> config.DuelMaxDurationSeconds = value, config -> config.DuelMaxDurationSeconds).add()
            .append(new KeyedCodec<>("Description-Duels", Codec.STRING), (config, value) -> config.DuelsDesc = value, config -> config.DuelsDesc).add()
            .build();

    // --- Top Config Info ---
    private String ConfigNameDefault = "Duel Config";
    /**
     * Replaced by the default in ifConfigUpdate whenever it differs other than by letter case.
     */
    private String ConfigName = ConfigNameDefault;

    /**
     * Raising this number alone makes ifConfigUpdate bump older files to it without touching any
     * duel value. For example, a version 1 file becomes version 3 with its wager cap and timeouts
     * kept.
     */
    private final int ConfigVersionDefault = 3;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean DuelsEnabled = true;
    /**
     * Stored and encoded as a float, so a fractional number of seconds survives a save and reload.
     */
    private float DuelChallengeExpirySeconds = 60.0f;
    // Hard cap on a single challenge's wager, in whole banked Qi.
    // 0 means uncapped.
    private int DuelMaxWager = 0;
    // When true, the two duelists can damage each other even on a world
    // whose IsPvpEnabled is false - only each other, only while the duel
    // is live. When false, the world's PvP rule is absolute and a duel
    // can only be decided by yielding.
    private boolean DuelOverridesWorldPvp = true;
    // A duel that is never decided is voided after this many seconds,
    // with no Qi changing hands either way. 0 disables the timeout.
    private float DuelMaxDurationSeconds = 600.0f;
    private String DuelsDescDefault = "Duels-Enabled is the master toggle for /cultivation duel. A challenge (with a banked-Qi wager, up to Duel-Max-Wager - 0 means uncapped) expires after Duel-Challenge-Expiry-Seconds if not accepted. When a duel is decided (the loser dies to the winner, or yields), the loser forfeits up to the wager in banked Qi and the winner gains the wager. With Duel-Overrides-World-Pvp, the two duelists can damage each other even on a world whose IsPvpEnabled is false - only each other, only while the duel is live, and never through spawn protection or invulnerability; turn it off to make the world's PvP rule absolute, in which case a duel can only be decided by /cultivation duel yield. A duel that is never decided is voided after Duel-Max-Duration-Seconds with no Qi changing hands (0 disables the timeout), and a duel whose participant logs out is voided the same way - otherwise both players would stay flagged as dueling forever and could never challenge anyone again.";
    /**
     * Reset to the default text whenever it differs other than by letter case, so the description
     * in the file is regenerated rather than kept.
     */
    private String DuelsDesc = DuelsDescDefault;

    private String Space = " ";

    /**
     * Returns true when the name, version or description was rewritten. Values such as
     * DuelsEnabled or DuelMaxWager are never compared or reset here.
     */
    public boolean ifConfigUpdate()
    {
        boolean configUpdated = false;

        if(!this.ConfigName.equalsIgnoreCase(this.ConfigNameDefault)) {
            configUpdated = true;
            this.ConfigName = this.ConfigNameDefault;
        }
        // A loaded version higher than 3 is kept unchanged.
        if(this.ConfigVersionDefault > this.ConfigVersion) {
            configUpdated = true;
            this.ConfigVersion = this.ConfigVersionDefault;
        }
        if(!this.DuelsDesc.equalsIgnoreCase(this.DuelsDescDefault)) {
            configUpdated = true;
            this.DuelsDesc = this.DuelsDescDefault;
        }

        return configUpdated;
    }

    public boolean isDuelsEnabled() { return DuelsEnabled; }

    public void setDuelsEnabled(boolean value) { this.DuelsEnabled = value; }

    public float getDuelChallengeExpirySeconds() { return DuelChallengeExpirySeconds; }

    public void setDuelChallengeExpirySeconds(float value) { this.DuelChallengeExpirySeconds = value; }

    /**
     * Returns the stored cap unchanged, including 0 for uncapped; neither this getter nor the
     * setter checks for negative values.
     */
    public int getDuelMaxWager() { return DuelMaxWager; }

    public void setDuelMaxWager(int value) { this.DuelMaxWager = value; }

    /**
     * Returns 0 unchanged when the timeout is disabled, and the setter accepts any float.
     */
    public float getDuelMaxDurationSeconds() { return DuelMaxDurationSeconds; }

    public void setDuelMaxDurationSeconds(float value) { this.DuelMaxDurationSeconds = value; }

    /**
     * Returns the raw toggle, with no reference to the world's own IsPvpEnabled setting.
     */
    public boolean isDuelOverridesWorldPvp() { return DuelOverridesWorldPvp; }

    public void setDuelOverridesWorldPvp(boolean value) { this.DuelOverridesWorldPvp = value; }
}

/*
 * Holds the sect-war (hall siege) settings as an object that the Hytale codec reads and writes,
 * with every key bound to a private field. The numeric fields fix the siege's timing. An attacker
 * must build up WarRequiredHoldSeconds of hold time within WarWindowSeconds, and hold time counts
 * only while no defender has been on the hall for WarDefenderGraceSeconds. After that comes a
 * cooldown given in hours. ifConfigUpdate resets only the name, version and description entries,
 * and getter and setter pairs expose every tunable value.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class WarConfig {

    /**
     * The timing keys use Codec.FLOAT and map onto the float fields. As in the other configs, the
     * " " key always encodes a single space, whatever Space holds.
     */
    public static final BuilderCodec<WarConfig> CODEC = BuilderCodec.builder(WarConfig.class, WarConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (o, v) -> o.ConfigName = v, o -> o.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (o, v) -> o.ConfigVersion = v, o -> o.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (o, v) -> o.Space = v, o -> " ").add()
            .append(new KeyedCodec<>("Wars-Enabled", Codec.BOOLEAN), (o, v) -> o.WarsEnabled = v, o -> o.WarsEnabled).add()
            .append(new KeyedCodec<>("War-Required-Hold-Seconds", Codec.FLOAT), (o, v) -> o.WarRequiredHoldSeconds = v, o -> o.WarRequiredHoldSeconds).add()
            .append(new KeyedCodec<>("War-Window-Seconds", Codec.FLOAT), (o, v) -> o.WarWindowSeconds = v, o -> o.WarWindowSeconds).add()
            .append(new KeyedCodec<>("War-Defender-Grace-Seconds", Codec.FLOAT), (o, v) -> o.WarDefenderGraceSeconds = v, o -> o.WarDefenderGraceSeconds).add()
            .append(new KeyedCodec<>("War-Cooldown-Hours", Codec.FLOAT), (o, v) -> o.WarCooldownHours = v, o -> o.WarCooldownHours).add()
            .append(new KeyedCodec<>("War-Requires-Defender-Online", Codec.BOOLEAN), (o, v) -> o.WarRequiresDefenderOnline = v, o -> o.WarRequiresDefenderOnline).add()
            .append(new KeyedCodec<>("Description-Wars", Codec.STRING), (o, s) -> o.WarsDesc = s, o -> o.WarsDesc).add()
            .build();

    private String ConfigNameDefault = "War Config";
    private String ConfigName = this.ConfigNameDefault;
    /**
     * A final default compared with greater-than can only raise a stored version: 0 becomes 1, and
     * 2 stays 2.
     */
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = this.ConfigVersionDefault;

    private boolean WarsEnabled = true;

    // Seconds of hold time an attacking sect must accrue on the hall chunk before the hall is captured.
    private float WarRequiredHoldSeconds = 120f;

    // Real-time window in which the hold time must be reached. On expiry the siege fails.
    private float WarWindowSeconds = 600f;

    // Hold time only accrues while no defender has been on the hall within this many seconds.
    private float WarDefenderGraceSeconds = 8f;

    // Real-time hours the encroached sect stays immune from any new siege after a war concludes either
    // way (captured or failed).
    private float WarCooldownHours = 24f;

    // Only besiege a sect that has at least one online member.
    private boolean WarRequiresDefenderOnline = true;

    /**
     * This long text is restored by ifConfigUpdate whenever the stored copy differs, ignoring
     * case.
     */
    private String WarsDescDefault = "Wars-Enabled is the master toggle. A sect leader declares a siege on a rival"
            + " sect that holds a claimed hall. The siege stays open for War-Window-Seconds; while an attacking-sect member"
            + " stands on the hall chunk and no defender has been there within War-Defender-Grace-Seconds, hold time accrues."
            + " Reaching War-Required-Hold-Seconds captures the hall (it transfers to the attacking sect); otherwise the"
            + " siege fails at the window's end. Either way the defender sect is immune again for War-Cooldown-Hours. With"
            + " War-Requires-Defender-Online, a sect with nobody online cannot be besieged. The defender's own"
            + " Warding/Trapping formations naturally hinder attackers.";
    private String WarsDesc = this.WarsDescDefault;

    private String Space = " ";

    /**
     * The siege toggle and the timing values are left alone, so only the name, version and
     * description can be reset here. Each check runs independently, and true means at least one of
     * them was rewritten.
     */
    public boolean ifConfigUpdate() {
        boolean updated = false;
        if (!this.ConfigName.equalsIgnoreCase(this.ConfigNameDefault)) {
            updated = true;
            this.ConfigName = this.ConfigNameDefault;
        }
        if (this.ConfigVersionDefault > this.ConfigVersion) {
            updated = true;
            this.ConfigVersion = this.ConfigVersionDefault;
        }
        if (!this.WarsDesc.equalsIgnoreCase(this.WarsDescDefault)) {
            updated = true;
            this.WarsDesc = this.WarsDescDefault;
        }
        return updated;
    }

    public boolean isWarsEnabled() { return this.WarsEnabled; }
    /**
     * The setter only assigns the field, with no range check. The new value is written out only if
     * this object is encoded through CODEC again.
     */
    public void setWarsEnabled(boolean warsEnabled) { this.WarsEnabled = warsEnabled; }

    /**
     * Returned in seconds, matching the War-Required-Hold-Seconds key.
     */
    public float getWarRequiredHoldSeconds() { return this.WarRequiredHoldSeconds; }
    public void setWarRequiredHoldSeconds(float warRequiredHoldSeconds) { this.WarRequiredHoldSeconds = warRequiredHoldSeconds; }

    public float getWarWindowSeconds() { return this.WarWindowSeconds; }
    /**
     * Accepts any float, so a window shorter than the required hold time can be set.
     */
    public void setWarWindowSeconds(float warWindowSeconds) { this.WarWindowSeconds = warWindowSeconds; }

    public float getWarDefenderGraceSeconds() { return this.WarDefenderGraceSeconds; }
    /**
     * Seconds since a defender was last on the hall before attacker hold time may accrue.
     */
    public void setWarDefenderGraceSeconds(float warDefenderGraceSeconds) { this.WarDefenderGraceSeconds = warDefenderGraceSeconds; }

    /**
     * Hours, not seconds, unlike the other timing getters.
     */
    public float getWarCooldownHours() { return this.WarCooldownHours; }
    public void setWarCooldownHours(float warCooldownHours) { this.WarCooldownHours = warCooldownHours; }

    /**
     * When true, a sect with no online member cannot be besieged.
     */
    public boolean isWarRequiresDefenderOnline() { return this.WarRequiresDefenderOnline; }
    public void setWarRequiresDefenderOnline(boolean warRequiresDefenderOnline) { this.WarRequiresDefenderOnline = warRequiresDefenderOnline; }
}

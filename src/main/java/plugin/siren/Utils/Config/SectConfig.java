package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * Configuration for the sect system - whether sects are enabled, how big they may grow, where a
 * hall may stand, and what a hall is worth.
 */
public class SectConfig {
    public static final BuilderCodec<SectConfig> CODEC = BuilderCodec.builder(SectConfig.class, SectConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING),
                    (config, value) -> config.ConfigName = value, config -> config.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER),
                    (config, value) -> config.ConfigVersion = value, config -> config.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING),
                    (config, value) -> config.Space = value, config -> " ").add()

            .append(new KeyedCodec<>("Sects-Enabled", Codec.BOOLEAN),
                    (config, value) -> config.SectsEnabled = value, config -> config.SectsEnabled).add()
            .append(new KeyedCodec<>("Description-Sects-Enabled", Codec.STRING),
                    (config, value) -> config.SectsEnabledDesc = value, config -> config.SectsEnabledDesc).add()
            .append(new KeyedCodec<>("Sect-Max-Members", Codec.INTEGER),
                    (config, value) -> config.SectMaxMembers = value, config -> config.SectMaxMembers).add()
            .append(new KeyedCodec<>("Sect-Hall-Min-Vein-Tier", Codec.INTEGER),
                    (config, value) -> config.SectHallMinVeinTier = value, config -> config.SectHallMinVeinTier).add()
            .append(new KeyedCodec<>("Description-Sect-Hall", Codec.STRING),
                    (config, value) -> config.SectHallDesc = value, config -> config.SectHallDesc).add()
            .append(new KeyedCodec<>("Sect-Qi-Bonus-Percent-Rich-Hall", Codec.FLOAT),
                    (config, value) -> config.SectQiBonusPercentRichHall = value,
                    config -> config.SectQiBonusPercentRichHall).add()
            .append(new KeyedCodec<>("Sect-Qi-Bonus-Percent-Dragon-Hall", Codec.FLOAT),
                    (config, value) -> config.SectQiBonusPercentDragonHall = value,
                    config -> config.SectQiBonusPercentDragonHall).add()
            .append(new KeyedCodec<>("Description-Sect-Qi-Bonus", Codec.STRING),
                    (config, value) -> config.SectQiBonusDesc = value, config -> config.SectQiBonusDesc).add()
            .append(new KeyedCodec<>("Sect-Invite-Expiry-Seconds", Codec.INTEGER),
                    (config, value) -> config.SectInviteExpirySeconds = value, config -> config.SectInviteExpirySeconds).add()
            .append(new KeyedCodec<>("Sect-Inscription-Enabled", Codec.BOOLEAN),
                    (config, value) -> config.SectInscriptionEnabled = value, config -> config.SectInscriptionEnabled).add()
            .append(new KeyedCodec<>("Description-Sect-Inscription", Codec.STRING),
                    (config, value) -> config.SectInscriptionDesc = value, config -> config.SectInscriptionDesc).add()
            .build();

    private String ConfigNameDefault = "Sect Config";
    private String ConfigName = ConfigNameDefault;
    private final int ConfigVersionDefault = 2;
    private int ConfigVersion = ConfigVersionDefault;

    // Master toggle for the whole sect system: when off, /sect commands refuse, the sect Qi bonus
    // stops applying, and the sect section leaves the rankings. Existing sect data stays on disk.
    private boolean SectsEnabled = true;
    private String SectsEnabledDescDefault = "Master toggle for the whole sect system. When false, "
            + "every /sect command refuses politely, the sect Qi bonus stops applying, and the sect "
            + "section disappears from the rankings - existing sect data is kept on disk untouched "
            + "for if you re-enable.";
    private String SectsEnabledDesc = SectsEnabledDescDefault;

    // Roster cap per sect, leader included.
    private int SectMaxMembers = 12;
    // Minimum Spirit Vein QUALITY tier the claiming chunk must roll for a hall to stand there
    // (1 = rich veins and above, 2 = dragon veins only).
    private int SectHallMinVeinTier = 1;
    private String SectHallDescDefault = "Sect-Max-Members caps each sect's roster (leader included). "
            + "Sect-Hall-Min-Vein-Tier is the minimum Spirit Vein quality the chunk must roll for "
            + "/sect claim to succeed there: 1 = rich veins and above, 2 = dragon veins only. One "
            + "hall per sect; claiming again moves the hall.";
    private String SectHallDesc = SectHallDescDefault;

    // Qi bonus per member while their sect holds a hall on a rich vein / dragon vein, server-wide.
    private float SectQiBonusPercentRichHall = 5.0f;
    private float SectQiBonusPercentDragonHall = 8.0f;
    private String SectQiBonusDescDefault = "While a sect holds a claimed hall, every member gains "
            + "this percent extra Qi from all sources, server-wide - the rich-hall value for a hall "
            + "on a rich vein, the dragon-hall value for one on a dragon vein. A sect with no hall "
            + "gets no bonus.";
    private String SectQiBonusDesc = SectQiBonusDescDefault;

    // Seconds an invitation stays open before it expires.
    private int SectInviteExpirySeconds = 300;

    // Technique inscription: a leader in their hall can consume a technique manual with
    // /sect inscribe to carve that art into the hall - every member then knows it (without spending
    // their own copy) for exactly as long as the sect holds the hall. Only ONE technique is
    // inscribed at a time; inscribing again replaces it. Only manuals that teach a TECHNIQUE work -
    // skill-tree manuals grant permanent nodes and cannot be lent out this way.
    private boolean SectInscriptionEnabled = true;
    private String SectInscriptionDescDefault = "When enabled, a sect leader standing in their hall "
            + "can consume a technique manual with /sect inscribe to carve that art into the hall. "
            + "Every member then knows the technique - without spending their own manual - for "
            + "exactly as long as the sect HOLDS that hall: lose it to a siege, unclaim it, or "
            + "disband, and the art is gone from every member at once. Only one technique can be "
            + "inscribed at a time (inscribing again replaces it), and only manuals that teach a "
            + "TECHNIQUE work - skill-tree manuals grant permanent stat nodes and cannot be lent out "
            + "this way.";
    private String SectInscriptionDesc = SectInscriptionDescDefault;

    private String Space = " ";

    public boolean ifConfigUpdate() {
        boolean configUpdated = false;
        if (!this.ConfigName.equalsIgnoreCase(this.ConfigNameDefault)) { configUpdated = true; this.ConfigName = this.ConfigNameDefault; }
        if (this.ConfigVersionDefault > this.ConfigVersion) { configUpdated = true; this.ConfigVersion = this.ConfigVersionDefault; }
        if (!this.SectsEnabledDesc.equalsIgnoreCase(this.SectsEnabledDescDefault)) { configUpdated = true; this.SectsEnabledDesc = this.SectsEnabledDescDefault; }
        if (!this.SectHallDesc.equalsIgnoreCase(this.SectHallDescDefault)) { configUpdated = true; this.SectHallDesc = this.SectHallDescDefault; }
        if (!this.SectQiBonusDesc.equalsIgnoreCase(this.SectQiBonusDescDefault)) { configUpdated = true; this.SectQiBonusDesc = this.SectQiBonusDescDefault; }
        if (!this.SectInscriptionDesc.equalsIgnoreCase(this.SectInscriptionDescDefault)) { configUpdated = true; this.SectInscriptionDesc = this.SectInscriptionDescDefault; }
        return configUpdated;
    }

    public boolean isSectsEnabled() { return this.SectsEnabled; }

    public int getSectMaxMembers() { return this.SectMaxMembers; }
    public void setSectMaxMembers(int value) { this.SectMaxMembers = value; }
    public int getSectHallMinVeinTier() { return this.SectHallMinVeinTier; }
    public void setSectHallMinVeinTier(int value) { this.SectHallMinVeinTier = value; }
    public float getSectQiBonusPercentRichHall() { return this.SectQiBonusPercentRichHall; }
    public void setSectQiBonusPercentRichHall(float value) { this.SectQiBonusPercentRichHall = value; }
    public float getSectQiBonusPercentDragonHall() { return this.SectQiBonusPercentDragonHall; }
    public void setSectQiBonusPercentDragonHall(float value) { this.SectQiBonusPercentDragonHall = value; }
    public int getSectInviteExpirySeconds() { return this.SectInviteExpirySeconds; }
    public void setSectInviteExpirySeconds(int value) { this.SectInviteExpirySeconds = value; }

    public boolean isSectInscriptionEnabled() { return this.SectInscriptionEnabled; }
    public void setSectInscriptionEnabled(boolean value) { this.SectInscriptionEnabled = value; }
}

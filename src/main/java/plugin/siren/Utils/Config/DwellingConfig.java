/*
 * Holds the dwelling, spring, upkeep and seclusion settings as plain fields with defaults, and
 * maps each one to a named key in CODEC so a stored config can be read into an instance and
 * written back. After decoding, ifConfigUpdate restores the name and the four description texts,
 * raises an older version number, and reports whether it changed anything. The getters pass raw
 * values to callers, with two exceptions: getSpringQiPerHour picks one of three rates by vein
 * tier, and getTributeHoursPerItem parses the tribute list on each call. Nothing here checks
 * ranges, so callers get whatever the stored config holds.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * <p>
 * Holds all of the dwelling settings: personal cave abodes, sect-hall springs,
 * their upkeep and seclusion.
 * </p>
 * <p>
 * A dwelling is bound to the chunk it was claimed on plus a square (Chebyshev)
 * radius. Its spring fills with Qi by the tier of the vein beneath it while
 * its upkeep is paid with tribute items.
 * </p>
 */
public class DwellingConfig {
    /**
     * Each append pairs a key with a setter for decoding and a getter for encoding. The key
     * strings are the stored names, so renaming one means values stored under the old name are no
     * longer read into that field. The entry keyed by a single space is read into Space, but it is
     * always written back as one space, whatever was read.
     */
    public static final BuilderCodec<DwellingConfig> CODEC = BuilderCodec.builder(DwellingConfig.class, DwellingConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (config, value) -> config.ConfigName = value, config -> config.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (config, value) -> config.ConfigVersion = value, config -> config.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (config, value) -> config.Space = value, config -> " ").add()

            // ---- General ----
            .append(new KeyedCodec<>("Dwellings-Enabled", Codec.BOOLEAN), (config, value) -> config.DwellingsEnabled = value, config -> config.DwellingsEnabled).add()
            .append(new KeyedCodec<>("Dwelling-Radius-Chunks", Codec.INTEGER), (config, value) -> config.DwellingRadiusChunks = value, config -> config.DwellingRadiusChunks).add()
            .append(new KeyedCodec<>("Meditation-Regen-Multiplier", Codec.FLOAT), (config, value) -> config.MeditationRegenMultiplier = value, config -> config.MeditationRegenMultiplier).add()
            .append(new KeyedCodec<>("Sect-Springs-Enabled", Codec.BOOLEAN), (config, value) -> config.SectSpringsEnabled = value, config -> config.SectSpringsEnabled).add()
            .append(new KeyedCodec<>("Sect-Meditation-Regen-Multiplier", Codec.FLOAT), (config, value) -> config.SectMeditationRegenMultiplier = value, config -> config.SectMeditationRegenMultiplier).add()
            .append(new KeyedCodec<>("Description-Dwellings", Codec.STRING), (config, value) -> config.DwellingsDesc = value, config -> config.DwellingsDesc).add()

            // ---- Spring ----
            .append(new KeyedCodec<>("Spring-Qi-Per-Hour-Common", Codec.FLOAT), (config, value) -> config.SpringQiPerHourCommon = value, config -> config.SpringQiPerHourCommon).add()
            .append(new KeyedCodec<>("Spring-Qi-Per-Hour-Rich", Codec.FLOAT), (config, value) -> config.SpringQiPerHourRich = value, config -> config.SpringQiPerHourRich).add()
            .append(new KeyedCodec<>("Spring-Qi-Per-Hour-Dragon", Codec.FLOAT), (config, value) -> config.SpringQiPerHourDragon = value, config -> config.SpringQiPerHourDragon).add()
            .append(new KeyedCodec<>("Spring-Pool-Cap-Base", Codec.FLOAT), (config, value) -> config.SpringPoolCapBase = value, config -> config.SpringPoolCapBase).add()
            .append(new KeyedCodec<>("Spring-Pool-Cap-Realm-Multiplier", Codec.FLOAT), (config, value) -> config.SpringPoolCapRealmMultiplier = value, config -> config.SpringPoolCapRealmMultiplier).add()
            .append(new KeyedCodec<>("Description-Spring", Codec.STRING), (config, value) -> config.SpringDesc = value, config -> config.SpringDesc).add()

            // ---- Upkeep ----
            .append(new KeyedCodec<>("Upkeep-Enabled", Codec.BOOLEAN), (config, value) -> config.UpkeepEnabled = value, config -> config.UpkeepEnabled).add()
            .append(new KeyedCodec<>("Upkeep-Tribute-Items", Codec.STRING), (config, value) -> config.UpkeepTributeItems = value, config -> config.UpkeepTributeItems).add()
            .append(new KeyedCodec<>("Upkeep-Max-Banked-Hours", Codec.FLOAT), (config, value) -> config.UpkeepMaxBankedHours = value, config -> config.UpkeepMaxBankedHours).add()
            .append(new KeyedCodec<>("Upkeep-Grace-Hours", Codec.FLOAT), (config, value) -> config.UpkeepGraceHours = value, config -> config.UpkeepGraceHours).add()
            .append(new KeyedCodec<>("Spirit-Stone-Tribulation-Drop-Chance", Codec.FLOAT), (config, value) -> config.SpiritStoneTribulationDropChance = value, config -> config.SpiritStoneTribulationDropChance).add()
            .append(new KeyedCodec<>("Description-Upkeep", Codec.STRING), (config, value) -> config.UpkeepDesc = value, config -> config.UpkeepDesc).add()

            // ---- Seclusion ----
            .append(new KeyedCodec<>("Seclusion-Enabled", Codec.BOOLEAN), (config, value) -> config.SeclusionEnabled = value, config -> config.SeclusionEnabled).add()
            .append(new KeyedCodec<>("Seclusion-Qi-Per-Hour", Codec.FLOAT), (config, value) -> config.SeclusionQiPerHour = value, config -> config.SeclusionQiPerHour).add()
            .append(new KeyedCodec<>("Seclusion-Max-Hours", Codec.FLOAT), (config, value) -> config.SeclusionMaxHours = value, config -> config.SeclusionMaxHours).add()
            .append(new KeyedCodec<>("Seclusion-Drains-Spring", Codec.BOOLEAN), (config, value) -> config.SeclusionDrainsSpring = value, config -> config.SeclusionDrainsSpring).add()
            .append(new KeyedCodec<>("Description-Seclusion", Codec.STRING), (config, value) -> config.SeclusionDesc = value, config -> config.SeclusionDesc).add()
            .build();

    /**
     * This is read only by ifConfigUpdate. Any stored ConfigName that differs from it, ignoring
     * case, is replaced by it on the next update check.
     */
    private String ConfigNameDefault = "Dwelling Config";
    private String ConfigName = ConfigNameDefault;

    /**
     * A stored version below this one is raised to it by ifConfigUpdate. A higher stored version
     * is kept as it is and does not count as a change.
     */
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    private boolean DwellingsEnabled = true;
    /**
     * This is a Chebyshev radius around the claimed chunk. A value of 1 covers a 3 by 3 block of
     * nine chunks, and 0 covers only the claimed chunk.
     */
    private int DwellingRadiusChunks = 1;
    /**
     * This multiplies Qi regen: 1.25 adds a quarter to the base rate, and 1.0 would add nothing.
     */
    private float MeditationRegenMultiplier = 1.25f;
    private boolean SectSpringsEnabled = true;
    private float SectMeditationRegenMultiplier = 1.1f;
    /**
     * This text is written out beside the settings for whoever edits the stored file. If the
     * stored copy differs from it, ifConfigUpdate puts this text back, so edits made to the
     * description in the file are replaced.
     */
    private String DwellingsDescDefault = "Dwellings-Enabled is the master toggle (it also gates seclusion). /cultivation abode claim binds your one personal cave abode to the chunk you stand in, with a square radius of Dwelling-Radius-Chunks; claiming again moves it. Meditating inside your own sustained abode multiplies Qi regen by Meditation-Regen-Multiplier. With Sect-Springs-Enabled a sect's hall holds a spring of its own, and members meditating there get Sect-Meditation-Regen-Multiplier. Outsiders cannot place formations inside a dwelling.";
    private String DwellingsDesc = DwellingsDescDefault;

    /**
     * getSpringQiPerHour chooses among these three rates. At the defaults each tier doubles the
     * one before it: 20, then 40, then 80 Qi per hour.
     */
    private float SpringQiPerHourCommon = 20.0f;
    private float SpringQiPerHourRich = 40.0f;
    private float SpringQiPerHourDragon = 80.0f;
    /**
     * The two factors are returned separately. The description below says the cap is the base
     * times the multiplier raised to the owner's realm. At the defaults, realm 0 caps at 200 and
     * realm 3 caps at 200 × 2^3 = 1600.
     */
    private float SpringPoolCapBase = 200.0f;
    private float SpringPoolCapRealmMultiplier = 2.0f;
    private String SpringDescDefault = "While sustained, a dwelling's spring fills with Spring-Qi-Per-Hour-Common, -Rich or -Dragon Qi per hour by the tier of the vein it was claimed on, up to Spring-Pool-Cap-Base x Spring-Pool-Cap-Realm-Multiplier^realm of its owner (realm 0 = Body Refinement). /cultivation abode collect empties the spring into your Qi.";
    private String SpringDesc = SpringDescDefault;

    private boolean UpkeepEnabled = true;
    /**
     * This holds comma-separated ItemId:hours pairs and is parsed on every getTributeHoursPerItem
     * call. At these defaults one Cultivation_DivineCore buys 48 hours, twice the 24 of a
     * Cultivation_SpiritStone.
     */
    private String UpkeepTributeItems = "Cultivation_SpiritStone:24,Cultivation_SpiritCore:6,Cultivation_ProfoundCore:18,Cultivation_DivineCore:48";
    /**
     * This caps banked upkeep. 168 hours is seven days, so at the stone rate of 24 hours, seven
     * stones fill the bank.
     */
    private float UpkeepMaxBankedHours = 168.0f;
    private float UpkeepGraceHours = 72.0f;
    /**
     * The description treats this as a probability from 0 to 1, but it is returned exactly as
     * stored, with no clamping.
     */
    private float SpiritStoneTribulationDropChance = 0.25f;
    private String UpkeepDescDefault = "With Upkeep-Enabled, a dwelling is sustained only while its upkeep is paid: /cultivation abode deposit offers the held stack as tribute, each item buying the hours given in Upkeep-Tribute-Items (comma-separated ItemId:hours pairs), banking at most Upkeep-Max-Banked-Hours. A lapsed dwelling stops filling and is released after Upkeep-Grace-Hours. Each weathered tribulation strike drops a Spirit Stone with Spirit-Stone-Tribulation-Drop-Chance (0-1).";
    private String UpkeepDesc = UpkeepDescDefault;

    private boolean SeclusionEnabled = true;
    /**
     * At the defaults, 60 Qi per hour over at most 12 hours caps one absence at 720 Qi. A 20-hour
     * absence still yields only 720.
     */
    private float SeclusionQiPerHour = 60.0f;
    private float SeclusionMaxHours = 12.0f;
    /**
     * When this is true, seclusion Qi comes out of the dwelling's spring, so the reward can fall
     * short of the amount the hours alone would give.
     */
    private boolean SeclusionDrainsSpring = true;
    private String SeclusionDescDefault = "With Seclusion-Enabled, logging out while meditating inside your own sustained dwelling enters seclusion: on your return (still inside it and still sustained) you gain Seclusion-Qi-Per-Hour Qi for each hour away, up to Seclusion-Max-Hours hours. If Seclusion-Drains-Spring is true the Qi is drawn from the dwelling's spring and may come up short.";
    private String SeclusionDesc = SeclusionDescDefault;

    private String Space = " ";

    /**
     * This brings a freshly decoded config into line with the class's fixed values and returns
     * true if anything changed. Each check runs on its own, so one call can reset several fields.
     * The tunable values are never touched.
     */
    public boolean ifConfigUpdate() {
        boolean configUpdated = false;
        if(!ConfigName.equalsIgnoreCase(ConfigNameDefault)) {
            configUpdated = true;
            ConfigName = ConfigNameDefault;
        }
        // Only an older version counts as an update. A stored 5 against a default of 1 is left
        // alone and reports no change.
        if(ConfigVersionDefault > ConfigVersion) {
            configUpdated = true;
            ConfigVersion = ConfigVersionDefault;
        }

        // The description checks ignore case, so a stored copy that differs only in letter case is
        // kept and does not mark the config as updated.
        if(!DwellingsDesc.equalsIgnoreCase(DwellingsDescDefault)) {
            configUpdated = true;
            DwellingsDesc = DwellingsDescDefault;
        }
        if(!SpringDesc.equalsIgnoreCase(SpringDescDefault)) {
            configUpdated = true;
            SpringDesc = SpringDescDefault;
        }
        if(!UpkeepDesc.equalsIgnoreCase(UpkeepDescDefault)) {
            configUpdated = true;
            UpkeepDesc = UpkeepDescDefault;
        }
        if(!SeclusionDesc.equalsIgnoreCase(SeclusionDescDefault)) {
            configUpdated = true;
            SeclusionDesc = SeclusionDescDefault;
        }
        return configUpdated;
    }

    // --- General -----------------------------------------------------------

    public boolean isDwellingsEnabled() { return DwellingsEnabled; }

    public int getDwellingRadiusChunks() { return DwellingRadiusChunks; }

    public float getMeditationRegenMultiplier() { return MeditationRegenMultiplier; }

    public boolean isSectSpringsEnabled() { return SectSpringsEnabled; }

    public float getSectMeditationRegenMultiplier() { return SectMeditationRegenMultiplier; }

    // --- Spring ------------------------------------------------------------

    /** Spring Qi gained per hour for a vein tier (0 common, 1 rich, 2 dragon). */
    public float getSpringQiPerHour(int veinTier) {
        // Tiers 2 and 1 are matched explicitly. Every other value, including 0, negatives and 3 or
        // more, falls to the common rate, so an unknown tier 7 yields 20 at the defaults.
        return switch (veinTier) {
            case 2 -> SpringQiPerHourDragon;
            case 1 -> SpringQiPerHourRich;
            default -> SpringQiPerHourCommon;
        };
    }

    public float getSpringPoolCapBase() { return SpringPoolCapBase; }

    public float getSpringPoolCapRealmMultiplier() { return SpringPoolCapRealmMultiplier; }

    // --- Upkeep ------------------------------------------------------------

    public boolean isUpkeepEnabled() { return UpkeepEnabled; }

    /**
     * Upkeep hours one {@code itemId} buys, from Upkeep-Tribute-Items, or -1 when it
     * is not a tribute item.
     */
    public float getTributeHoursPerItem(String itemId) {
        // Pairs are scanned in order and the method returns on the first id match, so a duplicated
        // id uses its first hours value. Splitting on the last colon keeps an id that contains
        // colons whole: "a:b:5" matches id "a:b" with 5 hours.
        for (String pair : UpkeepTributeItems.split(",")) {
            int split = pair.lastIndexOf(':');
            // The check split > 0 skips pairs with no colon (index -1) and pairs with nothing
            // before the colon. Only the stored id is trimmed before the case-insensitive compare,
            // so " cultivation_spiritcore :6" still matches "Cultivation_SpiritCore" and yields
            // 6.0. A null itemId matches nothing, so the call returns -1.
            if (split > 0 && pair.substring(0, split).trim().equalsIgnoreCase(itemId)) {
                try {
                    // The hours text is trimmed before parsing, so "Cultivation_SpiritStone: 24"
                    // reads as 24.0.
                    return Float.parseFloat(pair.substring(split + 1).trim());
                } catch (NumberFormatException e) {
                    // A matched id whose hours cannot be parsed returns -1 at once, without trying
                    // later pairs. The result looks the same as an unknown item.
                    return -1f;
                }
            }
        }
        // This is reached when no pair names the item. An empty list also lands here: splitting an
        // empty string gives one empty pair, which fails split > 0.
        return -1f;
    }

    public float getUpkeepMaxBankedHours() { return UpkeepMaxBankedHours; }

    public float getUpkeepGraceHours() { return UpkeepGraceHours; }

    public float getSpiritStoneTribulationDropChance() { return SpiritStoneTribulationDropChance; }

    // --- Seclusion ---------------------------------------------------------

    public boolean isSeclusionEnabled() { return SeclusionEnabled; }

    public float getSeclusionQiPerHour() { return SeclusionQiPerHour; }

    public float getSeclusionMaxHours() { return SeclusionMaxHours; }

    public boolean isSeclusionDrainsSpring() { return SeclusionDrainsSpring; }
}

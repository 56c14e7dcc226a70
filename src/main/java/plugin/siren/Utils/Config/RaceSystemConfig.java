/*
 * Holds the cross-race settings and their codec, which writes a name, a version, a spacer line,
 * the admin realm-gate switch and that switch's help text. After decoding, ifConfigUpdate compares
 * the loaded bookkeeping fields against defaults held in the class, rewrites any that differ in
 * place, and reports whether anything changed. That check never resets the switch itself, so the
 * value set in the file survives.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

// Global settings that span every race (as opposed to per-race config values like an individual race's own UnlockRealm/bonus
// fields, which live in RaceConfig). Currently just the on/off switch for whether an admin can override a player's race regardless
// of realm.
public class RaceSystemConfig {
    public static final BuilderCodec<RaceSystemConfig> CODEC = BuilderCodec.builder(RaceSystemConfig.class, RaceSystemConfig::new)
            .append(new KeyedCodec<>("ConfigName", Codec.STRING), (config, value) -> config.ConfigName = value, config -> config.ConfigName).add()
            .append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER), (config, value) -> config.ConfigVersion = value, config -> config.ConfigVersion).add()
            .append(new KeyedCodec<>(" ", Codec.STRING), (config, value) -> config.Space = value, config -> " ").add()
            .append(new KeyedCodec<>("Race-Admin-Bypasses-Realm-Gate", Codec.BOOLEAN), (config, value) -> config.RaceAdminBypassesRealmGate = value, config -> config.RaceAdminBypassesRealmGate).add()
            .append(new KeyedCodec<>("Description-Race-Admin-Bypasses-Realm-Gate", Codec.STRING), (config, value) -> config.AdminBypassDesc = value, config -> config.AdminBypassDesc).add()
            .build();

    /**
     * The defaults are instance fields that act as reference values, and decoding never overwrites
     * them because the codec has no keys for them.
     */
    private String ConfigNameDefault = "Race System Config";
    private String ConfigName = ConfigNameDefault;
    private final int ConfigVersionDefault = 1;
    private int ConfigVersion = ConfigVersionDefault;

    // When true (the default), the admin race override ignores each race's own UnlockRealm gate.
    private boolean RaceAdminBypassesRealmGate = true;
    private String AdminBypassDescDefault = "If true, the admin setrace command/UI action can force any online player's race regardless of whether they've reached that race's own configured unlock realm (see Unlock-Realm in each race's own config file). If false, the admin override is refused for players below that realm (they'd need to progress there first).";
    private String AdminBypassDesc = AdminBypassDescDefault;

    private String Space = " ";

    /**
     * Resets the name and help text whenever they differ ignoring case, but raises the version
     * only when the stored one is lower: version 0 becomes 1 and returns true, while version 5
     * stays 5. A name written as "race system config" counts as equal and is left alone. A true
     * result means the in-memory values no longer match what was read.
     */
    public boolean ifConfigUpdate() {
        boolean configUpdated = false;

        if (!ConfigName.equalsIgnoreCase(ConfigNameDefault)) {
            configUpdated = true;
            ConfigName = ConfigNameDefault;
        }
        if (ConfigVersionDefault > ConfigVersion) {
            configUpdated = true;
            ConfigVersion = ConfigVersionDefault;
        }
        if (!AdminBypassDesc.equalsIgnoreCase(AdminBypassDescDefault)) {
            configUpdated = true;
            AdminBypassDesc = AdminBypassDescDefault;
        }

        return configUpdated;
    }

    public boolean isRaceAdminBypassesRealmGate() {
        return this.RaceAdminBypassesRealmGate;
    }

    public void setRaceAdminBypassesRealmGate(boolean value) {
        this.RaceAdminBypassesRealmGate = value;
    }
}

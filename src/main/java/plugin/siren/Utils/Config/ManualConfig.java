package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

/**
 * Tunables for cultivation manuals - lootable books that either teach a
 * technique or unlock a skill-tree node, dropped from tribulation strikes,
 * demonic cultivators and player kills.
 */
public class ManualConfig {

	public static final BuilderCodec<ManualConfig> CODEC =

	BuilderCodec.builder(ManualConfig.class, ManualConfig::new)
		.append(new KeyedCodec<>("ConfigName", Codec.STRING),
			(c, v) -> c.ConfigName = v, c -> c.ConfigName).add()
		.append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER),
			(c, v) -> c.ConfigVersion = v, c -> c.ConfigVersion).add()

		.append(new KeyedCodec<>(" ", Codec.STRING),
			(c, v) -> c.Space = v, c -> " ").add()

		.append(new KeyedCodec<>("Manuals-Enabled", Codec.BOOLEAN),
			(c, v) -> c.ManualsEnabled = v, c -> c.ManualsEnabled).add()

		.append(new KeyedCodec<>("Manual-Consumed-On-Use", Codec.BOOLEAN),
			(c, v) -> c.ManualConsumedOnUse = v, c -> c.ManualConsumedOnUse).add()

		.append(new KeyedCodec<>("Manual-Tribulation-Drop-Chance", Codec.FLOAT),
			(c, v) -> c.ManualTribulationDropChance = v, c -> c.ManualTribulationDropChance).add()

		.append(new KeyedCodec<>("Manual-Demonic-Cultivator-Drop-Chance", Codec.FLOAT),
			(c, v) -> c.ManualDemonicCultivatorDropChance = v, c -> c.ManualDemonicCultivatorDropChance).add()

		.append(new KeyedCodec<>("Manual-Demonic-Cultivator-Npc-Roles", Codec.STRING),
			(c, v) -> c.ManualDemonicCultivatorNpcRoles = v, c -> c.ManualDemonicCultivatorNpcRoles).add()

		.append(new KeyedCodec<>("Manual-Player-Kill-Drop-Chance", Codec.FLOAT),
			(c, v) -> c.ManualPlayerKillDropChance = v, c -> c.ManualPlayerKillDropChance).add()

		.append(new KeyedCodec<>("Manuals",
			ArrayCodec.ofBuilderCodec(ManualEntry.CODEC, ManualEntry[]::new)),
			(c, v) -> c.Manuals = v, c -> c.Manuals).add()
		.append(new KeyedCodec<>("Description-Manuals", Codec.STRING),
			(c, v) -> c.ManualsDesc = v, c -> c.ManualsDesc).add().build();


	private String ConfigNameDefault = "Manual Config";
	private String ConfigName = ConfigNameDefault;

	private final int ConfigVersionDefault = 1;
	private int ConfigVersion = ConfigVersionDefault;

	private boolean ManualsEnabled = true;

	// Whether reading a manual consumes it.
	private boolean ManualConsumedOnUse = true;

	// Chance (0-1), rolled per survived tribulation strike.
	private float ManualTribulationDropChance = 0.04f;

	// Chance (0-1) per slain demonic cultivator, i.e. an NPC whose role id is
	// listed in ManualDemonicCultivatorNpcRoles.
	private float ManualDemonicCultivatorDropChance = 0.12f;
	private String ManualDemonicCultivatorNpcRoles = "";

	// Chance (0-1) per player slain (0.02 = 2%).
	private float ManualPlayerKillDropChance = 0.02f;

	// Drop pool; the dropped manual is picked by Weight, and a Weight of 0 never
	// drops on its own.
	private ManualEntry[] Manuals = new ManualEntry[] {
		new ManualEntry("Cultivation_Manual_IronSinew", "", "VITALITY_1", 1.0f),
		new ManualEntry("Cultivation_Manual_HiddenEdge", "", "MIGHT_1", 1.0f),
		new ManualEntry("Cultivation_Manual_ClearSpring", "", "INSIGHT_1", 1.0f),
		new ManualEntry("Cultivation_Manual_UnmovingMountain", "", "WARDING_1", 0.6f),
		new ManualEntry("Cultivation_Manual_WindchaserStride", "", "SWIFTNESS_1", 0.6f),
	};
	private String ManualsDescDefault =
		"Cultivation manuals are lootable books that permanently teach something: a manual with a TechniqueId teaches that technique (only meaningful for a technique whose rule sets Requires-Manual true - none of the nine built-ins do by default), and a manual with a SkillNodeId unlocks that skill-tree node for free, still honoring the node's prerequisites but ignoring its point cost. Reading one consumes it when Manual-Consumed-On-Use is true; reading one you have already learned refuses and consumes nothing either way. Manuals drop from three places: surviving a tribulation strike (Manual-Tribulation-Drop-Chance, rolled per strike endured), slaying a demonic cultivator (Manual-Demonic-Cultivator-Drop-Chance, for any NPC whose role id is listed in Manual-Demonic-Cultivator-Npc-Roles), and slaying another player (Manual-Player-Kill-Drop-Chance - a deliberately tiny chance to shake loose one manual for an art the victim themselves knew). Which manual drops is picked from the Manuals table by Weight; a Weight of 0 means it never drops on its own.";
	private String ManualsDesc = ManualsDescDefault;

	private String Space = " ";

	/** Resets the config name and description to their defaults and raises an
	 *  older config version; returns true if anything changed. */
	public boolean ifConfigUpdate()
	{
		boolean configUpdated = false;

		if (!this.ConfigName.equalsIgnoreCase(this.ConfigNameDefault)) {
			configUpdated = true;
			this.ConfigName = this.ConfigNameDefault;
		}
		if (this.ConfigVersionDefault > this.ConfigVersion) {
			configUpdated = true;
			this.ConfigVersion = this.ConfigVersionDefault;
		}
		if (!this.ManualsDesc.equalsIgnoreCase(this.ManualsDescDefault)) {
			configUpdated = true;
			this.ManualsDesc = this.ManualsDescDefault;
		}

		return configUpdated;
	}

	public boolean isManualsEnabled() { return this.ManualsEnabled; }
	public void setManualsEnabled(boolean v) { this.ManualsEnabled = v; }

	public boolean isManualConsumedOnUse() { return this.ManualConsumedOnUse; }
	public void setManualConsumedOnUse(boolean v) { this.ManualConsumedOnUse = v; }

	public float getManualTribulationDropChance() { return this.ManualTribulationDropChance; }

	public float getManualDemonicCultivatorDropChance() { return this.ManualDemonicCultivatorDropChance; }

	/** Role ids whose NPCs roll the demonic-cultivator drop. Never null. */
	public String getManualDemonicCultivatorNpcRoles() {
		return this.ManualDemonicCultivatorNpcRoles == null ? "" : this.ManualDemonicCultivatorNpcRoles;
	}

	public float getManualPlayerKillDropChance() { return this.ManualPlayerKillDropChance; }

	/** The manual drop pool, picked from by Weight. Never null. */
	public ManualEntry[] getManuals() { return this.Manuals == null ? new ManualEntry[0] : this.Manuals; }
}

/*
 * Holds the tunable settings for items that level up with their owner: XP cost and growth, maximum
 * level, XP earned per point of damage, damage bonus and reduction limits, rebinding on transfer,
 * and the awakened bonus and proc chance. CODEC maps each field to a named key, using the lambda
 * setters when a file is read and the getters when it is written, so explanatory text is saved
 * next to the values it describes. After loading, ifConfigUpdate restores the name and description
 * texts to their built-in defaults and raises an older version number, reporting whether any field
 * changed.
 */
package plugin.siren.Utils.Config;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class LifeBoundConfig {

	/**
	 * Each append pairs a key and a value codec with a setter used on decode and a getter used on
	 * encode. The four keys made of one to four spaces are padding entries: decoding stores their
	 * text in Space, while encoding always writes a single space, so they only separate groups in
	 * the written file. Each uses a different number of spaces so no two entries share a key.
	 */
	public static final BuilderCodec<LifeBoundConfig> CODEC =

	BuilderCodec.builder(LifeBoundConfig.class, LifeBoundConfig::new)
		.append(new KeyedCodec<>("ConfigName", Codec.STRING),
			(c, v) -> c.ConfigName = v, c -> c.ConfigName).add()
		.append(new KeyedCodec<>("ConfigVersion", Codec.INTEGER),
			(c, v) -> c.ConfigVersion = v, c -> c.ConfigVersion).add()

		.append(new KeyedCodec<>(" ", Codec.STRING),
			(c, v) -> c.Space = v, c -> " ").add()

		.append(new KeyedCodec<>("LifeBound-Base-Xp-Requirement", Codec.FLOAT),
			(c, v) -> c.LifeBoundBaseXpRequirement = v, c -> c.LifeBoundBaseXpRequirement).add()
		.append(new KeyedCodec<>("LifeBound-Xp-Growth-Rate", Codec.FLOAT),
			(c, v) -> c.LifeBoundXpGrowthRate = v, c -> c.LifeBoundXpGrowthRate).add()
		.append(new KeyedCodec<>("LifeBound-Max-Level", Codec.INTEGER),
			(c, v) -> c.LifeBoundMaxLevel = v, c -> c.LifeBoundMaxLevel).add()
		.append(new KeyedCodec<>("Description-LifeBound-Max-Level", Codec.STRING),
			(c, v) -> c.MaxLevelDesc = v, c -> c.MaxLevelDesc).add()

		.append(new KeyedCodec<>("  ", Codec.STRING),
			(c, v) -> c.Space = v, c -> " ").add()

		.append(new KeyedCodec<>("LifeBound-Weapon-Xp-Per-Damage-Dealt", Codec.FLOAT),
			(c, v) -> c.LifeBoundWeaponXpPerDamageDealt = v, c -> c.LifeBoundWeaponXpPerDamageDealt).add()
		.append(new KeyedCodec<>("LifeBound-Armor-Xp-Per-Damage-Taken", Codec.FLOAT),
			(c, v) -> c.LifeBoundArmorXpPerDamageTaken = v, c -> c.LifeBoundArmorXpPerDamageTaken).add()
		.append(new KeyedCodec<>("Description-LifeBound-Xp-Per-Damage", Codec.STRING),
			(c, v) -> c.XpPerDamageDesc = v, c -> c.XpPerDamageDesc).add()

		.append(new KeyedCodec<>("   ", Codec.STRING),
			(c, v) -> c.Space = v, c -> " ").add()

		.append(new KeyedCodec<>("LifeBound-Weapon-Damage-Percent-Per-Level", Codec.FLOAT),
			(c, v) -> c.LifeBoundWeaponDamagePercentPerLevel = v, c -> c.LifeBoundWeaponDamagePercentPerLevel).add()
		.append(new KeyedCodec<>("LifeBound-Weapon-Max-Damage-Percent", Codec.FLOAT),
			(c, v) -> c.LifeBoundWeaponMaxDamagePercent = v, c -> c.LifeBoundWeaponMaxDamagePercent).add()
		.append(new KeyedCodec<>("Description-LifeBound-Weapon-Max-Damage-Percent", Codec.STRING),
			(c, v) -> c.WeaponMaxDamageDesc = v, c -> c.WeaponMaxDamageDesc).add()

		.append(new KeyedCodec<>("LifeBound-Armor-Reduction-Percent-At-Max-Level", Codec.FLOAT),
			(c, v) -> c.LifeBoundArmorReductionPercentAtMaxLevel = v, c -> c.LifeBoundArmorReductionPercentAtMaxLevel).add()
		.append(new KeyedCodec<>("Description-LifeBound-Armor-Reduction-Percent-At-Max-Level", Codec.STRING),
			(c, v) -> c.ArmorReductionAtMaxLevelDesc = v, c -> c.ArmorReductionAtMaxLevelDesc).add()

		.append(new KeyedCodec<>("LifeBound-Armor-Max-Damage-Reduction-Percent", Codec.FLOAT),
			(c, v) -> c.LifeBoundArmorMaxDamageReductionPercent = v, c -> c.LifeBoundArmorMaxDamageReductionPercent).add()
		.append(new KeyedCodec<>("Description-LifeBound-Armor-Max-Damage-Reduction-Percent", Codec.STRING),
			(c, v) -> c.ArmorMaxReductionDesc = v, c -> c.ArmorMaxReductionDesc).add()

		.append(new KeyedCodec<>("    ", Codec.STRING),
			(c, v) -> c.Space = v, c -> " ").add()

		.append(new KeyedCodec<>("LifeBound-Reset-On-Transfer", Codec.BOOLEAN),
			(c, v) -> c.LifeBoundResetOnTransfer = v, c -> c.LifeBoundResetOnTransfer).add()
		.append(new KeyedCodec<>("Description-LifeBound-Reset-On-Transfer", Codec.STRING),
			(c, v) -> c.ResetOnTransferDesc = v, c -> c.ResetOnTransferDesc).add()

		.append(new KeyedCodec<>("Awakened-Bonus-Percent", Codec.FLOAT),
			(c, v) -> c.AwakenedBonusPercent = v, c -> c.AwakenedBonusPercent).add()
		.append(new KeyedCodec<>("Awakened-Proc-Chance", Codec.FLOAT),
			(c, v) -> c.AwakenedProcChance = v, c -> c.AwakenedProcChance).add()
		.append(new KeyedCodec<>("Description-Awakened", Codec.STRING),
			(c, v) -> c.AwakenedDesc = v, c -> c.AwakenedDesc).add().build();


	/**
	 * Not registered in CODEC, so a file cannot change it; ifConfigUpdate compares the loaded name
	 * against it.
	 */
	private String ConfigNameDefault = "Life-Bound Treasure Config";
	private String ConfigName = ConfigNameDefault;

	/**
	 * Current schema version. ifConfigUpdate raises a loaded version below 3 to 3 but leaves a
	 * higher one as it is.
	 */
	private final int ConfigVersionDefault = 3;
	private int ConfigVersion = ConfigVersionDefault;

	/**
	 * Numeric settings keep these initializer values until a file supplies them, and
	 * ifConfigUpdate never resets them, so values tuned in the file survive an update.
	 */
	private float LifeBoundBaseXpRequirement = 75.0f;

	private float LifeBoundXpGrowthRate = 1.07f;

	/**
	 * The text in the next field, which is written beside this value, says a piece stops gaining
	 * XP once it reaches this level.
	 */
	private int LifeBoundMaxLevel = 100;
	private String MaxLevelDescDefault = "The highest level a single Life-Bound weapon or armor piece can reach - once hit, it stops gaining XP entirely rather than banking it uselessly.";
	private String MaxLevelDesc = MaxLevelDescDefault;

	private float LifeBoundWeaponXpPerDamageDealt = 0.15f;

	private float LifeBoundArmorXpPerDamageTaken = 0.10f;
	/**
	 * Worked example from this text: a 20-damage hit at the weapon rate 0.15 gives 20 × 0.15 = 3
	 * XP, and taking the same hit at the armor rate 0.10 gives 2 XP.
	 */
	private String XpPerDamageDescDefault = "Both values are a multiplier against the FINAL damage dealt/taken on a hit (after weapon bonus + armor reduction are already applied) - a 20-damage hit dealt with 0.15 grants 3 XP. Weapon XP fires on every hit that lands; armor XP only fires if the wearer survives the hit.";
	private String XpPerDamageDesc = XpPerDamageDescDefault;

	private float LifeBoundWeaponDamagePercentPerLevel = 1.0f;

	/**
	 * A percentage, so the default 100.0 means a bonus of up to double, not a factor of 100.
	 */
	private float LifeBoundWeaponMaxDamagePercent = 100.0f;
	private String WeaponMaxDamageDescDefault = "Hard cap on the damage bonus percent a single Life-Bound weapon can grant, regardless of how high its level-based bonus would otherwise reach - a fully-leveled weapon at Life-Bound-Max-Level is capped to this value.";
	private String WeaponMaxDamageDesc = WeaponMaxDamageDescDefault;

	/**
	 * The text in the next field describes linear scaling from 0 at level 1 to this value at the
	 * maximum level, which with the default of 55 puts a level-50 piece near 27.5.
	 */
	private float LifeBoundArmorReductionPercentAtMaxLevel = 55.0f;
	private String ArmorReductionAtMaxLevelDescDefault = "The damage reduction percent a single Life-Bound armor piece grants once it hits Life-Bound-Max-Level - it scales up linearly from 0% at level 1 to this value at max level, so a level-50 piece grants half of this amount.";
	private String ArmorReductionAtMaxLevelDesc = ArmorReductionAtMaxLevelDescDefault;

	/**
	 * This limit applies to the combined reduction of all worn pieces. With the defaults, one
	 * maxed piece (55) stays under it, but two maxed pieces (110) are held at 60.
	 */
	private float LifeBoundArmorMaxDamageReductionPercent = 60.0f;
	private String ArmorMaxReductionDescDefault = "Hard cap on the COMBINED damage reduction from every worn Life-Bound armor piece, regardless of how high their levels add up - prevents a fully-leveled set from approaching damage immunity.";
	private String ArmorMaxReductionDesc = ArmorMaxReductionDescDefault;

	private boolean LifeBoundResetOnTransfer = true;
	private String ResetOnTransferDescDefault = "If true, a Life-Bound item that ends up with a different player (traded, dropped and picked up, etc.) silently rebinds to them at level 1 / 0 XP the next time they land a hit with it. If false, it stays permanently bound to its original owner and does nothing for anyone else.";
	private String ResetOnTransferDesc = ResetOnTransferDescDefault;

	// ---- Awakened ----
	// Extra damage (weapons) / damage reduction (armor), in %, layered on top of
	// the normal max-level benefit.
	private float AwakenedBonusPercent = 10.0f;

	// Chance (0-1) a landed weapon hit procs a spirit-energy particle burst once
	// the item is Awakened. 0.25 = 25% of hits.
	private float AwakenedProcChance = 0.25f;

	private String AwakenedDescDefault = "When a Life-Bound Treasure reaches LifeBound-Max-Level it awakens: Awakened-Bonus-Percent extra damage % (weapons) or damage reduction % (armor) on top of the normal max-level benefit (applied after the usual caps), and each landed weapon hit has Awakened-Proc-Chance (0-1) to flare with a spirit-energy particle burst.";
	private String AwakenedDesc = AwakenedDescDefault;

	/**
	 * Receives whatever the padding keys hold when a file is read. Encoding does not read this
	 * field, because those keys always write a literal single space.
	 */
	private String Space = " ";

	/**
	 * Resets the config name and every description string to its default and
	 * raises an older config version to the current one.
	 *
	 * @return true if anything changed
	 */
	public boolean ifConfigUpdate()
	{
		// Each check below sets this flag independently and none returns early, so every outdated
		// field is corrected in a single call.
		boolean configUpdated = false;

		// equalsIgnoreCase treats a name that differs only in letter case as unchanged, so that
		// edit is kept and not reported.
		if (!this.ConfigName.equalsIgnoreCase(this.ConfigNameDefault)) {
			configUpdated = true;
			this.ConfigName = this.ConfigNameDefault;
		}
		// Same rule as the name check: the description is replaced only when its text differs
		// beyond letter case.
		if (!this.AwakenedDesc.equalsIgnoreCase(this.AwakenedDescDefault)) {
			configUpdated = true;
			this.AwakenedDesc = this.AwakenedDescDefault;
		}

		// This check only moves the version up, so a file that already carries a newer number
		// keeps it and does not count as a change.
		if (this.ConfigVersionDefault > this.ConfigVersion) {
			configUpdated = true;
			this.ConfigVersion = this.ConfigVersionDefault;
		}

		// The remaining checks restore the texts written beside the numeric keys, so edits a user
		// makes to them in the file are undone on the next call.
		if (!this.MaxLevelDesc.equalsIgnoreCase(this.MaxLevelDescDefault)) {
			configUpdated = true;
			this.MaxLevelDesc = this.MaxLevelDescDefault;
		}
		if (!this.XpPerDamageDesc.equalsIgnoreCase(this.XpPerDamageDescDefault)) {
			configUpdated = true;
			this.XpPerDamageDesc = this.XpPerDamageDescDefault;
		}
		// This text describes the cap on the weapon damage bonus percent. It is only reset here
		// and is never read elsewhere in this class.
		if (!this.WeaponMaxDamageDesc.equalsIgnoreCase(this.WeaponMaxDamageDescDefault)) {
			configUpdated = true;
			this.WeaponMaxDamageDesc = this.WeaponMaxDamageDescDefault;
		}
		if (!this.ArmorReductionAtMaxLevelDesc.equalsIgnoreCase(this.ArmorReductionAtMaxLevelDescDefault)) {
			configUpdated = true;
			this.ArmorReductionAtMaxLevelDesc = this.ArmorReductionAtMaxLevelDescDefault;
		}
		// This text concerns the combined armor reduction cap, not the per-piece value at maximum
		// level handled in the previous check.
		if (!this.ArmorMaxReductionDesc.equalsIgnoreCase(this.ArmorMaxReductionDescDefault)) {
			configUpdated = true;
			this.ArmorMaxReductionDesc = this.ArmorMaxReductionDescDefault;
		}
		if (!this.ResetOnTransferDesc.equalsIgnoreCase(this.ResetOnTransferDescDefault)) {
			configUpdated = true;
			this.ResetOnTransferDesc = this.ResetOnTransferDescDefault;
		}

		// A false result means the loaded object already matched every default text and the
		// current version.
		return configUpdated;
	}

	// ---- Getters / setters ----

	public float getLifeBoundBaseXpRequirement() { return this.LifeBoundBaseXpRequirement; }
	/**
	 * Setters store the value exactly as given, without range checks, so a negative XP requirement
	 * or a zero maximum level is kept as is. The change reaches the file only when this object is
	 * encoded again.
	 */
	public void setLifeBoundBaseXpRequirement(float v) { this.LifeBoundBaseXpRequirement = v; }

	public float getLifeBoundXpGrowthRate() { return this.LifeBoundXpGrowthRate; }
	/**
	 * The growth rate is a plain multiplier value, and nothing in this class limits it to values
	 * above or below 1.
	 */
	public void setLifeBoundXpGrowthRate(float v) { this.LifeBoundXpGrowthRate = v; }

	public int getLifeBoundMaxLevel() { return this.LifeBoundMaxLevel; }
	/**
	 * Changing the maximum level does not update the level-based texts that mention it; they are
	 * restored only by ifConfigUpdate.
	 */
	public void setLifeBoundMaxLevel(int v) { this.LifeBoundMaxLevel = v; }

	public float getLifeBoundWeaponXpPerDamageDealt() { return this.LifeBoundWeaponXpPerDamageDealt; }
	public void setLifeBoundWeaponXpPerDamageDealt(float v) { this.LifeBoundWeaponXpPerDamageDealt = v; }

	public float getLifeBoundArmorXpPerDamageTaken() { return this.LifeBoundArmorXpPerDamageTaken; }
	public void setLifeBoundArmorXpPerDamageTaken(float v) { this.LifeBoundArmorXpPerDamageTaken = v; }

	public float getLifeBoundWeaponDamagePercentPerLevel() { return this.LifeBoundWeaponDamagePercentPerLevel; }
	public void setLifeBoundWeaponDamagePercentPerLevel(float v) { this.LifeBoundWeaponDamagePercentPerLevel = v; }

	public float getLifeBoundWeaponMaxDamagePercent() { return this.LifeBoundWeaponMaxDamagePercent; }
	/**
	 * The cap and the per-level rate are stored independently, so the cap can be set below
	 * anything the per-level rate would reach.
	 */
	public void setLifeBoundWeaponMaxDamagePercent(float v) { this.LifeBoundWeaponMaxDamagePercent = v; }

	public float getLifeBoundArmorReductionPercentAtMaxLevel() { return this.LifeBoundArmorReductionPercentAtMaxLevel; }
	public void setLifeBoundArmorReductionPercentAtMaxLevel(float v) { this.LifeBoundArmorReductionPercentAtMaxLevel = v; }

	public float getLifeBoundArmorMaxDamageReductionPercent() { return this.LifeBoundArmorMaxDamageReductionPercent; }
	/**
	 * Nothing here keeps this combined cap at or above the per-piece value set through
	 * setLifeBoundArmorReductionPercentAtMaxLevel.
	 */
	public void setLifeBoundArmorMaxDamageReductionPercent(float v) { this.LifeBoundArmorMaxDamageReductionPercent = v; }

	public float getAwakenedBonusPercent() { return this.AwakenedBonusPercent; }
	public void setAwakenedBonusPercent(float v) { this.AwakenedBonusPercent = v; }

	/**
	 * Its description calls this a chance from 0 to 1, but the setter does not clamp it, so 25 is
	 * stored as 25 and not as 0.25.
	 */
	public float getAwakenedProcChance() { return this.AwakenedProcChance; }
	public void setAwakenedProcChance(float v) { this.AwakenedProcChance = v; }

	/**
	 * Boolean getter named with "is", unlike the float getters. The codec reads the field
	 * directly, so this name does not affect the file key.
	 */
	public boolean isLifeBoundResetOnTransfer() { return this.LifeBoundResetOnTransfer; }
	public void setLifeBoundResetOnTransfer(boolean v) { this.LifeBoundResetOnTransfer = v; }
}

/*
 * An administrator page with two tabs, built as one interactive custom UI. The config tab lists
 * numeric settings from nine config sections, keeps the admin's edits in memory and writes them to
 * the config objects only when Save is pressed. The players tab picks an online player, or the
 * admin, and changes that player's realm, stage, race, Qi or skill points, or resets their
 * cultivation. build() sends the whole page once with both tabs present. handleDataEvent() checks
 * the decoded AdminEventData to see which kind of event arrived, then updates local state and
 * sends back only the parts that changed. Player changes run later on the target's world, using
 * inputs copied at the moment of the click.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.NameMatching;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.DropdownEntryInfo;
import com.hypixel.hytale.server.core.ui.LocalizableString;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.Races.PlayerRace;
import plugin.siren.ECS.Realms.CultivationRealm;
import plugin.siren.ECS.Realms.CultivationStage;
import plugin.siren.Utils.Config.AlchemyConfig;
import plugin.siren.Utils.Config.BreakthroughConfig;
import plugin.siren.Utils.Config.CultivationConfig;
import plugin.siren.Utils.Config.DaoConfig;
import plugin.siren.Utils.Config.LifeBoundConfig;
import plugin.siren.Utils.Config.RaceSystemConfig;
import plugin.siren.Utils.Config.SectConfig;
import plugin.siren.Utils.Config.SkillTreeConfig;
import plugin.siren.Utils.Config.SpiritCoreConfig;
import plugin.siren.Utils.Config.SpiritVeinConfig;
import plugin.siren.Utils.CultivationManager;
import plugin.siren.Utils.LenientDoubleCodec;
import plugin.siren.Utils.RaceManager;

/**
 * AdminEventData is the decoded payload type for every client event on this page, and the same
 * type also collects unsaved config edits. Each instance is built for one viewing PlayerRef. The
 * selected tab, the selected section and every pending input below therefore belong to that one
 * viewer and are not shared with other admins.
 */
public class CultivationAdminUIPage extends InteractiveCustomUIPage<CultivationAdminUIPage.AdminEventData> {

    /**
     * The root document holds the tab buttons and a #TabContent container. The two tab documents
     * are appended into that container in a fixed order: config first at index 0, players second
     * at index 1.
     */
    private static final String DOCUMENT_PATH = "Pages/Cultivation/CultivationAdminPage.ui";
    private static final String CONFIG_TAB_PATH = "Pages/Cultivation/CultivationAdminConfigTab.ui";
    private static final String PLAYERS_TAB_PATH = "Pages/Cultivation/CultivationAdminPlayersTab.ui";
    /**
     * A shared row template with #Label and #Input children. appendFields appends one of these
     * rows per config field and then addresses it by its index inside #ConfigList.
     */
    private static final String ROW_DOCUMENT_PATH = "Pages/Fields/NumberRow.ui";
    /**
     * One copy of this button is appended to #SectionList for each entry in SECTIONS, and it is
     * addressed by its index there.
     */
    private static final String SECTION_BUTTON_PATH = "Pages/Cultivation/CultivationAdminSectionButton.ui";

    /**
     * Describes one editable number. key serves three purposes: it is the event key that the row's
     * binding sends, the codec key that decodes into the matching AdminEventData field, and the
     * map key in pendingFieldValues. getter converts the stored value into the number shown in the
     * row, and some getters scale the value, for example a 0.05 chance shown as 5.0.
     */
    private record ConfigField<T>(String key, String label, ToDoubleFunction<T> getter) {}
    /**
     * Groups the rows shown for one config object. key is what a section button sends and what
     * indexOfSection looks up. config is a supplier, so each build reads whatever instance
     * Cultivation currently holds. For nameKey "dao", labelKey gives
     * "server.customUI.cultivation.admin.section.dao" and hintKey gives the matching sectionHint
     * key.
     */
    private record ConfigSection<T>(String key, String nameKey, List<ConfigField<T>> fields, Supplier<T> config) {
        String labelKey() { return "server.customUI.cultivation.admin.section." + nameKey; }
        String hintKey() { return "server.customUI.cultivation.admin.sectionHint." + nameKey; }
    }

    /**
     * The list order is the row order on screen, so the row index in #ConfigList and the field
     * position here must stay in step. handleDataEvent writes these values back with float
     * setters, one by one, when Save is pressed.
     */
    private static final List<ConfigField<CultivationConfig>> CULTIVATION_FIELDS = List.of(
            new ConfigField<>("@BaseQiRequirement", "Base Qi Requirement", CultivationConfig::getBaseQiRequirement),
            new ConfigField<>("@SubstageGrowthRate", "Substage Growth Rate", CultivationConfig::getSubstageGrowthRate),
            new ConfigField<>("@RealmBaseMultiplier", "Realm Base Multiplier", CultivationConfig::getRealmBaseMultiplier),
            new ConfigField<>("@RealmBreakthroughMultiplier", "Realm Breakthrough Multiplier", CultivationConfig::getRealmBreakthroughMultiplier),
            new ConfigField<>("@HealthPerLevel", "Health Bonus Per Level", CultivationConfig::getHealthPerLevel),
            new ConfigField<>("@DamagePercentPerLevel", "Damage % Bonus Per Level", CultivationConfig::getDamagePercentPerLevel)
    );

    /**
     * Each key must equal one of the KEY_ constants in AdminEventData. If it doesn't, the value
     * the client sends for that row never decodes into a field, and Save leaves that setting
     * unchanged.
     */
    private static final List<ConfigField<SpiritCoreConfig>> SPIRIT_CORE_FIELDS = List.of(
            new ConfigField<>("@SpiritCoreQiValue", "Spirit Core Qi Value", SpiritCoreConfig::getSpiritCoreQiValue),
            new ConfigField<>("@ProfoundCoreQiValue", "Profound Core Qi Value", SpiritCoreConfig::getProfoundCoreQiValue),
            new ConfigField<>("@DivineCoreQiValue", "Divine Core Qi Value", SpiritCoreConfig::getDivineCoreQiValue),
            new ConfigField<>("@MeditationCoreBonusMultiplier", "Meditation Core Bonus Multiplier", SpiritCoreConfig::getMeditationCoreBonusMultiplier)
    );

    /**
     * The two chance rows display the stored fraction times 100. Save divides by 100 on the way
     * back. For example, a stored rich chance of 0.05 shows as 5.0, and an admin entry of 7.5 is
     * saved as 0.075.
     */
    private static final List<ConfigField<SpiritVeinConfig>> SPIRIT_VEIN_FIELDS = List.of(
            new ConfigField<>("@VeinRegenPerSecond", "Spirit Vein Regen Per Second", SpiritVeinConfig::getSpiritVeinRegenPerSecond),
            new ConfigField<>("@VeinDrainPerSecond", "Spirit Vein Drain Per Second", SpiritVeinConfig::getSpiritVeinDrainPerSecond),
            new ConfigField<>("@VeinRichChancePercent", "Rich Vein Chance %", config -> config.getSpiritVeinRichChance() * 100f),
            new ConfigField<>("@VeinRichRegenMultiplier", "Rich Vein Regen Multiplier", SpiritVeinConfig::getSpiritVeinRichRegenMultiplier),
            new ConfigField<>("@VeinDragonChancePercent", "Dragon Vein Chance %", config -> config.getSpiritVeinDragonChance() * 100f),
            new ConfigField<>("@VeinDragonMinQi", "Dragon Vein Min Qi", SpiritVeinConfig::getSpiritVeinDragonMinQi),
            new ConfigField<>("@VeinDragonMaxQi", "Dragon Vein Max Qi", SpiritVeinConfig::getSpiritVeinDragonMaxQi),
            new ConfigField<>("@VeinDragonRegenMultiplier", "Dragon Vein Regen Multiplier", SpiritVeinConfig::getSpiritVeinDragonRegenMultiplier)
    );

    /**
     * These ten rows all map to float setters on BreakthroughConfig when Save is pressed. The
     * label text can differ from the key, as in the tribulation damage row, but the key alone
     * decides where the value lands.
     */
    private static final List<ConfigField<BreakthroughConfig>> BREAKTHROUGH_FIELDS = List.of(
            new ConfigField<>("@BreakthroughMinChunkQi", "Breakthrough Min Chunk Qi", BreakthroughConfig::getBreakthroughMinChunkQi),
            new ConfigField<>("@BreakthroughBaseSeconds", "Breakthrough Base Seconds", BreakthroughConfig::getBreakthroughBaseSeconds),
            new ConfigField<>("@BreakthroughDurationRealmMultiplier", "Breakthrough Duration Realm Multiplier", BreakthroughConfig::getBreakthroughDurationRealmMultiplier),
            new ConfigField<>("@AdvancementMinChunkQi", "Advancement Min Chunk Qi", BreakthroughConfig::getAdvancementMinChunkQi),
            new ConfigField<>("@AdvancementBaseSeconds", "Advancement Base Seconds", BreakthroughConfig::getAdvancementBaseSeconds),
            new ConfigField<>("@AdvancementDurationRealmMultiplier", "Advancement Duration Realm Multiplier", BreakthroughConfig::getAdvancementDurationRealmMultiplier),
            new ConfigField<>("@TribulationStrikeIntervalSeconds", "Tribulation Strike Interval Seconds", BreakthroughConfig::getTribulationStrikeIntervalSeconds),
            new ConfigField<>("@TribulationDamagePercent", "Tribulation Damage % Of Max Health", BreakthroughConfig::getTribulationDamagePercentOfMaxHealth),
            new ConfigField<>("@TribulationDamageRealmMultiplier", "Tribulation Damage Realm Multiplier", BreakthroughConfig::getTribulationDamageRealmMultiplier),
            new ConfigField<>("@AdvancementTribulationDamagePercent", "Advancement Tribulation Damage %", BreakthroughConfig::getAdvancementTribulationDamagePercentOfMaxHealth)
    );

    /**
     * LifeBoundMaxLevel is displayed as a double but saved through applyIntIfPresent, so an entry
     * of 12.9 is stored as 12. The proc chance row follows the same times-100 and divide-by-100
     * scaling as the vein chances, so 0.25 shows as 25.0.
     */
    private static final List<ConfigField<LifeBoundConfig>> LIFEBOUND_FIELDS = List.of(
            new ConfigField<>("@LifeBoundBaseXpRequirement", "Life-Bound Base Xp Requirement", LifeBoundConfig::getLifeBoundBaseXpRequirement),
            new ConfigField<>("@LifeBoundXpGrowthRate", "Life-Bound Xp Growth Rate", LifeBoundConfig::getLifeBoundXpGrowthRate),
            new ConfigField<>("@LifeBoundMaxLevel", "Life-Bound Max Level", LifeBoundConfig::getLifeBoundMaxLevel),
            new ConfigField<>("@LifeBoundWeaponXpPerDamageDealt", "Life-Bound Weapon Xp Per Damage Dealt", LifeBoundConfig::getLifeBoundWeaponXpPerDamageDealt),
            new ConfigField<>("@LifeBoundArmorXpPerDamageTaken", "Life-Bound Armor Xp Per Damage Taken", LifeBoundConfig::getLifeBoundArmorXpPerDamageTaken),
            new ConfigField<>("@LifeBoundWeaponDamagePercentPerLevel", "Life-Bound Weapon Damage % Per Level", LifeBoundConfig::getLifeBoundWeaponDamagePercentPerLevel),
            new ConfigField<>("@LifeBoundWeaponMaxDamagePercent", "Life-Bound Weapon Max Damage %", LifeBoundConfig::getLifeBoundWeaponMaxDamagePercent),
            new ConfigField<>("@LifeBoundArmorReductionPercentAtMaxLevel", "Life-Bound Armor Reduction % At Max Level", LifeBoundConfig::getLifeBoundArmorReductionPercentAtMaxLevel),
            new ConfigField<>("@LifeBoundArmorMaxDamageReductionPercent", "Life-Bound Armor Max Reduction %", LifeBoundConfig::getLifeBoundArmorMaxDamageReductionPercent),
            new ConfigField<>("@LifeBoundAwakenedBonusPercent", "Awakened Bonus %", LifeBoundConfig::getAwakenedBonusPercent),
            new ConfigField<>("@LifeBoundAwakenedProcChancePercent", "Awakened Proc Chance % (0-100)", config -> config.getAwakenedProcChance() * 100f)
    );

    /**
     * Both ward pill rows are saved as ints and the other four as floats. A fractional entry such
     * as 3.6 charges is therefore truncated to 3 on save.
     */
    private static final List<ConfigField<AlchemyConfig>> ALCHEMY_FIELDS = List.of(
            new ConfigField<>("@AlchemyQiPillGainMultiplier", "Qi Pill Gain Multiplier", AlchemyConfig::getQiPillGainMultiplier),
            new ConfigField<>("@AlchemyQiPillDurationSeconds", "Qi Pill Duration Seconds", AlchemyConfig::getQiPillDurationSeconds),
            new ConfigField<>("@AlchemyClarityPillRitualMultiplier", "Clarity Pill Ritual Multiplier", AlchemyConfig::getClarityPillRitualSpeedMultiplier),
            new ConfigField<>("@AlchemyClarityPillDurationSeconds", "Clarity Pill Duration Seconds", AlchemyConfig::getClarityPillDurationSeconds),
            new ConfigField<>("@AlchemyWardPillCharges", "Ward Pill Charges", AlchemyConfig::getWardPillShieldCharges),
            new ConfigField<>("@AlchemyWardPillMaxStoredCharges", "Ward Pill Max Stored Charges", AlchemyConfig::getWardPillMaxStoredCharges)
    );

    /**
     * Max members, the hall tier and the invite expiry are saved as ints. Only the two Qi bonus
     * percentages keep a fractional part.
     */
    private static final List<ConfigField<SectConfig>> SECT_FIELDS = List.of(
            new ConfigField<>("@SectMaxMembers", "Sect Max Members", SectConfig::getSectMaxMembers),
            new ConfigField<>("@SectHallMinVeinTier", "Sect Hall Min Vein Tier (1=Rich 2=Dragon)", SectConfig::getSectHallMinVeinTier),
            new ConfigField<>("@SectQiBonusPercentRichHall", "Sect Qi Bonus % (Rich Hall)", SectConfig::getSectQiBonusPercentRichHall),
            new ConfigField<>("@SectQiBonusPercentDragonHall", "Sect Qi Bonus % (Dragon Hall)", SectConfig::getSectQiBonusPercentDragonHall),
            new ConfigField<>("@SectInviteExpirySeconds", "Sect Invite Expiry Seconds", SectConfig::getSectInviteExpirySeconds)
    );

    private static final List<ConfigField<DaoConfig>> DAO_FIELDS = List.of(
            new ConfigField<>("@DaoDamageBonusPercent", "Dao Damage Bonus %", DaoConfig::getDaoDamageBonusPercent),
            new ConfigField<>("@DaoCounterBonusPercent", "Dao Counter Bonus %", DaoConfig::getDaoCounterBonusPercent),
            new ConfigField<>("@DaoCounterPenaltyPercent", "Dao Counter Penalty %", DaoConfig::getDaoCounterPenaltyPercent),
            new ConfigField<>("@DaoWoodHealPercentOfDamage", "Dao Wood Heal % Of Damage", DaoConfig::getDaoWoodHealPercentOfDamage),
            new ConfigField<>("@DaoSwitchBaseQiCost", "Dao Switch Base Qi Cost", DaoConfig::getDaoSwitchBaseQiCost),
            new ConfigField<>("@DaoBalanceBonusPercent", "Yin-Yang Balance Bonus %", DaoConfig::getBalanceBonusPercent)
    );

    /**
     * Both point counts are saved as ints. The reduction cap is saved as a float and is shown and
     * stored without any percent scaling.
     */
    private static final List<ConfigField<SkillTreeConfig>> SKILL_TREE_FIELDS = List.of(
            new ConfigField<>("@SkillTreePointsPerAdvancement", "Skill Tree Points Per Advancement", SkillTreeConfig::getPointsPerAdvancement),
            new ConfigField<>("@SkillTreePointsPerBreakthrough", "Skill Tree Points Per Breakthrough", SkillTreeConfig::getPointsPerBreakthrough),
            new ConfigField<>("@SkillTreeQiCostReductionCapPercent", "Qi Cost Reduction Cap %", SkillTreeConfig::getQiCostReductionCapPercent)
    );

    /**
     * The position in this list is the section index. It is used in selectedSectionIndex, in the
     * #SectionList button selectors and by indexOfSection. Index 0, the cultivation section, is
     * shown first when the page opens. Reordering this list changes which section appears by
     * default but does not affect saving, because Save writes every section by name.
     */
    private static final List<ConfigSection<?>> SECTIONS = List.of(
            new ConfigSection<>("cultivation", "cultivation", CULTIVATION_FIELDS, () -> Cultivation.getCultivationConfig().get()),
            new ConfigSection<>("spiritCores", "spiritCores", SPIRIT_CORE_FIELDS, () -> Cultivation.getSpiritCoreConfig().get()),
            new ConfigSection<>("spiritVeins", "spiritVeins", SPIRIT_VEIN_FIELDS, () -> Cultivation.getSpiritVeinConfig().get()),
            new ConfigSection<>("breakthrough", "breakthrough", BREAKTHROUGH_FIELDS, () -> Cultivation.getBreakthroughConfig().get()),
            new ConfigSection<>("skillTree", "skillTree", SKILL_TREE_FIELDS, () -> Cultivation.getSkillTreeConfig().get()),
            new ConfigSection<>("dao", "dao", DAO_FIELDS, () -> Cultivation.getDaoConfig().get()),
            new ConfigSection<>("alchemy", "alchemy", ALCHEMY_FIELDS, () -> Cultivation.getAlchemyConfig().get()),
            new ConfigSection<>("lifeBound", "lifeBound", LIFEBOUND_FIELDS, () -> Cultivation.getLifeBoundConfig().get()),
            new ConfigSection<>("sects", "sects", SECT_FIELDS, () -> Cultivation.getSectConfig().get())
    );

    /**
     * fromName matches case-insensitively and returns null for a null or unknown name. For
     * example, "players" gives PLAYERS, and "admin" gives null, which leaves the current tab
     * unchanged in handleDataEvent.
     */
    public enum Tab { CONFIG, PLAYERS; @Nullable public static Tab fromName(@Nullable String name) { if (name == null) return null; for (Tab tab : values()) if (tab.name().equalsIgnoreCase(name)) return tab; return null; } }

    /**
     * Decides which of the two already-built tab bodies is visible. A tab switch changes only this
     * field and the visibility flags and rebuilds nothing.
     */
    private Tab selectedTab = Tab.CONFIG;
    /**
     * An index into SECTIONS. It changes only when indexOfSection finds the sent key, so it always
     * stays within range.
     */
    private int selectedSectionIndex = 0;

    /**
     * Collects numeric config edits from ValueChanged events through mergeFrom. A null field means
     * that setting has not been edited. Save applies the non-null fields and then replaces this
     * object with an empty one.
     */
    private AdminEventData pendingEdits = new AdminEventData();

    /**
     * Holds the last typed value for each field key. Its only job is to redisplay unsaved edits
     * when a section's rows are rebuilt. Save itself reads pendingEdits, not this map.
     */
    private final Map<String, Double> pendingFieldValues = new HashMap<>();

    /**
     * An empty string selects the admin themself, which matches the value of the first dropdown
     * entry. Otherwise it holds a UUID string or a username.
     */
    private String pendingPlayerName = "";
    /**
     * Realm and stage start at the first constant of each enum, so that the dropdown has a valid
     * value before the admin touches it.
     */
    private String pendingRealmInput = CultivationRealm.values()[0].name();
    private String pendingStageInput = CultivationStage.values()[0].name();
    /**
     * Stays null until populatePlayerDropdowns fills it with the first race id. It stays null only
     * when PlayerRace.all() is empty.
     */
    private String pendingRaceInput;
    /**
     * Stays null until the Qi input reports a value. A null value makes the setqi action report
     * invalid input.
     */
    private Double pendingQiInput;
    /**
     * Set by the reset button and cleared by every other player action. The reset itself runs only
     * if confirmreset arrives while this flag is true, so a stray confirm click does nothing.
     */
    private boolean awaitingResetConfirm = false;

    /**
     * CanDismiss lets the client close the page. AdminEventData.CODEC decodes every event payload
     * that handleDataEvent receives.
     */
    public CultivationAdminUIPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CustomPageLifetime.CanDismiss, AdminEventData.CODEC);
    }

    /**
     * Opens directly on the given tab. The other tab is still built and only hidden.
     */
    public CultivationAdminUIPage(@Nonnull PlayerRef playerRef, @Nonnull Tab tab) {
        this(playerRef);
        this.selectedTab = tab;
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commandBuilder,
                      @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store) {
        // Without the admin permission nothing of this page is built. Instead, a valid viewer is
        // sent to the overview page of the shared navigation, and a missing or invalid PlayerRef
        // gets no page at all.
        PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (navPlayerRef == null || !navPlayerRef.hasPermission("cultivation.admin")) {
            if (navPlayerRef != null && navPlayerRef.isValid()) {
                CultivationNav.open(store, ref, navPlayerRef, CultivationNav.NavPage.OVERVIEW);
            }
            return;
        }

        // The root document must be appended before anything is added to #TabContent or any
        // binding targets the tab buttons, because those selectors live inside it.
        commandBuilder.append(DOCUMENT_PATH);
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#ConfigTabButton",
                EventData.of(AdminEventData.KEY_TAB, Tab.CONFIG.name()));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#PlayersTabButton",
                EventData.of(AdminEventData.KEY_TAB, Tab.PLAYERS.name()));
        // Adds the shared navigation to the page, marked as the admin page.
        CultivationNav.build(commandBuilder, eventBuilder, navPlayerRef, CultivationNav.NavPage.ADMIN);

        // The config tab is appended first so that it becomes #TabContent[0]. updateTabVisibility
        // depends on this index, as it does on the players tab being index 1.
        commandBuilder.append("#TabContent", CONFIG_TAB_PATH);
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#SaveButton",
                new EventData().append(AdminEventData.KEY_ACTION, AdminEventData.ACTION_SAVE));
        // The section buttons come before the rows, but both read selectedSectionIndex, so they
        // always agree on which section is active.
        buildSectionList(commandBuilder, eventBuilder);
        buildConfigFields(commandBuilder, eventBuilder);

        // The players tab becomes #TabContent[1]. Its dropdowns are filled from the current online
        // players and the pending inputs kept on this instance.
        commandBuilder.append("#TabContent", PLAYERS_TAB_PATH);
        populatePlayerDropdowns(commandBuilder);
        registerPlayerActionEventBindings(eventBuilder);

        // Runs last, after both tab bodies exist, so that one of them is hidden and the button for
        // the active tab is disabled.
        updateTabVisibility(commandBuilder);
    }

    /**
     * Disables the button of the tab already shown, so clicking it sends no event, and shows
     * exactly one tab body. With selectedTab PLAYERS, the Config button is enabled, the Players
     * button is disabled, index 0 is hidden and index 1 is visible.
     */
    private void updateTabVisibility(@Nonnull UICommandBuilder commandBuilder) {
        commandBuilder.set("#ConfigTabButton.Disabled", selectedTab == Tab.CONFIG);
        commandBuilder.set("#PlayersTabButton.Disabled", selectedTab == Tab.PLAYERS);
        commandBuilder.set("#TabContent[0].Visible", selectedTab == Tab.CONFIG);
        commandBuilder.set("#TabContent[1].Visible", selectedTab == Tab.PLAYERS);
    }

    /**
     * Each ValueChanged binding sends only its own input key, and its value is the element's Value
     * selector. handleDataEvent can therefore tell which input changed by which single field is
     * non-null. The button bindings send only an Action string, so a button click carries no input
     * values. The action runs with the inputs stored earlier.
     */
    private static void registerPlayerActionEventBindings(@Nonnull UIEventBuilder eventBuilder) {
        eventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, "#PlayerNameRow #Input",
                new EventData().append(AdminEventData.KEY_PLAYER_NAME, "#PlayerNameRow #Input.Value"), false);

        eventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, "#RealmRow #Input",
                new EventData().append(AdminEventData.KEY_REALM_INPUT, "#RealmRow #Input.Value"), false);

        eventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, "#StageRow #Input",
                new EventData().append(AdminEventData.KEY_STAGE_INPUT, "#StageRow #Input.Value"), false);

        eventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, "#RaceRow #Input",
                new EventData().append(AdminEventData.KEY_RACE_INPUT, "#RaceRow #Input.Value"), false);

        eventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, "#QiRow #Input",
                new EventData().append(AdminEventData.KEY_QI_INPUT, "#QiRow #Input.Value"), false);

        // These action strings must match the cases in applyPlayerAction. The exceptions are
        // "reset", which only arms confirmation, and "confirmreset", which handleDataEvent turns
        // into "reset".
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#SetRealmButton",
                new EventData().append(AdminEventData.KEY_ACTION, "setrealm"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#SetStageButton",
                new EventData().append(AdminEventData.KEY_ACTION, "setstage"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#ResetPlayerButton",
                new EventData().append(AdminEventData.KEY_ACTION, "reset"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#SetRaceButton",
                new EventData().append(AdminEventData.KEY_ACTION, "setrace"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#GrantRaceChoiceButton",
                new EventData().append(AdminEventData.KEY_ACTION, "grantracechoice"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#GrantSkillPointsButton",
                new EventData().append(AdminEventData.KEY_ACTION, "grantskillpoints"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#SetQiButton",
                new EventData().append(AdminEventData.KEY_ACTION, "setqi"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#ConfirmResetButton",
                new EventData().append(AdminEventData.KEY_ACTION, "confirmreset"));
    }

    /**
     * Rebuilds every dropdown of the players tab and sets each selected value again from the
     * pending fields. handleDataEvent calls it after each player action, so the player list also
     * picks up players who joined or left since the page opened.
     */
    private void populatePlayerDropdowns(@Nonnull UICommandBuilder commandBuilder) {
        List<DropdownEntryInfo> playerEntries = new ArrayList<>();
        // The first entry has the empty value. applyPlayerAction treats an empty trimmed
        // identifier as the admin themself.
        playerEntries.add(new DropdownEntryInfo(
                LocalizableString.fromMessageId("server.customUI.cultivation.admin.playerYourself"), ""));
        // The players are copied into a new list before sorting, so the collection returned by
        // Universe is not reordered. The sort ignores case, so "alice" comes before "Bob". Each
        // entry's value is the player's UUID string, which applyPlayerAction tries first before
        // falling back to a username lookup.
        List<PlayerRef> onlinePlayers = new ArrayList<>(Universe.get().getPlayers());
        onlinePlayers.sort(Comparator.comparing(PlayerRef::getUsername, String.CASE_INSENSITIVE_ORDER));
        for (PlayerRef onlinePlayer : onlinePlayers) {
            playerEntries.add(new DropdownEntryInfo(
                    LocalizableString.fromString(onlinePlayer.getUsername()),
                    onlinePlayer.getUuid().toString()));
        }
        commandBuilder.set("#PlayerNameRow #Input.Entries", playerEntries);
        commandBuilder.set("#PlayerNameRow #Input.Value", pendingPlayerName);

        List<DropdownEntryInfo> realmEntries = new ArrayList<>();
        for (CultivationRealm realm : CultivationRealm.values()) {
            // The value is the enum constant name, the form that CultivationRealm.fromName
            // receives later. The label is the localized realm name.
            realmEntries.add(new DropdownEntryInfo(LocalizableString.fromMessageId(realm.getTranslationKey()), realm.name()));
        }
        commandBuilder.set("#RealmRow #Input.Entries", realmEntries);
        commandBuilder.set("#RealmRow #Input.Value", pendingRealmInput);

        List<DropdownEntryInfo> stageEntries = new ArrayList<>();
        for (CultivationStage stage : CultivationStage.values()) {
            stageEntries.add(new DropdownEntryInfo(LocalizableString.fromMessageId(stage.getTranslationKey()), stage.name()));
        }
        commandBuilder.set("#StageRow #Input.Entries", stageEntries);
        commandBuilder.set("#StageRow #Input.Value", pendingStageInput);

        List<DropdownEntryInfo> raceEntries = new ArrayList<>();
        String firstRaceId = null;
        for (PlayerRace race : PlayerRace.all()) {
            String translationKey = race.getTranslationKey();
            // Races without a translation key fall back to a plain display name. Either way, the
            // value sent back is the race id.
            LocalizableString label = translationKey != null
                    ? LocalizableString.fromMessageId(translationKey)
                    : LocalizableString.fromString(race.getDisplayName());
            raceEntries.add(new DropdownEntryInfo(label, race.getId()));
            if (firstRaceId == null) firstRaceId = race.getId();
        }
        commandBuilder.set("#RaceRow #Input.Entries", raceEntries);
        // The first race id becomes the default only once, while nothing is pending. After that,
        // the admin's choice is kept across rebuilds.
        if (pendingRaceInput == null) pendingRaceInput = firstRaceId;
        if (pendingRaceInput != null) commandBuilder.set("#RaceRow #Input.Value", pendingRaceInput);

        // The Qi value is set only after the admin has entered one, so a fresh page leaves the
        // input at its document default.
        if (pendingQiInput != null) {
            commandBuilder.set("#QiRow #Input.Value", pendingQiInput.doubleValue());
        }

        // This makes the confirm button follow the armed state. It appears after a reset click and
        // disappears after any other action.
        commandBuilder.set("#ConfirmResetButton.Visible", awaitingResetConfirm);
    }

    /**
     * Clears the list first, because this also runs on every section change, and appending without
     * clearing would add the buttons a second time. The active section's button is disabled and
     * gets no binding. Every other button sends its section key. With selectedSectionIndex 2,
     * button 2 (spiritVeins) is disabled and the other eight send their keys.
     */
    private void buildSectionList(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder) {
        commandBuilder.clear("#SectionList");
        for (int index = 0; index < SECTIONS.size(); index++) {
            ConfigSection<?> section = SECTIONS.get(index);
            String buttonSelector = "#SectionList[" + index + "]";
            commandBuilder.append("#SectionList", SECTION_BUTTON_PATH);
            commandBuilder.set(buttonSelector + ".Text", Message.translation(section.labelKey()));
            commandBuilder.set(buttonSelector + ".TooltipText", Message.translation(section.hintKey()));
            if (index == selectedSectionIndex) {
                commandBuilder.set(buttonSelector + ".Disabled", true);
            } else {
                eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, buttonSelector,
                        new EventData().append(AdminEventData.KEY_SECTION, section.key()));
            }
        }
    }

    /**
     * The title and hint follow the active section. #ConfigList is cleared before the rows are
     * appended, so that a switch from a ten-row section to a three-row section leaves no old rows
     * behind.
     */
    private void buildConfigFields(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder) {
        ConfigSection<?> section = SECTIONS.get(selectedSectionIndex);
        commandBuilder.set("#SectionTitle.Text", Message.translation(section.labelKey()));
        commandBuilder.set("#SectionHint.Text", Message.translation(section.hintKey()));
        commandBuilder.clear("#ConfigList");
        appendFields(commandBuilder, eventBuilder, section);
    }

    /**
     * The config instance is read once per build, so every row of this section shows values from
     * the same object. rowSelector is computed before the increment, so the first field is row 0.
     * A pending value for a field key wins over the stored value. For example, typing 250 into
     * Base Qi Requirement, switching to Dao and switching back shows 250 again even though nothing
     * was saved.
     */
    private <T> void appendFields(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder,
                                  @Nonnull ConfigSection<T> section) {
        T configInstance = section.config().get();
        int rowIndex = 0;
        for (ConfigField<T> field : section.fields()) {
            String rowSelector = "#ConfigList[" + rowIndex + "]";
            rowIndex++;
            Double pending = pendingFieldValues.get(field.key());
            commandBuilder.append("#ConfigList", ROW_DOCUMENT_PATH);
            commandBuilder.set(rowSelector + " #Label.Text", field.label());
            commandBuilder.set(rowSelector + " #Input.Value",
                    pending != null ? pending : field.getter().applyAsDouble(configInstance));
            // The binding sends the row's value under three keys. The field's own key decodes into
            // its AdminEventData field for Save. Field and @FieldValue give the handler a key and
            // value pair for pendingFieldValues. Without the first key, Save would never see the
            // edit.
            eventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, rowSelector + " #Input",
                    new EventData()
                            .append(field.key(), rowSelector + " #Input.Value")
                            .append(AdminEventData.KEY_FIELD, field.key())
                            .append(AdminEventData.KEY_FIELD_VALUE, rowSelector + " #Input.Value"),
                    false);
        }
    }

    /**
     * Rewrites only the rows of the selected section. It is used after Save, and at that point the
     * stored config already holds the saved numbers.
     */
    private void refreshConfigFieldValues(@Nonnull UICommandBuilder commandBuilder) {
        setFieldValues(commandBuilder, SECTIONS.get(selectedSectionIndex));
    }

    /**
     * This is static because it uses no page state and ignores pendingFieldValues on purpose. It
     * assumes the rows already exist in field order, which appendFields guarantees. It changes
     * only the values and appends no rows.
     */
    private static <T> void setFieldValues(@Nonnull UICommandBuilder commandBuilder, @Nonnull ConfigSection<T> section) {
        T configInstance = section.config().get();
        int rowIndex = 0;
        for (ConfigField<T> field : section.fields()) {
            commandBuilder.set("#ConfigList[" + rowIndex + "] #Input.Value", field.getter().applyAsDouble(configInstance));
            rowIndex++;
        }
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull AdminEventData data) {
        // The permission is checked again on every event, not only at build. A viewer who lacks it
        // gets no state change and no reply.
        PlayerRef permissionCheckRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (permissionCheckRef == null || !permissionCheckRef.hasPermission("cultivation.admin")) return;

        // Navigation is checked first. An event carrying Nav opens another page and ignores every
        // other key in the same payload.
        if (data.nav != null) {
            PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (navPlayerRef != null) {
                CultivationNav.open(store, ref, navPlayerRef, CultivationNav.NavPage.fromKey(data.nav));
            }
            return;
        }

        // Both tab bodies already exist, so only the visibility flags are sent. An unknown tab
        // name keeps the old tab but still sends the flags again.
        if (data.tab != null) {
            Tab newTab = Tab.fromName(data.tab);
            if (newTab != null) {
                selectedTab = newTab;
            }
            UICommandBuilder commandBuilder = new UICommandBuilder();
            updateTabVisibility(commandBuilder);
            sendUpdate(commandBuilder, new UIEventBuilder(), false);
            return;
        }

        // An unknown section key keeps the current index but still rebuilds the list and rows.
        // Fresh bindings are sent together with the rebuilt rows, because the rows they target
        // were recreated.
        if (data.section != null) {
            int index = indexOfSection(data.section);
            if (index >= 0) {
                selectedSectionIndex = index;
            }
            UICommandBuilder commandBuilder = new UICommandBuilder();
            UIEventBuilder eventBuilder = new UIEventBuilder();
            buildSectionList(commandBuilder, eventBuilder);
            buildConfigFields(commandBuilder, eventBuilder);
            sendUpdate(commandBuilder, eventBuilder, false);
            return;
        }

        // Every action except Save is a player action. "reset" only arms the confirmation. Every
        // other action first clears the armed flag. For the sequence reset, then setqi, then
        // confirmreset, the setqi runs and clears the flag, and the later confirmreset then does
        // nothing.
        if (data.action != null && !data.action.equals(AdminEventData.ACTION_SAVE)) {
            if ("reset".equals(data.action)) {
                awaitingResetConfirm = true;
            } else {
                boolean wasArmed = awaitingResetConfirm;
                awaitingResetConfirm = false;
                if ("confirmreset".equals(data.action)) {
                    if (wasArmed) {
                        applyPlayerAction(store, ref, "reset");
                    }
                } else {
                    applyPlayerAction(store, ref, data.action);
                }
            }
            // The players tab is refreshed after any player action, including one that was
            // rejected. This is how the confirm button's visibility and the online-player list
            // stay current.
            UICommandBuilder commandBuilder = new UICommandBuilder();
            populatePlayerDropdowns(commandBuilder);
            sendUpdate(commandBuilder, new UIEventBuilder(), false);
            return;
        }

        // An event without an action is an input change. The checks follow a fixed order, so only
        // the first non-null player input is recorded. An event with none of them is treated as a
        // config row edit. Nothing is sent back, because the client already shows what was typed.
        if (data.action == null) {
            if (data.playerName != null) {
                pendingPlayerName = data.playerName;
            } else if (data.realmInput != null) {
                pendingRealmInput = data.realmInput;
            } else if (data.stageInput != null) {
                pendingStageInput = data.stageInput;
            } else if (data.raceInput != null) {
                pendingRaceInput = data.raceInput;
            } else if (data.qiInput != null) {
                pendingQiInput = data.qiInput;
            } else {
                pendingEdits.mergeFrom(data);
                // Only row events carry both Field and @FieldValue. When either is missing, the
                // merge above still records the value, but the display map is not updated.
                if (data.field != null && data.fieldValue != null) {
                    pendingFieldValues.put(data.field, data.fieldValue);
                }
            }
            return;
        }

        // Reaching this point means the action is Save. Each config object is fetched, its edited
        // values are set and then it is saved. All nine configs are saved even if none of their
        // fields changed.
        CultivationConfig config = Cultivation.getCultivationConfig().get();
        applyIfPresent(pendingEdits.baseQiRequirement, config::setBaseQiRequirement);
        applyIfPresent(pendingEdits.substageGrowthRate, config::setSubstageGrowthRate);
        applyIfPresent(pendingEdits.realmBaseMultiplier, config::setRealmBaseMultiplier);
        applyIfPresent(pendingEdits.realmBreakthroughMultiplier, config::setRealmBreakthroughMultiplier);
        applyIfPresent(pendingEdits.healthPerLevel, config::setHealthPerLevel);
        applyIfPresent(pendingEdits.damagePercentPerLevel, config::setDamagePercentPerLevel);
        Cultivation.getCultivationConfig().save();

        SpiritCoreConfig spiritCoreConfig = Cultivation.getSpiritCoreConfig().get();
        applyIfPresent(pendingEdits.spiritCoreQiValue, spiritCoreConfig::setSpiritCoreQiValue);
        applyIfPresent(pendingEdits.profoundCoreQiValue, spiritCoreConfig::setProfoundCoreQiValue);
        applyIfPresent(pendingEdits.divineCoreQiValue, spiritCoreConfig::setDivineCoreQiValue);
        applyIfPresent(pendingEdits.meditationCoreBonusMultiplier, spiritCoreConfig::setMeditationCoreBonusMultiplier);
        Cultivation.getSpiritCoreConfig().save();

        BreakthroughConfig breakthroughConfig = Cultivation.getBreakthroughConfig().get();
        applyIfPresent(pendingEdits.breakthroughMinChunkQi, breakthroughConfig::setBreakthroughMinChunkQi);
        applyIfPresent(pendingEdits.breakthroughBaseSeconds, breakthroughConfig::setBreakthroughBaseSeconds);
        applyIfPresent(pendingEdits.breakthroughDurationRealmMultiplier, breakthroughConfig::setBreakthroughDurationRealmMultiplier);
        applyIfPresent(pendingEdits.advancementMinChunkQi, breakthroughConfig::setAdvancementMinChunkQi);
        applyIfPresent(pendingEdits.advancementBaseSeconds, breakthroughConfig::setAdvancementBaseSeconds);
        applyIfPresent(pendingEdits.advancementDurationRealmMultiplier, breakthroughConfig::setAdvancementDurationRealmMultiplier);
        applyIfPresent(pendingEdits.tribulationStrikeIntervalSeconds, breakthroughConfig::setTribulationStrikeIntervalSeconds);
        applyIfPresent(pendingEdits.tribulationDamagePercent, breakthroughConfig::setTribulationDamagePercentOfMaxHealth);
        applyIfPresent(pendingEdits.tribulationDamageRealmMultiplier, breakthroughConfig::setTribulationDamageRealmMultiplier);
        applyIfPresent(pendingEdits.advancementTribulationDamagePercent, breakthroughConfig::setAdvancementTribulationDamagePercentOfMaxHealth);
        Cultivation.getBreakthroughConfig().save();

        SpiritVeinConfig spiritVeinConfig = Cultivation.getSpiritVeinConfig().get();
        applyIfPresent(pendingEdits.veinRegenPerSecond, spiritVeinConfig::setSpiritVeinRegenPerSecond);
        applyIfPresent(pendingEdits.veinDrainPerSecond, spiritVeinConfig::setSpiritVeinDrainPerSecond);
        // The percent entry is divided by 100 here, matching the times-100 in the getter, so 7.5
        // is stored as 0.075.
        applyIfPresent(pendingEdits.veinRichChancePercent, value -> spiritVeinConfig.setSpiritVeinRichChance(value / 100f));
        applyIfPresent(pendingEdits.veinRichRegenMultiplier, spiritVeinConfig::setSpiritVeinRichRegenMultiplier);
        applyIfPresent(pendingEdits.veinDragonChancePercent, value -> spiritVeinConfig.setSpiritVeinDragonChance(value / 100f));
        applyIfPresent(pendingEdits.veinDragonMinQi, spiritVeinConfig::setSpiritVeinDragonMinQi);
        applyIfPresent(pendingEdits.veinDragonMaxQi, spiritVeinConfig::setSpiritVeinDragonMaxQi);
        applyIfPresent(pendingEdits.veinDragonRegenMultiplier, spiritVeinConfig::setSpiritVeinDragonRegenMultiplier);
        Cultivation.getSpiritVeinConfig().save();

        LifeBoundConfig lifeBoundConfig = Cultivation.getLifeBoundConfig().get();
        applyIfPresent(pendingEdits.lifeBoundBaseXpRequirement, lifeBoundConfig::setLifeBoundBaseXpRequirement);
        applyIfPresent(pendingEdits.lifeBoundXpGrowthRate, lifeBoundConfig::setLifeBoundXpGrowthRate);
        // The max level is set as an int. applyIntIfPresent truncates toward zero, so 12.9 becomes
        // 12.
        applyIntIfPresent(pendingEdits.lifeBoundMaxLevel, lifeBoundConfig::setLifeBoundMaxLevel);
        applyIfPresent(pendingEdits.lifeBoundWeaponXpPerDamageDealt, lifeBoundConfig::setLifeBoundWeaponXpPerDamageDealt);
        applyIfPresent(pendingEdits.lifeBoundArmorXpPerDamageTaken, lifeBoundConfig::setLifeBoundArmorXpPerDamageTaken);
        applyIfPresent(pendingEdits.lifeBoundWeaponDamagePercentPerLevel, lifeBoundConfig::setLifeBoundWeaponDamagePercentPerLevel);
        applyIfPresent(pendingEdits.lifeBoundWeaponMaxDamagePercent, lifeBoundConfig::setLifeBoundWeaponMaxDamagePercent);
        applyIfPresent(pendingEdits.lifeBoundArmorReductionPercentAtMaxLevel, lifeBoundConfig::setLifeBoundArmorReductionPercentAtMaxLevel);
        applyIfPresent(pendingEdits.lifeBoundArmorMaxDamageReductionPercent, lifeBoundConfig::setLifeBoundArmorMaxDamageReductionPercent);
        applyIfPresent(pendingEdits.lifeBoundAwakenedBonusPercent, lifeBoundConfig::setAwakenedBonusPercent);
        applyIfPresent(pendingEdits.lifeBoundAwakenedProcChancePercent, value -> lifeBoundConfig.setAwakenedProcChance(value / 100f));
        Cultivation.getLifeBoundConfig().save();

        SkillTreeConfig skillTreeConfig = Cultivation.getSkillTreeConfig().get();
        applyIntIfPresent(pendingEdits.skillTreePointsPerAdvancement, skillTreeConfig::setPointsPerAdvancement);
        applyIntIfPresent(pendingEdits.skillTreePointsPerBreakthrough, skillTreeConfig::setPointsPerBreakthrough);
        applyIfPresent(pendingEdits.skillTreeQiCostReductionCap, skillTreeConfig::setQiCostReductionCapPercent);
        Cultivation.getSkillTreeConfig().save();

        AlchemyConfig alchemyConfig = Cultivation.getAlchemyConfig().get();
        applyIfPresent(pendingEdits.alchemyQiPillGainMultiplier, alchemyConfig::setQiPillGainMultiplier);
        applyIfPresent(pendingEdits.alchemyQiPillDurationSeconds, alchemyConfig::setQiPillDurationSeconds);
        applyIfPresent(pendingEdits.alchemyClarityPillRitualMultiplier, alchemyConfig::setClarityPillRitualSpeedMultiplier);
        applyIfPresent(pendingEdits.alchemyClarityPillDurationSeconds, alchemyConfig::setClarityPillDurationSeconds);
        applyIntIfPresent(pendingEdits.alchemyWardPillCharges, alchemyConfig::setWardPillShieldCharges);
        applyIntIfPresent(pendingEdits.alchemyWardPillMaxStoredCharges, alchemyConfig::setWardPillMaxStoredCharges);
        Cultivation.getAlchemyConfig().save();

        SectConfig sectConfig = Cultivation.getSectConfig().get();
        applyIntIfPresent(pendingEdits.sectMaxMembers, sectConfig::setSectMaxMembers);
        applyIntIfPresent(pendingEdits.sectHallMinVeinTier, sectConfig::setSectHallMinVeinTier);
        applyIfPresent(pendingEdits.sectQiBonusPercentRichHall, sectConfig::setSectQiBonusPercentRichHall);
        applyIfPresent(pendingEdits.sectQiBonusPercentDragonHall, sectConfig::setSectQiBonusPercentDragonHall);
        applyIntIfPresent(pendingEdits.sectInviteExpirySeconds, sectConfig::setSectInviteExpirySeconds);
        Cultivation.getSectConfig().save();

        DaoConfig daoConfig = Cultivation.getDaoConfig().get();
        applyIfPresent(pendingEdits.daoDamageBonusPercent, daoConfig::setDaoDamageBonusPercent);
        applyIfPresent(pendingEdits.daoCounterBonusPercent, daoConfig::setDaoCounterBonusPercent);
        applyIfPresent(pendingEdits.daoCounterPenaltyPercent, daoConfig::setDaoCounterPenaltyPercent);
        applyIfPresent(pendingEdits.daoWoodHealPercentOfDamage, daoConfig::setDaoWoodHealPercentOfDamage);
        applyIfPresent(pendingEdits.daoSwitchBaseQiCost, daoConfig::setDaoSwitchBaseQiCost);
        applyIfPresent(pendingEdits.daoBalanceBonusPercent, daoConfig::setBalanceBonusPercent);
        Cultivation.getDaoConfig().save();

        // The save confirmation goes only to a valid viewer. The configs were saved before this
        // check, so an invalid viewer still gets the save without the message.
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef != null && playerRef.isValid()) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.saved"));
        }

        // The pending edits are dropped only after every config is saved. Without this, the next
        // Save would apply the same old values again. Clearing the map makes setFieldValues show
        // the newly stored numbers.
        pendingEdits = new AdminEventData();
        pendingFieldValues.clear();
        UICommandBuilder commandBuilder = new UICommandBuilder();
        refreshConfigFieldValues(commandBuilder);
        sendUpdate(commandBuilder, new UIEventBuilder(), false);
    }

    /**
     * This resolves the target, copies the inputs and hands the change to the target's world.
     * Rejections found before the hand-off are reported to the admin straight away. The copied
     * inputs come from the pending fields, not from the event, because button events carry no
     * input values.
     */
    private void applyPlayerAction(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull String requestedAction) {
        PlayerRef adminPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (adminPlayerRef == null || !adminPlayerRef.isValid()) return;

        // An empty or blank identifier selects the admin. Otherwise the identifier is first read
        // as a UUID, as the dropdown entries send. If it is not a valid UUID, or no player has
        // that UUID, it is looked up as a username with exact matching that ignores case.
        String playerIdentifier = pendingPlayerName == null ? "" : pendingPlayerName.trim();
        PlayerRef targetPlayerRef;
        if (playerIdentifier.isEmpty()) {
            targetPlayerRef = adminPlayerRef;
        } else {
            PlayerRef byUuid = null;
            try {
                // UUID.fromString throws IllegalArgumentException on a malformed string. Catching
                // it here lets plain names such as "Steve" fall through to the username lookup.
                byUuid = Universe.get().getPlayer(UUID.fromString(playerIdentifier));
            } catch (IllegalArgumentException ignored) {
            }
            targetPlayerRef = byUuid != null
                    ? byUuid
                    : Universe.get().getPlayerByUsername(playerIdentifier, NameMatching.EXACT_IGNORE_CASE);
        }
        // Both a failed lookup and an invalid PlayerRef produce the same not-found message, which
        // includes the identifier that was tried.
        if (targetPlayerRef == null || !targetPlayerRef.isValid()) {
            adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.targetNotFound")
                    .param("player", playerIdentifier));
            return;
        }

        // A target with no valid entity reference cannot have its components changed, so it gets a
        // separate not-online message.
        Ref<EntityStore> targetRef = targetPlayerRef.getReference();
        if (targetRef == null || !targetRef.isValid()) {
            adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.targetNotOnline"));
            return;
        }

        // When the admin targets themself, each case below sends only the target message, so the
        // same player does not get two messages.
        boolean targetingSelf = targetPlayerRef.getUuid().equals(adminPlayerRef.getUuid());
        Store<EntityStore> targetStore = targetRef.getStore();
        World targetWorld = targetStore.getExternalData().getWorld();

        // These values are copied into effectively final locals so the task can capture them. The
        // task then uses the inputs as they were at the click, even if the admin changes a
        // dropdown before it runs.
        String action = requestedAction;
        String realmInput = pendingRealmInput;
        String stageInput = pendingStageInput;
        String raceInput = pendingRaceInput;
        Double qiInput = pendingQiInput;

        // The target's World is passed as the executor, so the component reads and writes below
        // run there and not on the thread that handled the click. A target without a
        // CultivationComponent makes every action return silently.
        CompletableFuture.runAsync(() -> {
            CultivationComponent cultivation = targetStore.getComponent(targetRef, CultivationComponent.getComponentType());
            if (cultivation == null) return;

            switch (action) {
                case "setrealm" -> {
                    // fromName returns null for a name it does not recognise. In that case only
                    // the admin is told, and the target's component is left untouched.
                    CultivationRealm realm = CultivationRealm.fromName(realmInput);
                    if (realm == null) {
                        adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.invalidRealm"));
                        return;
                    }
                    // The stats are applied again after the realm changes. Without that call, the
                    // stats derived from the realm would still match the old realm.
                    cultivation.setRealm(realm);
                    CultivationManager.applyRealmStats(targetStore, targetRef, cultivation);
                    targetPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.realmSetByAdmin")
                            .param("realm", Message.translation(realm.getTranslationKey())));
                    if (!targetingSelf) {
                        adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.realmSetConfirm")
                                .param("player", targetPlayerRef.getUsername())
                                .param("realm", Message.translation(realm.getTranslationKey())));
                    }
                }
                case "setstage" -> {
                    CultivationStage stage = CultivationStage.fromName(stageInput);
                    if (stage == null) {
                        adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.invalidStage"));
                        return;
                    }
                    // This works like setrealm but changes only the stage, and it also applies the
                    // stats again afterward.
                    cultivation.setStage(stage);
                    CultivationManager.applyRealmStats(targetStore, targetRef, cultivation);
                    targetPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.stageSetByAdmin")
                            .param("stage", Message.translation(stage.getTranslationKey())));
                    if (!targetingSelf) {
                        adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.stageSetConfirm")
                                .param("player", targetPlayerRef.getUsername())
                                .param("stage", Message.translation(stage.getTranslationKey())));
                    }
                }
                // This case is reached only through confirmreset. It puts the target back at the
                // start: the first realm named here, the early stage and zero Qi. The stats are
                // applied again, and breakthrough progress is cleared when the target has a state
                // component.
                case "reset" -> {
                    cultivation.setRealm(CultivationRealm.BODY_REFINEMENT);
                    cultivation.setStage(CultivationStage.EARLY);
                    cultivation.setQi(0.0f);
                    CultivationManager.applyRealmStats(targetStore, targetRef, cultivation);
                    CultivationStateComponent state = targetStore.getComponent(targetRef, CultivationStateComponent.getComponentType());
                    if (state != null) state.resetBreakthroughProgress();
                    targetPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.resetByAdmin"));
                    if (!targetingSelf) {
                        adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.resetConfirm")
                                .param("player", targetPlayerRef.getUsername()));
                    }
                }
                // Targets without a RaceComponent are skipped silently. The realm gate is enforced
                // unless RaceSystemConfig says admins bypass it. When the gate blocks, the admin
                // is told and the race is not changed.
                case "setrace" -> {
                    RaceComponent raceComponent = targetStore.getComponent(targetRef, RaceComponent.getComponentType());
                    if (raceComponent == null) return;
                    PlayerRace race = PlayerRace.fromName(raceInput);
                    if (race == null) {
                        adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.invalidRace"));
                        return;
                    }
                    RaceSystemConfig raceSystemConfig = Cultivation.getRaceSystemConfig().get();
                    if (!raceSystemConfig.isRaceAdminBypassesRealmGate()
                            && !RaceManager.isEligibleForRaceSelection(cultivation, race)) {
                        adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.raceGateBlocked")
                                .param("player", targetPlayerRef.getUsername()));
                        return;
                    }
                    RaceManager.adminSetRace(targetStore, targetRef, raceComponent, cultivation, race);
                    targetPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.raceSetByAdmin")
                            .param("race", race.toMessage()));
                    if (!targetingSelf) {
                        adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.raceSetConfirm")
                                .param("player", targetPlayerRef.getUsername())
                                .param("race", race.toMessage()));
                    }
                }
                // This always grants exactly one race choice, and the message parameters hard-code
                // the same amount as the text "1".
                case "grantracechoice" -> {
                    RaceComponent raceComponent = targetStore.getComponent(targetRef, RaceComponent.getComponentType());
                    if (raceComponent == null) return;
                    RaceManager.grantRaceChoice(raceComponent, 1);
                    targetPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.raceChoiceGranted")
                            .param("amount", "1"));
                    if (!targetingSelf) {
                        adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.raceChoiceGrantConfirm")
                                .param("player", targetPlayerRef.getUsername())
                                .param("amount", "1"));
                    }
                }
                // This always adds exactly one skill point. Targets without a SkillTreeComponent
                // are skipped silently.
                case "grantskillpoints" -> {
                    SkillTreeComponent skillTree = targetStore.getComponent(targetRef, SkillTreeComponent.getComponentType());
                    if (skillTree == null) return;
                    skillTree.addPoints(1);
                    targetPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.skillPointsGranted")
                            .param("amount", "1"));
                    if (!targetingSelf) {
                        adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.skillPointsGrantConfirm")
                                .param("player", targetPlayerRef.getUsername())
                                .param("amount", "1"));
                    }
                }
                case "setqi" -> {
                    // A null or negative entry is rejected, while zero is accepted. The value is
                    // narrowed to float for storage and truncated to an int for the messages, so
                    // 123.9 is stored as 123.9 and reported as "123".
                    if (qiInput == null || qiInput < 0) {
                        adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.invalidQi"));
                        return;
                    }
                    float qi = qiInput.floatValue();
                    cultivation.setQi(qi);
                    // Only the HUD is refreshed here. Unlike setrealm and setstage, this action
                    // does not apply the realm stats again.
                    CultivationManager.refreshHud(targetStore, targetRef, cultivation);
                    targetPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.qiSetByAdmin")
                            .param("qi", String.valueOf((int) qi)));
                    if (!targetingSelf) {
                        adminPlayerRef.sendMessage(Message.translation("server.commands.cultivation.admin.playerMsg.qiSetConfirm")
                                .param("player", targetPlayerRef.getUsername())
                                .param("qi", String.valueOf((int) qi)));
                    }
                }
            }
        }, targetWorld);
    }

    /**
     * A null value means the field was not edited, so the setter is not called. The narrowing to
     * float can round values that need more precision than a float holds.
     */
    private static void applyIfPresent(Double value, Consumer<Float> setter) {
        if (value != null) {
            setter.accept(value.floatValue());
        }
    }

    /**
     * This uses Java's double-to-int narrowing: it truncates toward zero (-1.5 becomes -1), clamps
     * values outside the int range to the int limits and turns NaN into 0.
     */
    private static void applyIntIfPresent(Double value, Consumer<Integer> setter) {
        if (value != null) {
            setter.accept(value.intValue());
        }
    }

    /**
     * A linear scan with an exact, case-sensitive match on the section key. It returns -1 when
     * nothing matches, and the caller then keeps the current index.
     */
    private static int indexOfSection(@Nonnull String key) {
        for (int index = 0; index < SECTIONS.size(); index++) {
            if (SECTIONS.get(index).key().equals(key)) return index;
        }
        return -1;
    }

    /**
     * One payload type serves every event on the page. Each event decodes only the keys it
     * carries, so the non-null fields show what kind of event arrived. An instance also serves as
     * the unsaved-edit accumulator held in pendingEdits.
     */
    public static class AdminEventData {
        /**
         * The Save button's action value. handleDataEvent excludes it from the player-action
         * branch, and it is the only non-null action that reaches the config writes.
         */
        static final String ACTION_SAVE = "save";

        /**
         * Each @-prefixed numeric key is paired in the row bindings with a selector string for the
         * input's value. Each one must equal the key of the matching ConfigField above.
         */
        static final String KEY_BASE_QI = "@BaseQiRequirement";
        static final String KEY_SUBSTAGE_GROWTH = "@SubstageGrowthRate";
        static final String KEY_REALM_BASE = "@RealmBaseMultiplier";
        static final String KEY_REALM_BREAKTHROUGH = "@RealmBreakthroughMultiplier";
        static final String KEY_HEALTH_PER_LEVEL = "@HealthPerLevel";
        static final String KEY_DAMAGE_PERCENT = "@DamagePercentPerLevel";

        static final String KEY_SPIRIT_CORE_QI = "@SpiritCoreQiValue";
        static final String KEY_PROFOUND_CORE_QI = "@ProfoundCoreQiValue";
        static final String KEY_DIVINE_CORE_QI = "@DivineCoreQiValue";
        static final String KEY_MEDITATION_BONUS = "@MeditationCoreBonusMultiplier";

        static final String KEY_BREAKTHROUGH_MIN_CHUNK_QI = "@BreakthroughMinChunkQi";
        static final String KEY_BREAKTHROUGH_BASE_SECONDS = "@BreakthroughBaseSeconds";
        static final String KEY_BREAKTHROUGH_DURATION_MULTIPLIER = "@BreakthroughDurationRealmMultiplier";
        static final String KEY_ADVANCEMENT_MIN_CHUNK_QI = "@AdvancementMinChunkQi";
        static final String KEY_ADVANCEMENT_BASE_SECONDS = "@AdvancementBaseSeconds";
        static final String KEY_ADVANCEMENT_DURATION_MULTIPLIER = "@AdvancementDurationRealmMultiplier";

        static final String KEY_LIFEBOUND_BASE_XP = "@LifeBoundBaseXpRequirement";
        static final String KEY_LIFEBOUND_XP_GROWTH = "@LifeBoundXpGrowthRate";
        static final String KEY_LIFEBOUND_MAX_LEVEL = "@LifeBoundMaxLevel";
        static final String KEY_LIFEBOUND_WEAPON_XP_PER_DAMAGE = "@LifeBoundWeaponXpPerDamageDealt";
        static final String KEY_LIFEBOUND_ARMOR_XP_PER_DAMAGE = "@LifeBoundArmorXpPerDamageTaken";
        static final String KEY_LIFEBOUND_WEAPON_DAMAGE_PERCENT = "@LifeBoundWeaponDamagePercentPerLevel";
        static final String KEY_LIFEBOUND_WEAPON_MAX_DAMAGE = "@LifeBoundWeaponMaxDamagePercent";
        static final String KEY_LIFEBOUND_ARMOR_REDUCTION_PERCENT = "@LifeBoundArmorReductionPercentAtMaxLevel";
        static final String KEY_LIFEBOUND_ARMOR_MAX_REDUCTION = "@LifeBoundArmorMaxDamageReductionPercent";
        static final String KEY_LIFEBOUND_AWAKENED_BONUS = "@LifeBoundAwakenedBonusPercent";
        static final String KEY_LIFEBOUND_AWAKENED_PROC = "@LifeBoundAwakenedProcChancePercent";

        static final String KEY_SKILLTREE_POINTS_PER_ADVANCEMENT = "@SkillTreePointsPerAdvancement";
        static final String KEY_SKILLTREE_POINTS_PER_BREAKTHROUGH = "@SkillTreePointsPerBreakthrough";
        static final String KEY_SKILLTREE_QI_COST_CAP = "@SkillTreeQiCostReductionCapPercent";

        static final String KEY_DAO_DAMAGE_BONUS = "@DaoDamageBonusPercent";
        static final String KEY_DAO_COUNTER_BONUS = "@DaoCounterBonusPercent";
        static final String KEY_DAO_COUNTER_PENALTY = "@DaoCounterPenaltyPercent";
        static final String KEY_DAO_WOOD_HEAL = "@DaoWoodHealPercentOfDamage";
        static final String KEY_DAO_SWITCH_COST = "@DaoSwitchBaseQiCost";
        static final String KEY_DAO_BALANCE_BONUS = "@DaoBalanceBonusPercent";

        static final String KEY_SECT_MAX_MEMBERS = "@SectMaxMembers";
        static final String KEY_SECT_HALL_MIN_TIER = "@SectHallMinVeinTier";
        static final String KEY_SECT_QI_BONUS_RICH = "@SectQiBonusPercentRichHall";
        static final String KEY_SECT_QI_BONUS_DRAGON = "@SectQiBonusPercentDragonHall";
        static final String KEY_SECT_INVITE_EXPIRY = "@SectInviteExpirySeconds";

        static final String KEY_ALCHEMY_QI_PILL_MULT = "@AlchemyQiPillGainMultiplier";
        static final String KEY_ALCHEMY_QI_PILL_DURATION = "@AlchemyQiPillDurationSeconds";
        static final String KEY_ALCHEMY_CLARITY_MULT = "@AlchemyClarityPillRitualMultiplier";
        static final String KEY_ALCHEMY_CLARITY_DURATION = "@AlchemyClarityPillDurationSeconds";
        static final String KEY_ALCHEMY_WARD_CHARGES = "@AlchemyWardPillCharges";
        static final String KEY_ALCHEMY_WARD_MAX = "@AlchemyWardPillMaxStoredCharges";

        static final String KEY_TRIBULATION_INTERVAL = "@TribulationStrikeIntervalSeconds";
        static final String KEY_TRIBULATION_DAMAGE_PERCENT = "@TribulationDamagePercent";
        static final String KEY_TRIBULATION_REALM_MULTIPLIER = "@TribulationDamageRealmMultiplier";
        static final String KEY_ADVANCEMENT_TRIBULATION_DAMAGE = "@AdvancementTribulationDamagePercent";

        static final String KEY_VEIN_REGEN_PER_SECOND = "@VeinRegenPerSecond";
        static final String KEY_VEIN_DRAIN_PER_SECOND = "@VeinDrainPerSecond";
        static final String KEY_VEIN_RICH_CHANCE = "@VeinRichChancePercent";
        static final String KEY_VEIN_RICH_REGEN_MULT = "@VeinRichRegenMultiplier";
        static final String KEY_VEIN_DRAGON_CHANCE = "@VeinDragonChancePercent";
        static final String KEY_VEIN_DRAGON_MIN_QI = "@VeinDragonMinQi";
        static final String KEY_VEIN_DRAGON_MAX_QI = "@VeinDragonMaxQi";
        static final String KEY_VEIN_DRAGON_REGEN_MULT = "@VeinDragonRegenMultiplier";

        /**
         * These unprefixed keys carry literal strings set in the bindings: a tab name, a section
         * key, an action name or a field key.
         */
        static final String KEY_TAB = "Tab";
        static final String KEY_SECTION = "Section";
        static final String KEY_ACTION = "Action";
        static final String KEY_FIELD = "Field";
        static final String KEY_FIELD_VALUE = "@FieldValue";

        /**
         * The players-tab input keys, each bound to one dropdown or number input. handleDataEvent
         * stores whichever one arrives into its matching pending field.
         */
        static final String KEY_PLAYER_NAME = "@PlayerName";
        static final String KEY_REALM_INPUT = "@RealmInput";
        static final String KEY_STAGE_INPUT = "@StageInput";
        static final String KEY_RACE_INPUT = "@RaceInput";
        static final String KEY_QI_INPUT = "@QiInput";

        /**
         * Every config key decodes through LenientDoubleCodec into a Double. The string keys
         * decode through Codec.STRING. Keys missing from a payload leave their field null, and the
         * handler relies on those nulls to pick a branch. Nav has no constant and is read under
         * its literal name.
         */
        public static final BuilderCodec<AdminEventData> CODEC = BuilderCodec.<AdminEventData>builder(
                        AdminEventData.class, AdminEventData::new)

                .addField(new KeyedCodec<>(KEY_BASE_QI, LenientDoubleCodec.INSTANCE), (e, d) -> e.baseQiRequirement = d, e -> e.baseQiRequirement)
                .addField(new KeyedCodec<>(KEY_SUBSTAGE_GROWTH, LenientDoubleCodec.INSTANCE), (e, d) -> e.substageGrowthRate = d, e -> e.substageGrowthRate)
                .addField(new KeyedCodec<>(KEY_REALM_BASE, LenientDoubleCodec.INSTANCE), (e, d) -> e.realmBaseMultiplier = d, e -> e.realmBaseMultiplier)
                .addField(new KeyedCodec<>(KEY_REALM_BREAKTHROUGH, LenientDoubleCodec.INSTANCE), (e, d) -> e.realmBreakthroughMultiplier = d, e -> e.realmBreakthroughMultiplier)
                .addField(new KeyedCodec<>(KEY_HEALTH_PER_LEVEL, LenientDoubleCodec.INSTANCE), (e, d) -> e.healthPerLevel = d, e -> e.healthPerLevel)
                .addField(new KeyedCodec<>(KEY_DAMAGE_PERCENT, LenientDoubleCodec.INSTANCE), (e, d) -> e.damagePercentPerLevel = d, e -> e.damagePercentPerLevel)

                .addField(new KeyedCodec<>(KEY_SPIRIT_CORE_QI, LenientDoubleCodec.INSTANCE), (e, d) -> e.spiritCoreQiValue = d, e -> e.spiritCoreQiValue)
                .addField(new KeyedCodec<>(KEY_PROFOUND_CORE_QI, LenientDoubleCodec.INSTANCE), (e, d) -> e.profoundCoreQiValue = d, e -> e.profoundCoreQiValue)
                .addField(new KeyedCodec<>(KEY_DIVINE_CORE_QI, LenientDoubleCodec.INSTANCE), (e, d) -> e.divineCoreQiValue = d, e -> e.divineCoreQiValue)
                .addField(new KeyedCodec<>(KEY_MEDITATION_BONUS, LenientDoubleCodec.INSTANCE), (e, d) -> e.meditationCoreBonusMultiplier = d, e -> e.meditationCoreBonusMultiplier)

                .addField(new KeyedCodec<>(KEY_BREAKTHROUGH_MIN_CHUNK_QI, LenientDoubleCodec.INSTANCE), (e, d) -> e.breakthroughMinChunkQi = d, e -> e.breakthroughMinChunkQi)
                .addField(new KeyedCodec<>(KEY_BREAKTHROUGH_BASE_SECONDS, LenientDoubleCodec.INSTANCE), (e, d) -> e.breakthroughBaseSeconds = d, e -> e.breakthroughBaseSeconds)
                .addField(new KeyedCodec<>(KEY_BREAKTHROUGH_DURATION_MULTIPLIER, LenientDoubleCodec.INSTANCE), (e, d) -> e.breakthroughDurationRealmMultiplier = d, e -> e.breakthroughDurationRealmMultiplier)
                .addField(new KeyedCodec<>(KEY_ADVANCEMENT_MIN_CHUNK_QI, LenientDoubleCodec.INSTANCE), (e, d) -> e.advancementMinChunkQi = d, e -> e.advancementMinChunkQi)
                .addField(new KeyedCodec<>(KEY_ADVANCEMENT_BASE_SECONDS, LenientDoubleCodec.INSTANCE), (e, d) -> e.advancementBaseSeconds = d, e -> e.advancementBaseSeconds)
                .addField(new KeyedCodec<>(KEY_ADVANCEMENT_DURATION_MULTIPLIER, LenientDoubleCodec.INSTANCE), (e, d) -> e.advancementDurationRealmMultiplier = d, e -> e.advancementDurationRealmMultiplier)

                .addField(new KeyedCodec<>(KEY_LIFEBOUND_BASE_XP, LenientDoubleCodec.INSTANCE), (e, d) -> e.lifeBoundBaseXpRequirement = d, e -> e.lifeBoundBaseXpRequirement)
                .addField(new KeyedCodec<>(KEY_LIFEBOUND_XP_GROWTH, LenientDoubleCodec.INSTANCE), (e, d) -> e.lifeBoundXpGrowthRate = d, e -> e.lifeBoundXpGrowthRate)
                .addField(new KeyedCodec<>(KEY_LIFEBOUND_MAX_LEVEL, LenientDoubleCodec.INSTANCE), (e, d) -> e.lifeBoundMaxLevel = d, e -> e.lifeBoundMaxLevel)
                .addField(new KeyedCodec<>(KEY_LIFEBOUND_WEAPON_XP_PER_DAMAGE, LenientDoubleCodec.INSTANCE), (e, d) -> e.lifeBoundWeaponXpPerDamageDealt = d, e -> e.lifeBoundWeaponXpPerDamageDealt)
                .addField(new KeyedCodec<>(KEY_LIFEBOUND_ARMOR_XP_PER_DAMAGE, LenientDoubleCodec.INSTANCE), (e, d) -> e.lifeBoundArmorXpPerDamageTaken = d, e -> e.lifeBoundArmorXpPerDamageTaken)
                .addField(new KeyedCodec<>(KEY_LIFEBOUND_WEAPON_DAMAGE_PERCENT, LenientDoubleCodec.INSTANCE), (e, d) -> e.lifeBoundWeaponDamagePercentPerLevel = d, e -> e.lifeBoundWeaponDamagePercentPerLevel)
                .addField(new KeyedCodec<>(KEY_LIFEBOUND_WEAPON_MAX_DAMAGE, LenientDoubleCodec.INSTANCE), (e, d) -> e.lifeBoundWeaponMaxDamagePercent = d, e -> e.lifeBoundWeaponMaxDamagePercent)
                .addField(new KeyedCodec<>(KEY_LIFEBOUND_ARMOR_REDUCTION_PERCENT, LenientDoubleCodec.INSTANCE), (e, d) -> e.lifeBoundArmorReductionPercentAtMaxLevel = d, e -> e.lifeBoundArmorReductionPercentAtMaxLevel)
                .addField(new KeyedCodec<>(KEY_LIFEBOUND_ARMOR_MAX_REDUCTION, LenientDoubleCodec.INSTANCE), (e, d) -> e.lifeBoundArmorMaxDamageReductionPercent = d, e -> e.lifeBoundArmorMaxDamageReductionPercent)
                .addField(new KeyedCodec<>(KEY_LIFEBOUND_AWAKENED_BONUS, LenientDoubleCodec.INSTANCE), (e, d) -> e.lifeBoundAwakenedBonusPercent = d, e -> e.lifeBoundAwakenedBonusPercent)
                .addField(new KeyedCodec<>(KEY_LIFEBOUND_AWAKENED_PROC, LenientDoubleCodec.INSTANCE), (e, d) -> e.lifeBoundAwakenedProcChancePercent = d, e -> e.lifeBoundAwakenedProcChancePercent)

                .addField(new KeyedCodec<>(KEY_SKILLTREE_POINTS_PER_ADVANCEMENT, LenientDoubleCodec.INSTANCE), (e, d) -> e.skillTreePointsPerAdvancement = d, e -> e.skillTreePointsPerAdvancement)
                .addField(new KeyedCodec<>(KEY_SKILLTREE_POINTS_PER_BREAKTHROUGH, LenientDoubleCodec.INSTANCE), (e, d) -> e.skillTreePointsPerBreakthrough = d, e -> e.skillTreePointsPerBreakthrough)
                .addField(new KeyedCodec<>(KEY_SKILLTREE_QI_COST_CAP, LenientDoubleCodec.INSTANCE), (e, d) -> e.skillTreeQiCostReductionCap = d, e -> e.skillTreeQiCostReductionCap)

                .addField(new KeyedCodec<>(KEY_DAO_DAMAGE_BONUS, LenientDoubleCodec.INSTANCE), (e, d) -> e.daoDamageBonusPercent = d, e -> e.daoDamageBonusPercent)
                .addField(new KeyedCodec<>(KEY_DAO_COUNTER_BONUS, LenientDoubleCodec.INSTANCE), (e, d) -> e.daoCounterBonusPercent = d, e -> e.daoCounterBonusPercent)
                .addField(new KeyedCodec<>(KEY_DAO_COUNTER_PENALTY, LenientDoubleCodec.INSTANCE), (e, d) -> e.daoCounterPenaltyPercent = d, e -> e.daoCounterPenaltyPercent)
                .addField(new KeyedCodec<>(KEY_DAO_WOOD_HEAL, LenientDoubleCodec.INSTANCE), (e, d) -> e.daoWoodHealPercentOfDamage = d, e -> e.daoWoodHealPercentOfDamage)
                .addField(new KeyedCodec<>(KEY_DAO_SWITCH_COST, LenientDoubleCodec.INSTANCE), (e, d) -> e.daoSwitchBaseQiCost = d, e -> e.daoSwitchBaseQiCost)
                .addField(new KeyedCodec<>(KEY_DAO_BALANCE_BONUS, LenientDoubleCodec.INSTANCE), (e, d) -> e.daoBalanceBonusPercent = d, e -> e.daoBalanceBonusPercent)

                .addField(new KeyedCodec<>(KEY_SECT_MAX_MEMBERS, LenientDoubleCodec.INSTANCE), (e, d) -> e.sectMaxMembers = d, e -> e.sectMaxMembers)
                .addField(new KeyedCodec<>(KEY_SECT_HALL_MIN_TIER, LenientDoubleCodec.INSTANCE), (e, d) -> e.sectHallMinVeinTier = d, e -> e.sectHallMinVeinTier)
                .addField(new KeyedCodec<>(KEY_SECT_QI_BONUS_RICH, LenientDoubleCodec.INSTANCE), (e, d) -> e.sectQiBonusPercentRichHall = d, e -> e.sectQiBonusPercentRichHall)
                .addField(new KeyedCodec<>(KEY_SECT_QI_BONUS_DRAGON, LenientDoubleCodec.INSTANCE), (e, d) -> e.sectQiBonusPercentDragonHall = d, e -> e.sectQiBonusPercentDragonHall)
                .addField(new KeyedCodec<>(KEY_SECT_INVITE_EXPIRY, LenientDoubleCodec.INSTANCE), (e, d) -> e.sectInviteExpirySeconds = d, e -> e.sectInviteExpirySeconds)

                .addField(new KeyedCodec<>(KEY_ALCHEMY_QI_PILL_MULT, LenientDoubleCodec.INSTANCE), (e, d) -> e.alchemyQiPillGainMultiplier = d, e -> e.alchemyQiPillGainMultiplier)
                .addField(new KeyedCodec<>(KEY_ALCHEMY_QI_PILL_DURATION, LenientDoubleCodec.INSTANCE), (e, d) -> e.alchemyQiPillDurationSeconds = d, e -> e.alchemyQiPillDurationSeconds)
                .addField(new KeyedCodec<>(KEY_ALCHEMY_CLARITY_MULT, LenientDoubleCodec.INSTANCE), (e, d) -> e.alchemyClarityPillRitualMultiplier = d, e -> e.alchemyClarityPillRitualMultiplier)
                .addField(new KeyedCodec<>(KEY_ALCHEMY_CLARITY_DURATION, LenientDoubleCodec.INSTANCE), (e, d) -> e.alchemyClarityPillDurationSeconds = d, e -> e.alchemyClarityPillDurationSeconds)
                .addField(new KeyedCodec<>(KEY_ALCHEMY_WARD_CHARGES, LenientDoubleCodec.INSTANCE), (e, d) -> e.alchemyWardPillCharges = d, e -> e.alchemyWardPillCharges)
                .addField(new KeyedCodec<>(KEY_ALCHEMY_WARD_MAX, LenientDoubleCodec.INSTANCE), (e, d) -> e.alchemyWardPillMaxStoredCharges = d, e -> e.alchemyWardPillMaxStoredCharges)

                .addField(new KeyedCodec<>(KEY_TRIBULATION_INTERVAL, LenientDoubleCodec.INSTANCE), (e, d) -> e.tribulationStrikeIntervalSeconds = d, e -> e.tribulationStrikeIntervalSeconds)
                .addField(new KeyedCodec<>(KEY_TRIBULATION_DAMAGE_PERCENT, LenientDoubleCodec.INSTANCE), (e, d) -> e.tribulationDamagePercent = d, e -> e.tribulationDamagePercent)
                .addField(new KeyedCodec<>(KEY_TRIBULATION_REALM_MULTIPLIER, LenientDoubleCodec.INSTANCE), (e, d) -> e.tribulationDamageRealmMultiplier = d, e -> e.tribulationDamageRealmMultiplier)
                .addField(new KeyedCodec<>(KEY_ADVANCEMENT_TRIBULATION_DAMAGE, LenientDoubleCodec.INSTANCE), (e, d) -> e.advancementTribulationDamagePercent = d, e -> e.advancementTribulationDamagePercent)

                .addField(new KeyedCodec<>(KEY_VEIN_REGEN_PER_SECOND, LenientDoubleCodec.INSTANCE), (e, d) -> e.veinRegenPerSecond = d, e -> e.veinRegenPerSecond)
                .addField(new KeyedCodec<>(KEY_VEIN_DRAIN_PER_SECOND, LenientDoubleCodec.INSTANCE), (e, d) -> e.veinDrainPerSecond = d, e -> e.veinDrainPerSecond)
                .addField(new KeyedCodec<>(KEY_VEIN_RICH_CHANCE, LenientDoubleCodec.INSTANCE), (e, d) -> e.veinRichChancePercent = d, e -> e.veinRichChancePercent)
                .addField(new KeyedCodec<>(KEY_VEIN_RICH_REGEN_MULT, LenientDoubleCodec.INSTANCE), (e, d) -> e.veinRichRegenMultiplier = d, e -> e.veinRichRegenMultiplier)
                .addField(new KeyedCodec<>(KEY_VEIN_DRAGON_CHANCE, LenientDoubleCodec.INSTANCE), (e, d) -> e.veinDragonChancePercent = d, e -> e.veinDragonChancePercent)
                .addField(new KeyedCodec<>(KEY_VEIN_DRAGON_MIN_QI, LenientDoubleCodec.INSTANCE), (e, d) -> e.veinDragonMinQi = d, e -> e.veinDragonMinQi)
                .addField(new KeyedCodec<>(KEY_VEIN_DRAGON_MAX_QI, LenientDoubleCodec.INSTANCE), (e, d) -> e.veinDragonMaxQi = d, e -> e.veinDragonMaxQi)
                .addField(new KeyedCodec<>(KEY_VEIN_DRAGON_REGEN_MULT, LenientDoubleCodec.INSTANCE), (e, d) -> e.veinDragonRegenMultiplier = d, e -> e.veinDragonRegenMultiplier)

                .addField(new KeyedCodec<>(KEY_TAB, Codec.STRING), (e, s) -> e.tab = s, e -> e.tab)
                .addField(new KeyedCodec<>(KEY_SECTION, Codec.STRING), (e, s) -> e.section = s, e -> e.section)
                .addField(new KeyedCodec<>(KEY_FIELD, Codec.STRING), (e, s) -> e.field = s, e -> e.field)
                .addField(new KeyedCodec<>(KEY_FIELD_VALUE, LenientDoubleCodec.INSTANCE), (e, d) -> e.fieldValue = d, e -> e.fieldValue)
                .addField(new KeyedCodec<>(KEY_ACTION, Codec.STRING), (e, s) -> e.action = s, e -> e.action)
                .addField(new KeyedCodec<>(KEY_PLAYER_NAME, Codec.STRING), (e, s) -> e.playerName = s, e -> e.playerName)
                .addField(new KeyedCodec<>(KEY_REALM_INPUT, Codec.STRING), (e, s) -> e.realmInput = s, e -> e.realmInput)
                .addField(new KeyedCodec<>(KEY_STAGE_INPUT, Codec.STRING), (e, s) -> e.stageInput = s, e -> e.stageInput)
                .addField(new KeyedCodec<>(KEY_RACE_INPUT, Codec.STRING), (e, s) -> e.raceInput = s, e -> e.raceInput)
                .addField(new KeyedCodec<>(KEY_QI_INPUT, LenientDoubleCodec.INSTANCE), (e, d) -> e.qiInput = d, e -> e.qiInput)
                .addField(new KeyedCodec<>("Nav", Codec.STRING), (e, s) -> e.nav = s, e -> e.nav)

                .build();

        /**
         * Each numeric field stays null unless its key was sent. In pendingEdits, null means
         * "leave the stored setting as it is".
         */
        private Double baseQiRequirement;
        private Double substageGrowthRate;
        private Double realmBaseMultiplier;
        private Double realmBreakthroughMultiplier;
        private Double healthPerLevel;
        private Double damagePercentPerLevel;

        private Double spiritCoreQiValue;
        private Double profoundCoreQiValue;
        private Double divineCoreQiValue;
        private Double meditationCoreBonusMultiplier;

        private Double breakthroughMinChunkQi;
        private Double breakthroughBaseSeconds;
        private Double breakthroughDurationRealmMultiplier;
        private Double advancementMinChunkQi;
        private Double advancementBaseSeconds;
        private Double advancementDurationRealmMultiplier;

        private Double lifeBoundBaseXpRequirement;
        private Double lifeBoundXpGrowthRate;
        private Double lifeBoundMaxLevel;
        private Double lifeBoundWeaponXpPerDamageDealt;
        private Double lifeBoundArmorXpPerDamageTaken;
        private Double lifeBoundWeaponDamagePercentPerLevel;
        private Double lifeBoundWeaponMaxDamagePercent;
        private Double lifeBoundArmorReductionPercentAtMaxLevel;
        private Double lifeBoundArmorMaxDamageReductionPercent;
        private Double lifeBoundAwakenedBonusPercent;
        private Double lifeBoundAwakenedProcChancePercent;

        private Double skillTreePointsPerAdvancement;
        private Double skillTreePointsPerBreakthrough;
        private Double skillTreeQiCostReductionCap;

        private Double daoDamageBonusPercent;
        private Double daoCounterBonusPercent;
        private Double daoCounterPenaltyPercent;
        private Double daoWoodHealPercentOfDamage;
        private Double daoSwitchBaseQiCost;
        private Double daoBalanceBonusPercent;

        private Double sectMaxMembers;
        private Double sectHallMinVeinTier;
        private Double sectQiBonusPercentRichHall;
        private Double sectQiBonusPercentDragonHall;
        private Double sectInviteExpirySeconds;

        private Double alchemyQiPillGainMultiplier;
        private Double alchemyQiPillDurationSeconds;
        private Double alchemyClarityPillRitualMultiplier;
        private Double alchemyClarityPillDurationSeconds;
        private Double alchemyWardPillCharges;
        private Double alchemyWardPillMaxStoredCharges;

        private Double tribulationStrikeIntervalSeconds;
        private Double tribulationDamagePercent;
        private Double tribulationDamageRealmMultiplier;
        private Double advancementTribulationDamagePercent;

        private Double veinRegenPerSecond;
        private Double veinDrainPerSecond;
        private Double veinRichChancePercent;
        private Double veinRichRegenMultiplier;
        private Double veinDragonChancePercent;
        private Double veinDragonMinQi;
        private Double veinDragonMaxQi;
        private Double veinDragonRegenMultiplier;

        /**
         * Per-event routing data. mergeFrom does not copy these, so they never build up in
         * pendingEdits.
         */
        private String tab;
        private String section;
        private String field;
        private Double fieldValue;
        private String action;
        private String playerName;
        private String realmInput;
        private String stageInput;
        private String raceInput;
        private Double qiInput;
        private String nav;

        /**
         * Copies only the non-null numeric config fields, and a newer value replaces an older one
         * for the same setting. For example, merging an event with baseQiRequirement 250 into an
         * accumulator that already holds 200 leaves 250, and every other field stays as it was. A
         * field added to the codec must also be added here, or its edits are never saved.
         */
        void mergeFrom(@Nonnull AdminEventData other) {
            if (other.baseQiRequirement != null) { baseQiRequirement = other.baseQiRequirement; }
            if (other.substageGrowthRate != null) { substageGrowthRate = other.substageGrowthRate; }
            if (other.realmBaseMultiplier != null) { realmBaseMultiplier = other.realmBaseMultiplier; }
            if (other.realmBreakthroughMultiplier != null) { realmBreakthroughMultiplier = other.realmBreakthroughMultiplier; }
            if (other.healthPerLevel != null) { healthPerLevel = other.healthPerLevel; }
            if (other.damagePercentPerLevel != null) { damagePercentPerLevel = other.damagePercentPerLevel; }
            if (other.spiritCoreQiValue != null) { spiritCoreQiValue = other.spiritCoreQiValue; }
            if (other.profoundCoreQiValue != null) { profoundCoreQiValue = other.profoundCoreQiValue; }
            if (other.divineCoreQiValue != null) { divineCoreQiValue = other.divineCoreQiValue; }
            if (other.meditationCoreBonusMultiplier != null) { meditationCoreBonusMultiplier = other.meditationCoreBonusMultiplier; }
            if (other.breakthroughMinChunkQi != null) { breakthroughMinChunkQi = other.breakthroughMinChunkQi; }
            if (other.breakthroughBaseSeconds != null) { breakthroughBaseSeconds = other.breakthroughBaseSeconds; }
            if (other.breakthroughDurationRealmMultiplier != null) { breakthroughDurationRealmMultiplier = other.breakthroughDurationRealmMultiplier; }
            if (other.advancementMinChunkQi != null) { advancementMinChunkQi = other.advancementMinChunkQi; }
            if (other.advancementBaseSeconds != null) { advancementBaseSeconds = other.advancementBaseSeconds; }
            if (other.advancementDurationRealmMultiplier != null) { advancementDurationRealmMultiplier = other.advancementDurationRealmMultiplier; }
            if (other.lifeBoundBaseXpRequirement != null) { lifeBoundBaseXpRequirement = other.lifeBoundBaseXpRequirement; }
            if (other.lifeBoundXpGrowthRate != null) { lifeBoundXpGrowthRate = other.lifeBoundXpGrowthRate; }
            if (other.lifeBoundMaxLevel != null) { lifeBoundMaxLevel = other.lifeBoundMaxLevel; }
            if (other.lifeBoundWeaponXpPerDamageDealt != null) { lifeBoundWeaponXpPerDamageDealt = other.lifeBoundWeaponXpPerDamageDealt; }
            if (other.lifeBoundArmorXpPerDamageTaken != null) { lifeBoundArmorXpPerDamageTaken = other.lifeBoundArmorXpPerDamageTaken; }
            if (other.lifeBoundWeaponDamagePercentPerLevel != null) { lifeBoundWeaponDamagePercentPerLevel = other.lifeBoundWeaponDamagePercentPerLevel; }
            if (other.lifeBoundWeaponMaxDamagePercent != null) { lifeBoundWeaponMaxDamagePercent = other.lifeBoundWeaponMaxDamagePercent; }
            if (other.lifeBoundArmorReductionPercentAtMaxLevel != null) { lifeBoundArmorReductionPercentAtMaxLevel = other.lifeBoundArmorReductionPercentAtMaxLevel; }
            if (other.lifeBoundArmorMaxDamageReductionPercent != null) { lifeBoundArmorMaxDamageReductionPercent = other.lifeBoundArmorMaxDamageReductionPercent; }
            if (other.lifeBoundAwakenedBonusPercent != null) { lifeBoundAwakenedBonusPercent = other.lifeBoundAwakenedBonusPercent; }
            if (other.lifeBoundAwakenedProcChancePercent != null) { lifeBoundAwakenedProcChancePercent = other.lifeBoundAwakenedProcChancePercent; }
            if (other.skillTreePointsPerAdvancement != null) { skillTreePointsPerAdvancement = other.skillTreePointsPerAdvancement; }
            if (other.skillTreePointsPerBreakthrough != null) { skillTreePointsPerBreakthrough = other.skillTreePointsPerBreakthrough; }
            if (other.skillTreeQiCostReductionCap != null) { skillTreeQiCostReductionCap = other.skillTreeQiCostReductionCap; }
            if (other.daoDamageBonusPercent != null) { daoDamageBonusPercent = other.daoDamageBonusPercent; }
            if (other.daoCounterBonusPercent != null) { daoCounterBonusPercent = other.daoCounterBonusPercent; }
            if (other.daoCounterPenaltyPercent != null) { daoCounterPenaltyPercent = other.daoCounterPenaltyPercent; }
            if (other.daoWoodHealPercentOfDamage != null) { daoWoodHealPercentOfDamage = other.daoWoodHealPercentOfDamage; }
            if (other.daoSwitchBaseQiCost != null) { daoSwitchBaseQiCost = other.daoSwitchBaseQiCost; }
            if (other.daoBalanceBonusPercent != null) { daoBalanceBonusPercent = other.daoBalanceBonusPercent; }
            if (other.sectMaxMembers != null) { sectMaxMembers = other.sectMaxMembers; }
            if (other.sectHallMinVeinTier != null) { sectHallMinVeinTier = other.sectHallMinVeinTier; }
            if (other.sectQiBonusPercentRichHall != null) { sectQiBonusPercentRichHall = other.sectQiBonusPercentRichHall; }
            if (other.sectQiBonusPercentDragonHall != null) { sectQiBonusPercentDragonHall = other.sectQiBonusPercentDragonHall; }
            if (other.sectInviteExpirySeconds != null) { sectInviteExpirySeconds = other.sectInviteExpirySeconds; }
            if (other.alchemyQiPillGainMultiplier != null) { alchemyQiPillGainMultiplier = other.alchemyQiPillGainMultiplier; }
            if (other.alchemyQiPillDurationSeconds != null) { alchemyQiPillDurationSeconds = other.alchemyQiPillDurationSeconds; }
            if (other.alchemyClarityPillRitualMultiplier != null) { alchemyClarityPillRitualMultiplier = other.alchemyClarityPillRitualMultiplier; }
            if (other.alchemyClarityPillDurationSeconds != null) { alchemyClarityPillDurationSeconds = other.alchemyClarityPillDurationSeconds; }
            if (other.alchemyWardPillCharges != null) { alchemyWardPillCharges = other.alchemyWardPillCharges; }
            if (other.alchemyWardPillMaxStoredCharges != null) { alchemyWardPillMaxStoredCharges = other.alchemyWardPillMaxStoredCharges; }
            if (other.tribulationStrikeIntervalSeconds != null) { tribulationStrikeIntervalSeconds = other.tribulationStrikeIntervalSeconds; }
            if (other.tribulationDamagePercent != null) { tribulationDamagePercent = other.tribulationDamagePercent; }
            if (other.tribulationDamageRealmMultiplier != null) { tribulationDamageRealmMultiplier = other.tribulationDamageRealmMultiplier; }
            if (other.advancementTribulationDamagePercent != null) { advancementTribulationDamagePercent = other.advancementTribulationDamagePercent; }
            if (other.veinRegenPerSecond != null) { veinRegenPerSecond = other.veinRegenPerSecond; }
            if (other.veinDrainPerSecond != null) { veinDrainPerSecond = other.veinDrainPerSecond; }
            if (other.veinRichChancePercent != null) { veinRichChancePercent = other.veinRichChancePercent; }
            if (other.veinRichRegenMultiplier != null) { veinRichRegenMultiplier = other.veinRichRegenMultiplier; }
            if (other.veinDragonChancePercent != null) { veinDragonChancePercent = other.veinDragonChancePercent; }
            if (other.veinDragonMinQi != null) { veinDragonMinQi = other.veinDragonMinQi; }
            if (other.veinDragonMaxQi != null) { veinDragonMaxQi = other.veinDragonMaxQi; }
            if (other.veinDragonRegenMultiplier != null) { veinDragonRegenMultiplier = other.veinDragonRegenMultiplier; }
        }
    }
}

/*
 * Wires the cultivation gameplay into the server. The constructor binds every config and data file
 * to a named path with withConfig, builds a map from race id to config supplier, reads the
 * manifest version and starts two metrics reporters. setup() registers the ECS component types and
 * then builds systems from those types and from config values read at that moment. It also
 * registers the interaction codecs, player events and commands, writes the config files,
 * initialises the data managers and rewrites all configs when any reports an update. The static
 * instance, set in the constructor, backs the static config and race accessors, while the
 * component-type getters stay null until setup assigns them. shutdown only flushes the leaderboard
 * data.
 */
package plugin.siren;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.system.CommandRegistration;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.Config;

import javax.annotation.Nonnull;

import plugin.siren.Commands.CultivationCmd;
import plugin.siren.Commands.SectCmd;
import plugin.siren.ECS.Components.BeastOwnerComponent;
import plugin.siren.ECS.Components.Chunk.SpiritVeinComponent;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.CultivationSettingsComponent;
import plugin.siren.ECS.Components.CultivationStateComponent;
import plugin.siren.ECS.Components.DaoComponent;
import plugin.siren.ECS.Components.PillEffectComponent;
import plugin.siren.ECS.Components.RaceComponent;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.ECS.Components.SwordFlightComponent;
import plugin.siren.ECS.Components.TechniqueBuffComponent;
import plugin.siren.ECS.Components.TechniqueComponent;
import plugin.siren.ECS.Races.PlayerRace;
import plugin.siren.ECS.Systems.CultivationDamageSystem;
import plugin.siren.ECS.Systems.CultivationDeathSystem;
import plugin.siren.ECS.Systems.CultivationMeditationSystem;
import plugin.siren.ECS.Systems.CultivationMovementCancelSystem;
import plugin.siren.ECS.Systems.DaoCombatSystem;
import plugin.siren.ECS.Systems.DaoLifedrainSystem;
import plugin.siren.ECS.Systems.DuelPvpAllowanceSystem;
import plugin.siren.ECS.Systems.FormationTrapSystem;
import plugin.siren.ECS.Systems.LifeBoundCombatSystem;
import plugin.siren.ECS.Systems.SiegeSystem;
import plugin.siren.ECS.Systems.SpiritBeastCombatSystem;
import plugin.siren.ECS.Systems.SpiritBeastSystem;
import plugin.siren.ECS.Systems.SwordFlightDeathSystem;
import plugin.siren.ECS.Systems.SwordFlightSystem;
import plugin.siren.ECS.Systems.TechniqueBuffSystem;
import plugin.siren.ECS.Systems.TechniqueCombatSystem;
import plugin.siren.Events.Interactions.BeastEggHatchInteraction;
import plugin.siren.Events.Interactions.BeastTameInteraction;
import plugin.siren.Events.Interactions.FormationPlaceInteraction;
import plugin.siren.Events.Interactions.ManualConsumeInteraction;
import plugin.siren.Events.Interactions.SpiritCoreConsumeInteraction;
import plugin.siren.Events.Interactions.SpiritPillConsumeInteraction;
import plugin.siren.Events.Interactions.TechniqueActivateInteraction;
import plugin.siren.Utils.Beast.BeastRegistry;
import plugin.siren.Utils.Config.AlchemyConfig;
import plugin.siren.Utils.Config.BeastConfig;
import plugin.siren.Utils.Config.BreakthroughConfig;
import plugin.siren.Utils.Config.CultivationConfig;
import plugin.siren.Utils.Config.DaoConfig;
import plugin.siren.Utils.Config.DuelConfig;
import plugin.siren.Utils.Config.DwellingConfig;
import plugin.siren.Utils.Config.FormationConfig;
import plugin.siren.Utils.Config.LifeBoundConfig;
import plugin.siren.Utils.Config.ManualConfig;
import plugin.siren.Utils.Config.RaceConfig;
import plugin.siren.Utils.Config.RaceSystemConfig;
import plugin.siren.Utils.Config.RefinementConfig;
import plugin.siren.Utils.Config.SectConfig;
import plugin.siren.Utils.Config.SkillTreeConfig;
import plugin.siren.Utils.Config.SpiritCoreConfig;
import plugin.siren.Utils.Config.SpiritVeinConfig;
import plugin.siren.Utils.Config.TechniqueConfig;
import plugin.siren.Utils.Config.WarConfig;
import plugin.siren.Utils.Dwelling.DwellingManager;
import plugin.siren.Utils.Dwelling.DwellingsData;
import plugin.siren.Utils.Formation.FormationsData;
import plugin.siren.Utils.LeaderboardData;
import plugin.siren.Utils.Manual.ManualRegistry;
import plugin.siren.Utils.Metrics.HStats;
import plugin.siren.Utils.Metrics.ModifoldAnalytics;
import plugin.siren.Utils.QiAbsorptionItemRegistry;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.Sect.SectsData;
import plugin.siren.Utils.TechniqueManager;
import plugin.siren.Utils.War.WarManager;
import plugin.siren.Utils.War.WarsData;

/**
 * Entry point for the Cultivation plugin.
 *
 * <p>On setup the plugin registers all Cultivation-specific ECS components against
 * its own {@link EntityStore} / {@link ChunkStore} registries, saves default
 * configuration values, and keeps a static accessor to the current instance so
 * that systems and events can reference the registered component types without
 * needing a constructor reference.</p>
 */
public class Cultivation extends JavaPlugin {

    // ---------------------------------------------------------------------------
    // Static fields
    // ---------------------------------------------------------------------------

    /** The currently loaded Cultivation plugin version string. */
    private static String version = "0.0.0";

    // ---------------------------------------------------------------------------
    // Plugin instance field
    // ---------------------------------------------------------------------------

    /** Shared singleton instance, set during construction. */
    private static Cultivation instance;

    // ---------------------------------------------------------------------------
    // Logger
    // ---------------------------------------------------------------------------

    /** Plugin-scoped logger, enclosed by the Cultivation class. */
    public static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    // ---------------------------------------------------------------------------
    // Config objects
    // ---------------------------------------------------------------------------

    /** Main cultivation config. */
    private final Config<CultivationConfig> cultivationConfig;

    /** Spirit-core consumption config. */
    private final Config<SpiritCoreConfig> spiritCoreConfig;

    /** Spirit-vein config (meditation intervals, qi absorption item modifiers). */
    private final Config<SpiritVeinConfig> spiritVeinConfig;

    /** Breakthrough config. */
    private final Config<BreakthroughConfig> breakthroughConfig;

    /** Life bound Config. */
    private final Config<LifeBoundConfig> lifeBoundConfig;

    /** Race-system rules. */
    private final Config<RaceSystemConfig> raceSystemConfig;

    /** Skill-tree configuration. */
    private final Config<SkillTreeConfig> skillTreeConfig;

    /** Alchemy config. */
    private final Config<AlchemyConfig> alchemyConfig;

    /**
     * Sect rules, bound to "Society/SectConfig"; it is saved and version-checked in setup with the
     * other configs.
     */
    private final Config<SectConfig> sectConfig;

    /**
     * Dao rules, bound to "Arts/DaoConfig".
     */
    private final Config<DaoConfig> daoConfig;

    /**
     * Technique rules, bound to "Arts/TechniqueConfig"; setup passes its technique list to
     * TechniqueManager before any system is registered.
     */
    private final Config<TechniqueConfig> techniqueConfig;

    /**
     * Formation rules, bound to "Society/FormationConfig"; its trapping interval is read once in
     * setup and passed to FormationTrapSystem.
     */
    private final Config<FormationConfig> formationConfig;

    /**
     * Duel rules, bound to "Society/DuelConfig" and exposed through the static getDuelConfig.
     */
    private final Config<DuelConfig> duelConfig;

    /**
     * War rules, bound to "Society/WarConfig".
     */
    private final Config<WarConfig> warConfig;

    /**
     * Refinement rules, bound to "Arts/RefinementConfig".
     */
    private final Config<RefinementConfig> refinementConfig;

    /**
     * Manual definitions, bound to "Arts/ManualConfig"; setup loads its manuals into
     * ManualRegistry.
     */
    private final Config<ManualConfig> manualConfig;

    /**
     * Dwelling rules, bound to "Society/DwellingConfig".
     */
    private final Config<DwellingConfig> dwellingConfig;

    /**
     * Beast definitions, bound to "Arts/BeastConfig"; setup loads its species list into
     * BeastRegistry.
     */
    private final Config<BeastConfig> beastConfig;

    /**
     * Sect data, bound to "Data/SectsData"; setup hands it to SectManager.init and does not
     * include it in its own save calls.
     */
    private final Config<SectsData> sectsData;

    /**
     * Formation data, bound to "Data/FormationsData" and handed to FormationManager.init during
     * setup.
     */
    private final Config<FormationsData> formationsData;

    /**
     * War data, bound to "Data/WarsData" and handed to WarManager.init during setup.
     */
    private final Config<WarsData> warsData;

    /**
     * Dwelling data, bound to "Data/DwellingsData" and handed to DwellingManager.init during
     * setup.
     */
    private final Config<DwellingsData> dwellingsData;

    /**
     * Leaderboard data, bound to "Data/LeaderboardData"; setup passes it to
     * CultivationLeaderboard.init and shutdown calls CultivationLeaderboard.flush.
     */
    private final Config<LeaderboardData> leaderboardData;

    /** Race config suppliers keyed by race id. */
    private final java.util.Map<String, java.util.function.Supplier<RaceConfig>> raceConfigs;

    /** Built-in race configs loaded from the Race directory. */
    private final java.util.List<Config<RaceConfig>> builtInRaceConfigs;

    // ---------------------------------------------------------------------------
    // ECS component types  (set during setup)
    // ---------------------------------------------------------------------------

    /** ECS component type for player cultivation progress. */
    private ComponentType<EntityStore, CultivationComponent> cultivationComponentType;

    /** Runtime-only cultivation state. NOT persisted. */
    private ComponentType<EntityStore, CultivationStateComponent> cultivationStateComponentType;

    /** Persisted cultivation preferences. */
    private ComponentType<EntityStore, CultivationSettingsComponent> cultivationSettingsComponentType;

    /** ECS component type for per-chunk spirit vein data. */
    private ComponentType<ChunkStore, SpiritVeinComponent> spiritVeinComponentType;

    /** ECS component type storing player race. */
    private ComponentType<EntityStore, RaceComponent> raceComponentType;

    /** ECS component type storing skill tree progress. */
    private ComponentType<EntityStore, SkillTreeComponent> skillTreeComponentType;

    /** ECS component type storing pill effects. */
    private ComponentType<EntityStore, PillEffectComponent> pillEffectComponentType;

    /**
     * Registered under the id "SirensDao" with a codec; it stays null until setup runs.
     */
    private ComponentType<EntityStore, DaoComponent> daoComponentType;

    /**
     * Registered under the id "SirensTechnique" with a codec.
     */
    private ComponentType<EntityStore, TechniqueComponent> techniqueComponentType;

    /**
     * Registered with only a constructor factory and no id or codec, the same form as the
     * runtime-only state component; setup passes it to SwordFlightSystem.
     */
    private ComponentType<EntityStore, SwordFlightComponent> swordFlightComponentType;

    /**
     * Registered with a factory only; setup passes it to TechniqueBuffSystem.
     */
    private ComponentType<EntityStore, TechniqueBuffComponent> techniqueBuffComponentType;

    /**
     * Registered under "SirensSpiritBeast" with a codec; no system constructor in setup receives
     * it, so it is reached through its getter.
     */
    private ComponentType<EntityStore, SpiritBeastComponent> spiritBeastComponentType;

    /**
     * Registered with a factory only; setup passes it to SpiritBeastSystem.
     */
    private ComponentType<EntityStore, BeastOwnerComponent> beastOwnerComponentType;

    /** Debug toggle and identifiers for HStats and Modifold Analytics. */
    private static final boolean DEBUG = false;
    /**
     * Identifier passed to the first metrics reporter in the constructor, together with the
     * manifest version.
     */
    private static final String HSTATS_MOD_UUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Project key passed to the second metrics reporter in the constructor.
     */
    private static final String MODIFOLD_PROJECT_SLUG = "cultivation";

    /**
     * Every config field is final, so each one has to be bound here; setup later reads them
     * through get() and save().
     */
    public Cultivation(@Nonnull JavaPluginInit init) {
        super(init);
        // Assigned before any config is bound, so static accessors called during or after
        // construction resolve to this object.
        instance = this;

        // The main config sits at the top-level path "Config"; the others use group prefixes
        // (Cultivation/, Arts/, Society/, Data/, Race/) in their path names.
        this.cultivationConfig = this.withConfig("Config", CultivationConfig.CODEC);
        this.spiritCoreConfig= this.withConfig("Cultivation/SpiritCoreConfig", plugin.siren.Utils.Config.SpiritCoreConfig.CODEC);
        this.spiritVeinConfig = this.withConfig("Cultivation/SpiritVeinConfig", plugin.siren.Utils.Config.SpiritVeinConfig.CODEC);
        this.breakthroughConfig = this.withConfig("Cultivation/BreakthroughConfig", plugin.siren.Utils.Config.BreakthroughConfig.CODEC);
        this.raceSystemConfig = this.withConfig("Cultivation/RaceSystemConfig", plugin.siren.Utils.Config.RaceSystemConfig.CODEC);
        this.skillTreeConfig = this.withConfig("Cultivation/SkillTreeConfig", plugin.siren.Utils.Config.SkillTreeConfig.CODEC);
        this.daoConfig = this.withConfig("Arts/DaoConfig", plugin.siren.Utils.Config.DaoConfig.CODEC);
        this.techniqueConfig = this.withConfig("Arts/TechniqueConfig", plugin.siren.Utils.Config.TechniqueConfig.CODEC);
        this.manualConfig = this.withConfig("Arts/ManualConfig", plugin.siren.Utils.Config.ManualConfig.CODEC);
        this.alchemyConfig = this.withConfig("Arts/AlchemyConfig", plugin.siren.Utils.Config.AlchemyConfig.CODEC);
        this.refinementConfig = this.withConfig("Arts/RefinementConfig", plugin.siren.Utils.Config.RefinementConfig.CODEC);
        this.lifeBoundConfig = this.withConfig("Arts/LifeBoundConfig", LifeBoundConfig.CODEC);
        this.beastConfig = this.withConfig("Arts/BeastConfig", plugin.siren.Utils.Config.BeastConfig.CODEC);
        this.sectConfig = this.withConfig("Society/SectConfig", plugin.siren.Utils.Config.SectConfig.CODEC);
        this.formationConfig = this.withConfig("Society/FormationConfig", plugin.siren.Utils.Config.FormationConfig.CODEC);
        this.dwellingConfig = this.withConfig("Society/DwellingConfig", DwellingConfig.CODEC);
        this.warConfig = this.withConfig("Society/WarConfig", plugin.siren.Utils.Config.WarConfig.CODEC);
        this.duelConfig = this.withConfig("Society/DuelConfig", plugin.siren.Utils.Config.DuelConfig.CODEC);
        // Data files use the same withConfig binding as rule configs, but the managers that
        // receive them in setup work with them from then on.
        this.sectsData = this.withConfig("Data/SectsData", SectsData.CODEC);
        this.formationsData = this.withConfig("Data/FormationsData", FormationsData.CODEC);
        this.warsData = this.withConfig("Data/WarsData", WarsData.CODEC);
        this.dwellingsData = this.withConfig("Data/DwellingsData", DwellingsData.CODEC);
        this.leaderboardData = this.withConfig("Data/LeaderboardData", LeaderboardData.CODEC);
        // LinkedHashMap keeps insertion order (human, demon, deity, then any add-on ids);
        // replacing an existing id with put keeps that id's original position.
        this.raceConfigs = new java.util.LinkedHashMap<>();
        // Each built-in race file gets a codec built from its own RaceConfig factory method, so
        // the three files share one codec shape but use different factories.
        Config<RaceConfig> humanConfig = this.withConfig("Race/Human", plugin.siren.Utils.Config.RaceConfig.codec(plugin.siren.Utils.Config.RaceConfig::human));
        Config<RaceConfig> demonConfig = this.withConfig("Race/Demon", plugin.siren.Utils.Config.RaceConfig.codec(plugin.siren.Utils.Config.RaceConfig::demon));
        Config<RaceConfig> deityConfig = this.withConfig("Race/Deity", plugin.siren.Utils.Config.RaceConfig.codec(plugin.siren.Utils.Config.RaceConfig::deity));
        // The map stores method references to Config.get rather than the loaded values, so each
        // getRaceConfig call reads whatever the Config object holds at that moment.
        this.raceConfigs.put(PlayerRace.HUMAN.getId(), humanConfig::get);
        this.raceConfigs.put(PlayerRace.DEMON.getId(), demonConfig::get);
        this.raceConfigs.put(PlayerRace.DEITY.getId(), deityConfig::get);
        // An immutable list used only by setup to save the three built-in race files; races added
        // later through registerRaceConfig are not in it.
        this.builtInRaceConfigs = java.util.List.of(humanConfig, demonConfig, deityConfig);

        // Load the Cultivation Plugin version
        version = getManifest().getVersion().toString();

        // HStats
        new HStats(HSTATS_MOD_UUID, Cultivation.version);

        // Modifold analytics
        new ModifoldAnalytics(MODIFOLD_PROJECT_SLUG, Cultivation.version);
    }

    /**
     * Startup routine.
     *
     * <p>Registers all Cultivation ECS components, systems, interactions, events
     * and commands, then saves any config defaults that have not yet been written
     * to disk and initialises the data managers.</p>
     */
    @Override
    protected void setup() {
        LOGGER.atInfo().log("===---==---==---== CULTIVATION ==---==---==---===");
        LOGGER.atInfo().log("Cultivation has began to load.");

        // Register player cultivation component
        cultivationComponentType = this.getEntityStoreRegistry().registerComponent(CultivationComponent.class,
                "SirensCultivation", CultivationComponent.CODEC);
        // The registration result is only logged, and setup continues either way; this field is
        // passed on to the meditation, sword-flight, formation trap and siege systems further
        // down.
        if (cultivationComponentType != null) {
            LOGGER.atInfo().log("Registered Cultivation Component.");
        } else {
            LOGGER.atInfo().log("Failed to register Cultivation Component.");
        }

        // Register runtime-only cultivation state component (MUST be registered with function)
        cultivationStateComponentType = this.getEntityStoreRegistry().registerComponent(CultivationStateComponent.class,
                CultivationStateComponent::new);
        // Registered with a factory instead of an id and codec, unlike the persisted components
        // around it.
        if (cultivationStateComponentType != null) {
            LOGGER.atInfo().log("Registered Cultivation State Component.");
        } else {
            LOGGER.atInfo().log("Failed to register Cultivation State Component.");
        }

        // Stored under "SirensCultivationSettings"; no system built in setup takes this type, so
        // callers obtain it through getCultivationSettingsComponentType.
        cultivationSettingsComponentType = this.getEntityStoreRegistry().registerComponent(
                CultivationSettingsComponent.class,
                "SirensCultivationSettings",
                CultivationSettingsComponent.CODEC);
        if (cultivationSettingsComponentType != null) {
            LOGGER.atInfo().log("Registered Cultivation Settings Component.");
        } else {
            LOGGER.atInfo().log("Failed to register Cultivation Settings Component.");
        }

        // Register spirit vein chunk component
        spiritVeinComponentType = this.getChunkStoreRegistry().registerComponent(
                SpiritVeinComponent.class,
                "SirensSpiritVein", SpiritVeinComponent.CODEC);
        // Registered on the chunk store registry rather than the entity store, so this component
        // attaches to chunks instead of entities.
        if (spiritVeinComponentType != null) {
            LOGGER.atInfo().log("Registered Spirit Vein Component.");
        } else {
            LOGGER.atInfo().log("Failed to register Spirit Vein Component.");
        }

        // Register race component so players keep their chosen race on disk.
        raceComponentType = this.getEntityStoreRegistry().registerComponent(RaceComponent.class,
                "SirensRace",
                RaceComponent.CODEC);
        // Stored under "SirensRace"; it holds the race chosen by a player.
        if (raceComponentType != null) {
            LOGGER.atInfo().log("Registered Race Component.");
        } else {
            LOGGER.atInfo().log("Failed to register Race Component.");
        }

        skillTreeComponentType = this.getEntityStoreRegistry().registerComponent(SkillTreeComponent.class,
                "SirensSkillTree",
                SkillTreeComponent.CODEC);
        // Stored under "SirensSkillTree" with its codec.
        if (skillTreeComponentType != null) {
            LOGGER.atInfo().log("Registered Skill Tree Component.");
        } else {
            LOGGER.atInfo().log("Failed to register Skill Tree Component.");
        }

        pillEffectComponentType = this.getEntityStoreRegistry().registerComponent(PillEffectComponent.class,
                "SirensPillEffects", PillEffectComponent.CODEC);
        // Stored under "SirensPillEffects" with its codec.
        if (pillEffectComponentType != null) {
            LOGGER.atInfo().log("Registered Pill Effect Component.");
        } else {
            LOGGER.atInfo().log("Failed to register Pill Effect Component.");
        }

        /** Register DaoComponent */
        daoComponentType = this.getEntityStoreRegistry().registerComponent(DaoComponent.class,
                "SirensDao", DaoComponent.CODEC);
        // The null check follows the same log-only pattern as the other registrations.
        if (daoComponentType != null) {
            LOGGER.atInfo().log("Registered Dao Component.");
        } else {
            LOGGER.atInfo().log("Failed to register Dao Component.");
        }

        /** Register Technique Component */
        techniqueComponentType = this.getEntityStoreRegistry().registerComponent(TechniqueComponent.class,
                "SirensTechnique", TechniqueComponent.CODEC);
        if (techniqueComponentType != null) {
            LOGGER.atInfo().log("Registered Technique Component.");
        } else {
            LOGGER.atInfo().log("Failed to register Technique Component.");
        }

        swordFlightComponentType = this.getEntityStoreRegistry().registerComponent(
        SwordFlightComponent.class, SwordFlightComponent::new);
        // Factory-only registration, matching the state component's form.
        if (swordFlightComponentType != null)
        {
        LOGGER.atInfo().log("Registered Sword Flight Component.");
        } else
        {
        LOGGER.atInfo().log("Failed to register Sword Flight Component.");
        }

        techniqueBuffComponentType = this.getEntityStoreRegistry().registerComponent(
        TechniqueBuffComponent.class, TechniqueBuffComponent::new);
        // Factory-only registration, matching the state component's form.
        if (techniqueBuffComponentType != null)
        {
        LOGGER.atInfo().log("Registered Technique Buff Component.");
        } else
        {
        LOGGER.atInfo().log("Failed to register Technique Buff Component.");
        }

        spiritBeastComponentType = this.getEntityStoreRegistry().registerComponent(
                SpiritBeastComponent.class,
                "SirensSpiritBeast",
                SpiritBeastComponent.CODEC);
        // Braceless if/else; each branch is a single log call.
        if (spiritBeastComponentType != null)
                LOGGER.atInfo().log("Registered Spirit Beast Component.");
        else
                LOGGER.atInfo().log("Failed to register Spirit Beast Component.");

        beastOwnerComponentType = this.getEntityStoreRegistry().registerComponent(
                BeastOwnerComponent.class, BeastOwnerComponent::new);
        if (beastOwnerComponentType != null)
                LOGGER.atInfo().log("Registered Beast Owner Component.");
        else
                LOGGER.atInfo().log("Failed to register Beast Owner Component.");

        // Load QiAbsorptionItemRegistry from config
        QiAbsorptionItemRegistry.loadFromConfig(this.spiritVeinConfig.get().getQiAbsorptionItemModifiers());
        // The registries here are filled from the config values as first loaded, which is before
        // the ifConfigUpdate pass near the end of setup.
        LOGGER.atInfo().log("Loaded Qi Absorption Item Registry from config.");
        // The technique list is read through techniqueConfig.get() at this point.
        TechniqueManager.loadFromConfig(this.techniqueConfig.get().getTechniques());
        LOGGER.atInfo().log("Loaded Technique rules from config.");
        // No log line follows this load, unlike the technique and qi-item loads.
        ManualRegistry.loadFromConfig(this.manualConfig.get().getManuals());
        // Load the Beast Registry
        BeastRegistry.loadFromConfig(this.beastConfig.get().getBeastSpecies());

        // The tick interval is read from the spirit-vein config once, here, and handed to the
        // system together with the cultivation and state component types.
        this.getEntityStoreRegistry().registerSystem(
                new CultivationMeditationSystem(
                        this.spiritVeinConfig.get().getMeditationTickIntervalSeconds(),
                        cultivationComponentType,
                        cultivationStateComponentType));
        LOGGER.atInfo().log("Registered Cultivation Meditation System.");

        // Uses its own movement-check interval from the same spirit-vein config and needs only the
        // state component type.
        this.getEntityStoreRegistry().registerSystem(
                new CultivationMovementCancelSystem(
                        this.spiritVeinConfig.get().getMeditationMovementCheckIntervalSeconds(),
                        cultivationStateComponentType));
        LOGGER.atInfo().log("Registered Cultivation Movement Cancel System.");

        // This system and the three below it take no constructor arguments; one log line follows
        // all four.
        this.getEntityStoreRegistry().registerSystem(new CultivationDamageSystem());
        this.getEntityStoreRegistry().registerSystem(new DaoCombatSystem());
        this.getEntityStoreRegistry().registerSystem(new SpiritBeastCombatSystem());
        this.getEntityStoreRegistry().registerSystem(new DaoLifedrainSystem());
        LOGGER.atInfo().log("Registered Cultivation Damage System.");

        // Registered with no constructor arguments.
        this.getEntityStoreRegistry().registerSystem(new CultivationDeathSystem());
        LOGGER.atInfo().log("Registered Cultivation Death System.");

        // Registered with no constructor arguments.
        this.getEntityStoreRegistry().registerSystem(new LifeBoundCombatSystem());
        LOGGER.atInfo().log("Registered Life-Bound Combat System.");

        // Needs both the sword-flight type and the cultivation type; the death-handling system
        // after it takes no arguments.
        this.getEntityStoreRegistry().registerSystem(
        new SwordFlightSystem(swordFlightComponentType, cultivationComponentType));
        this.getEntityStoreRegistry().registerSystem(new SwordFlightDeathSystem());
        LOGGER.atInfo().log("Registered Sword Flight Systems.");

        // The buff system receives the buff component type, while the combat system takes none.
        this.getEntityStoreRegistry().registerSystem(new TechniqueBuffSystem(techniqueBuffComponentType));
        this.getEntityStoreRegistry().registerSystem(new TechniqueCombatSystem());
        LOGGER.atInfo().log("Registered Technique Buff Systems.");

        // Receives the beast-owner type that was registered with a factory above.
        this.getEntityStoreRegistry().registerSystem(new SpiritBeastSystem(beastOwnerComponentType));
        LOGGER.atInfo().log("Registered Spirit Beast Systems.");
        // Registered with no constructor arguments.
        this.getEntityStoreRegistry().registerSystem(new DuelPvpAllowanceSystem());
        LOGGER.atInfo().log("Registered Duel PvP Allowance System.");
        // The trapping interval is read from formationConfig once here and passed together with
        // the cultivation component type.
        this.getEntityStoreRegistry().registerSystem(new FormationTrapSystem(this.formationConfig.get().getTrappingIntervalSeconds(),
                cultivationComponentType));
        LOGGER.atInfo().log("Registered Formation Trap System.");
        // Receives a literal first argument instead of a config value, plus the cultivation
        // component type.
        this.getEntityStoreRegistry().registerSystem(new SiegeSystem(2.0f, cultivationComponentType));
        LOGGER.atInfo().log("Registered Sect Siege System.");
        // Each register call maps a string key to an Interaction subclass and its codec in the
        // Interaction codec registry; the key is the name under which that subclass is resolved.
        this.getCodecRegistry(com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction.CODEC)
                .register("CultivationConsumeSpiritCore", SpiritCoreConsumeInteraction.class,
                        SpiritCoreConsumeInteraction.CODEC);
        this.getCodecRegistry(com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction.CODEC)
                .register("CultivationConsumePill", SpiritPillConsumeInteraction.class,
                        SpiritPillConsumeInteraction.CODEC);
        // Same registry as the two calls above, reached through the imported Interaction class
        // instead of the fully qualified name.
        this.getCodecRegistry(Interaction.CODEC)
                .register("CultivationActivateTechnique", TechniqueActivateInteraction.class,
                        plugin.siren.Events.Interactions.TechniqueActivateInteraction.CODEC);
        this.getCodecRegistry(Interaction.CODEC)
                .register("CultivationPlaceFormation", FormationPlaceInteraction.class, FormationPlaceInteraction.CODEC);
        // Reading a manual is registered under its own key, separate from the pill and spirit-core
        // consumption keys.
        this.getCodecRegistry(Interaction.CODEC)
                .register("CultivationReadManual", ManualConsumeInteraction.class, ManualConsumeInteraction.CODEC);
        this.getCodecRegistry(Interaction.CODEC)
                .register("CultivationTameBeast", BeastTameInteraction.class, BeastTameInteraction.CODEC);
        this.getCodecRegistry(Interaction.CODEC)
                .register("CultivationHatchBeastEgg", BeastEggHatchInteraction.class, BeastEggHatchInteraction.CODEC);

        // Seven interaction keys in total are registered above.
        LOGGER.atInfo().log("Registered Custom Interactions.");

        // Register PlayerReadyEvent
        var playerReadyEventRegistration = this.getEventRegistry().registerGlobal(
                com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent.class,
                plugin.siren.Events.PlayerReadyEventM::onPlayerReadyEvent);
        // A failed registration is logged at severe level, but setup still continues.
        if (playerReadyEventRegistration != null && playerReadyEventRegistration.isRegistered()) {
            LOGGER.atInfo().log("Registered Player Ready Event.");
        } else {
            LOGGER.atSevere().log("Failed to register Player Ready Event.");
        }

        // Register PlayerDisconnectEvent
        var playerDisconnectEventRegistration = this.getEventRegistry().register(
                com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent.class,
                plugin.siren.Events.PlayerDisconnectEventM::onPlayerDisconnectEvent);
        // The disconnect handler uses register, while the ready handler above uses registerGlobal;
        // each result is checked for null and isRegistered in the same way.
        if (playerDisconnectEventRegistration != null && playerDisconnectEventRegistration.isRegistered()) {
            LOGGER.atInfo().log("Registered Player Disconnect Event.");
        } else {
            LOGGER.atSevere().log("Failed to register Player Disconnect Event.");
        }

        // Only the cultivation command's registration result is checked; SectCmd's result is not
        // kept.
        CommandRegistration cultivationCmd = this.getCommandRegistry().registerCommand(new CultivationCmd());
        this.getCommandRegistry().registerCommand(new SectCmd());
        if (cultivationCmd != null && cultivationCmd.isRegistered()) {
            LOGGER.atInfo().log("Registered Cultivation Command.");
        } else {
            LOGGER.atSevere().log("Failed to register Cultivation Command.");
        }
        // =========================================================================================

        // Save any config defaults that are absent from existing config files.
        this.cultivationConfig.save();
        // The same eighteen rule configs are saved here and again in the update block below; the
        // Data/ files and race files are not part of this list.
        this.spiritCoreConfig.save();
        this.spiritVeinConfig.save();
        this.breakthroughConfig.save();
        this.lifeBoundConfig.save();
        this.raceSystemConfig.save();
        this.skillTreeConfig.save();
        this.alchemyConfig.save();
        this.sectConfig.save();
        this.daoConfig.save();
        this.techniqueConfig.save();
        this.formationConfig.save();
        this.duelConfig.save();
        this.warConfig.save();
        this.refinementConfig.save();
        this.manualConfig.save();
        this.dwellingConfig.save();
        this.beastConfig.save();
        // The leaderboard and the four managers are initialised after the rule configs have been
        // written, and each receives its own Config object.
        plugin.siren.Utils.CultivationLeaderboard.init(this.leaderboardData);
        // Init the Sect Manager
        SectManager.init(this.sectsData);
        // Formation data is handed over the same way as the sect data.
        plugin.siren.Utils.Formation.FormationManager.init(this.formationsData);
        WarManager.init(this.warsData);
        DwellingManager.init(this.dwellingsData);
        // Because |= does not short-circuit, ifConfigUpdate runs on all eighteen configs even
        // after one returns true; for example, if only the spirit-core config returns true, the
        // flag ends up true and every other check still runs.
        boolean configsUpdated = false;
        configsUpdated |= this.cultivationConfig.get().ifConfigUpdate();
        configsUpdated |= this.spiritCoreConfig.get().ifConfigUpdate();
        configsUpdated |= this.spiritVeinConfig.get().ifConfigUpdate();
        configsUpdated |= this.breakthroughConfig.get().ifConfigUpdate();
        configsUpdated |= this.lifeBoundConfig.get().ifConfigUpdate();
        configsUpdated |= this.raceSystemConfig.get().ifConfigUpdate();
        configsUpdated |= this.skillTreeConfig.get().ifConfigUpdate();
        configsUpdated |= this.alchemyConfig.get().ifConfigUpdate();
        configsUpdated |= this.sectConfig.get().ifConfigUpdate();
        configsUpdated |= this.daoConfig.get().ifConfigUpdate();
        configsUpdated |= this.techniqueConfig.get().ifConfigUpdate();
        configsUpdated |= this.formationConfig.get().ifConfigUpdate();
        configsUpdated |= this.duelConfig.get().ifConfigUpdate();
        configsUpdated |= this.warConfig.get().ifConfigUpdate();
        configsUpdated |= this.refinementConfig.get().ifConfigUpdate();
        configsUpdated |= this.manualConfig.get().ifConfigUpdate();
        configsUpdated |= this.dwellingConfig.get().ifConfigUpdate();
        configsUpdated |= this.beastConfig.get().ifConfigUpdate();
        // Any single true result rewrites all eighteen configs, not only the ones that reported a
        // change.
        if (configsUpdated) {
            this.cultivationConfig.save();
            this.spiritCoreConfig.save();
            this.spiritVeinConfig.save();
            this.breakthroughConfig.save();
            this.lifeBoundConfig.save();
            this.raceSystemConfig.save();
            this.skillTreeConfig.save();
            this.alchemyConfig.save();
            this.sectConfig.save();
            this.daoConfig.save();
            this.techniqueConfig.save();
            this.formationConfig.save();
            this.duelConfig.save();
            this.warConfig.save();
            this.refinementConfig.save();
            this.manualConfig.save();
            this.dwellingConfig.save();
            this.beastConfig.save();
            LOGGER.atInfo().log("Updated one or more Cultivation config files to their latest version.");
        }

        // Save built-in race config files so they show up in the plugin directory.
        for (Config<RaceConfig> raceConfig : this.builtInRaceConfigs) {
            raceConfig.save();
        }
        LOGGER.atInfo().log("Saved Race config files.");
        LOGGER.atInfo().log("Version " + version + " of Cultivation has successfully loaded.");

        // ifDebug returns the constant DEBUG, so this block runs only when that constant is set to
        // true in code.
        if (ifDebug()) {
            LOGGER.atInfo().log("= =- -=- -=- -=- -=- -=- -=- -=- -= =");
            LOGGER.atInfo().log("Loaded Cultivation in Debug mode.");
        }

        LOGGER.atInfo().log("===---==---==---==---==---==---==---==---===");
    }

    /**
     * Shutdown routine.
     *
     * <p>Flushes the leaderboard data and emits a closing log statement.</p>
     */
    @Override
    protected void shutdown() {
        // Mirrors the setup banner so that load and shutdown are framed the same way in the log.
        LOGGER.atInfo().log("===---==---==---== CULTIVATION ==---==---==---===");
        LOGGER.atInfo().log("Cultivation has began to shutdown.");
        LOGGER.atInfo().log("Saving any necessary data.");
        // Only the leaderboard is flushed here; it is the counterpart of the init call made in
        // setup.
        plugin.siren.Utils.CultivationLeaderboard.flush();
        LOGGER.atInfo().log("Version " + version + " of Cultivation has successfully shutdown.");
        LOGGER.atInfo().log("===---==---==---==---==---==---==---==---===");
    }

    /**
     * Returns the shared plugin instance.
     *
     * @return the active {@link Cultivation} instance
     */
    public static Cultivation get() {
        // Null until the constructor has run; afterwards it returns the most recently constructed
        // plugin.
        return instance;
    }

    /**
     * Returns the version string loaded from the plugin manifest.
     *
     * @return version string
     */
    public static String getVersion() {
        // Stays "0.0.0" until the constructor reads the manifest version.
        return version;
    }

    /**
     * Returns whether the plugin is running in debug mode.
     *
     * @return {@code true} if debug mode is enabled
     */
    public static boolean ifDebug() {
        // DEBUG is a compile-time constant, so this value cannot change while the server is
        // running.
        return DEBUG;
    }

    // ---------------------------------------------------------------------------
    // ECS component type accessors
    // ---------------------------------------------------------------------------

    /**
     * Returns the ECS {@link ComponentType} for {@link CultivationComponent}.
     * Set during {@link #setup()}; may be {@code null} before that method completes.
     *
     * @return the cultivation component type, or {@code null}
     */
    public ComponentType<EntityStore, CultivationComponent> getCultivationComponentType() {
        // Also stays null if the registry returned null during setup, because setup only logs that
        // case.
        return this.cultivationComponentType;
    }

    /**
     * Returns the ECS {@link ComponentType} for {@link CultivationStateComponent}.
     *
     * @return the runtime state component type, or {@code null}
     */
    public ComponentType<EntityStore, CultivationStateComponent> getCultivationStateComponentType() {
        // Backed by a factory-only registration, and null before setup.
        return this.cultivationStateComponentType;
    }

    /**
     * Returns the ECS {@link ComponentType} for {@link CultivationSettingsComponent}.
     *
     * @return the persisted settings component type, or {@code null}
     */
    public ComponentType<EntityStore, CultivationSettingsComponent> getCultivationSettingsComponentType() {
        // No system constructed in setup receives this type, so callers depend on this getter.
        return this.cultivationSettingsComponentType;
    }

    /**
     * Returns the ECS {@link ComponentType} for {@link SpiritVeinComponent}.
     * Set during {@link #setup()}; may be {@code null} before that method completes.
     *
     * @return the spirit vein component type, or {@code null}
     */
    public ComponentType<ChunkStore, SpiritVeinComponent> getSpiritVeinComponentType() {
        // The type is keyed on ChunkStore, so lookups with it apply to chunk data rather than
        // entities.
        return this.spiritVeinComponentType;
    }

    /**
     * Returns the ECS {@link ComponentType} for {@link RaceComponent}.
     *
     * @return the race component type, or {@code null} before {@link #setup()} completes
     */
    public ComponentType<EntityStore, RaceComponent> getRaceComponentType() {
        return this.raceComponentType;
    }

    /**
     * Returns the ECS {@link ComponentType} for {@link SkillTreeComponent}.
     *
     * @return the skill tree component type, or {@code null} before {@link #setup()} completes
     */
    public ComponentType<EntityStore, SkillTreeComponent> getSkillTreeComponentType() {
        return this.skillTreeComponentType;
    }

    /**
     * Returns the ECS {@link ComponentType} for {@link PillEffectComponent}.
     *
     * @return the pill effect component type, or {@code null} before {@link #setup()} completes
     */
    public ComponentType<EntityStore, PillEffectComponent> getPillEffectComponentType() {
        return this.pillEffectComponentType;
    }

    /**
     * Returns the ECS component type for Dao data.
     */
    public ComponentType<EntityStore, DaoComponent> getDaoComponentType() {
        // Null before setup and also null if registration failed.
        return this.daoComponentType;
    }

    /**
     * Returns the ECS component type for technique data.
     */
    public ComponentType<EntityStore, TechniqueComponent> getTechniqueComponentType() {
        // Null before setup and also null if registration failed.
        return this.techniqueComponentType;
    }

    /** Returns the ECS component type for active sword-flight state. */
    public ComponentType<EntityStore, SwordFlightComponent> getSwordFlightComponentType() {
        // The same type is passed to SwordFlightSystem in setup.
        return this.swordFlightComponentType;
    }

    /** Returns the ECS component type for technique buffs. */
    public ComponentType<EntityStore, TechniqueBuffComponent> getTechniqueBuffComponentType() {
        // The same type is passed to TechniqueBuffSystem in setup.
        return this.techniqueBuffComponentType;
    }

    /** ECS component type for a spawned Spirit Beast. */
    public ComponentType<EntityStore, SpiritBeastComponent> getSpiritBeastComponentType() {
        // Null until setup registers the "SirensSpiritBeast" type.
        return this.spiritBeastComponentType;
    }

    /** ECS component type for a player's owned beasts. */
    public ComponentType<EntityStore, BeastOwnerComponent> getBeastOwnerComponentType() {
        // The same type is passed to SpiritBeastSystem in setup.
        return this.beastOwnerComponentType;
    }

    // ---------------------------------------------------------------------------
    // Static config accessors
    // ---------------------------------------------------------------------------

    /**
     * Returns the main {@link CultivationConfig} config object.
     *
     * @return the cultivation config
     */
    public static Config<CultivationConfig> getCultivationConfig() {
        // Dereferences the static instance, so calling this before the constructor has run throws
        // NullPointerException; the same holds for every static config getter below.
        return instance.cultivationConfig;
    }

    /**
     * Returns the {@link SpiritCoreConfig} config object.
     *
     * @return the spirit-core config
     */
    public static Config<SpiritCoreConfig> getSpiritCoreConfig() {
        // Returns the Config wrapper, so callers read the current value through get().
        return instance.spiritCoreConfig;
    }

    /**
     * Returns the {@link SpiritVeinConfig} config object.
     *
     * @return the spirit-vein config
     */
    public static Config<SpiritVeinConfig> getSpiritVeinConfig() {
        return instance.spiritVeinConfig;
    }

    /**
     * Bound to "Cultivation/BreakthroughConfig" in the constructor.
     */
    public static Config<BreakthroughConfig> getBreakthroughConfig() {
        return instance.breakthroughConfig;
    }

    public static Config<LifeBoundConfig> getLifeBoundConfig() {
        return instance.lifeBoundConfig;
    }

    /**
     * Bound to "Cultivation/RaceSystemConfig"; it is separate from the per-race files reached
     * through getRaceConfig.
     */
    public static Config<RaceSystemConfig> getRaceSystemConfig() {
        return instance.raceSystemConfig;
    }

    public static Config<SkillTreeConfig> getSkillTreeConfig() {
        return instance.skillTreeConfig;
    }

    /**
     * Bound to "Arts/AlchemyConfig".
     */
    public static Config<AlchemyConfig> getAlchemyConfig() {
        return instance.alchemyConfig;
    }

    public static Config<SectConfig> getSectConfig() {
        return instance.sectConfig;
    }

    /**
     * Bound to "Arts/DaoConfig".
     */
    public static Config<DaoConfig> getDaoConfig() {
        return instance.daoConfig;
    }

    public static Config<TechniqueConfig> getTechniqueConfig() {
        return instance.techniqueConfig;
    }

    /**
     * setup reads its trapping interval only once, so later changes to this config do not reach
     * the FormationTrapSystem that was already built.
     */
    public static Config<FormationConfig> getFormationConfig() {
        return instance.formationConfig;
    }

    /** Returns the {@link DuelConfig}. */
    public static Config<DuelConfig> getDuelConfig() { return instance.duelConfig; }

    /** Returns the {@link WarConfig}. */
    public static Config<WarConfig> getWarConfig() { return instance.warConfig; }

    /**
     * Bound to "Arts/RefinementConfig".
     */
    public static Config<RefinementConfig> getRefinementConfig() {
        return instance.refinementConfig;
    }

    public static Config<ManualConfig> getManualConfig() {
        return instance.manualConfig;
    }

    /**
     * Bound to "Society/DwellingConfig".
     */
    public static Config<DwellingConfig> getDwellingConfig() {
        return instance.dwellingConfig;
    }

    /**
     * setup loads its species list into BeastRegistry only once.
     */
    public static Config<BeastConfig> getBeastConfig() {
        return instance.beastConfig;
    }

    /**
     * Resolves the config for a race.
     *
     * <p>Add-on races can register custom configs via
     * {@link #registerRaceConfig(String, java.util.function.Supplier)}.
     * If a race has no registered config, this method falls back to the
     * human baseline.</p>
     *
     * @param race the race to look up
     * @return the config attached to the race
     */
    public static RaceConfig getRaceConfig(PlayerRace race) {
        // race.getId() is called first, so a null race throws NullPointerException, and a null
        // instance does the same.
        java.util.function.Supplier<RaceConfig> supplier = instance.raceConfigs.get(race.getId());
        // For an id with no supplier, the result is a fresh RaceConfig.human() value rather than
        // the loaded Race/Human file; for example, an unregistered add-on race gets the factory
        // defaults even if that file was edited.
        return supplier == null ? RaceConfig.human() : supplier.get();
    }

    /**
     * Registers a {@link RaceConfig} supplier for the given race identifier.
     *
     * <p>The supplier is invoked each time the config is resolved, allowing
     * implementations to build their stats on demand. If an entry already
     * exists for the id, it is replaced.</p>
     *
     * @param raceId         the race identifier, such as {@code "wood_elf"}
     * @param statsSupplier  the supplier that produces the config
     */
    public static void registerRaceConfig(String raceId, java.util.function.Supplier<RaceConfig> statsSupplier) {
        // Reusing a built-in id such as PlayerRace.HUMAN.getId() replaces the file-backed
        // supplier, so getRaceConfig stops reading that race's file; a new id is appended at the
        // end of the map.
        instance.raceConfigs.put(raceId, statsSupplier);
    }
}

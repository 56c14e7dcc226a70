/*
 * Turns a death into rewards for whoever dealt the last blow. The attacker comes from the map kept
 * by CultivationDamageSystem, and a beast attacker is swapped for its owner, who must be a player
 * with a cultivation component. A player victim goes to DuelManager first, which can claim the
 * death. Otherwise the killer gains karma and kill affinity, a SpiritBeastComponent on the killer
 * gains XP, and drops are rolled. A player victim can only yield a manual drawn from what they
 * knew. A creature can yield a core, an egg and, for listed NPC roles, a manual.
 */
package plugin.siren.ECS.Systems;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathSystems;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;
import com.hypixel.hytale.server.npc.entities.NPCEntity;

import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nonnull;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.BeastOwnerComponent;
import plugin.siren.ECS.Components.CultivationComponent;
import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.Components.SpiritBeastComponent;
import plugin.siren.ECS.Components.TechniqueComponent;
import plugin.siren.Utils.Beast.BeastManager;
import plugin.siren.Utils.Config.BeastConfig;
import plugin.siren.Utils.Config.ManualConfig;
import plugin.siren.Utils.Config.SpiritCoreConfig;
import plugin.siren.Utils.DaoManager;
import plugin.siren.Utils.Duel.DuelManager;
import plugin.siren.Utils.Manual.ManualManager;

/**
 * Rewards the cultivator behind a kill (their summoned beast's kills count as
 * theirs): a duel is decided, otherwise karma, Dao affinity and beast XP are
 * gained, and a creature may drop a spirit core, a beast egg or a manual, a
 * player one of the manuals they knew.
 */
public class CultivationDeathSystem extends DeathSystems.OnDeathSystem {
    private static final Query<EntityStore> QUERY = Query.and(EntityStatMap.getComponentType());
    private static final float AFFINITY_PER_KILL = 5f;
    private static final String BEAST_EGG_ITEM_ID = "Cultivation_SpiritBeastEgg";

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    @Override
    public void onComponentAdded(
            @Nonnull Ref<EntityStore> ref,
            @Nonnull DeathComponent component,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer
    ) {
        // Taking the entry also removes it, so each death reads its attacker once. The map is
        // cleared even when a later check ends the method early.
        Ref<EntityStore> killerRef = CultivationDamageSystem.takeLastAttacker(ref);
        if (killerRef == null || !killerRef.isValid()) return;
        BeastOwnerComponent owner = commandBuffer.getComponent(killerRef, BeastOwnerComponent.getComponentType());
        // A killer carrying BeastOwnerComponent is a beast, so the rewards go to its owner.
        // beastBlow remembers this for the XP multiplier below.
        boolean beastBlow = owner != null;
        if (beastBlow) {
            killerRef = owner.getOwnerRef();
            if (killerRef == null || !killerRef.isValid()) return;
        }
        PlayerRef killer = commandBuffer.getComponent(killerRef, PlayerRef.getComponentType());
        CultivationComponent cultivation = commandBuffer.getComponent(killerRef, CultivationComponent.getComponentType());
        // Only a player cultivator collects anything; deaths dealt by NPCs or by players without
        // cultivation end here.
        if (killer == null || cultivation == null) return;

        PlayerRef victim = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        // A true result means the death decided a duel, and then no karma, affinity, XP or drops
        // follow.
        if (victim != null && DuelManager.onDeath(victim.getUuid(), killer.getUuid())) return;

        // victim == null marks a creature kill, which selects the karma amount for non-player
        // victims.
        DaoManager.addKillKarma(DaoManager.getOrCreate(commandBuffer, killerRef), cultivation, victim == null, killer);
        CultivationDamageSystem.gainAffinity(commandBuffer, killerRef, cultivation, AFFINITY_PER_KILL);

        BeastConfig beastConfig = Cultivation.getBeastConfig().get();
        SpiritBeastComponent beast = commandBuffer.getComponent(killerRef, SpiritBeastComponent.getComponentType());
        if (BeastManager.isEnabled() && beast != null) {
            // With 10 XP per kill and an own-kill multiplier of 2, the beast gains 20 when it
            // landed the blow and 10 when its owner did. The component is read from the owner's
            // entity because killerRef was already swapped.
            float xp = beastConfig.getBeastXpPerKill() * (beastBlow ? beastConfig.getBeastXpOwnKillMultiplier() : 1f);
            BeastManager.addXp(commandBuffer, killerRef, beast, xp, killer);
        }

        ManualConfig manualConfig = Cultivation.getManualConfig().get();
        if (victim != null) {
            TechniqueComponent techniques = commandBuffer.getComponent(ref, TechniqueComponent.getComponentType());
            SkillTreeComponent skills = commandBuffer.getComponent(ref, SkillTreeComponent.getComponentType());
            ManualManager.rollAndAwardFromKnowledge(commandBuffer, killerRef, killer,
                    manualConfig.getManualPlayerKillDropChance(),
                    techniques == null ? Set.of() : techniques.getLearnedTechniqueIds(),
                    skills == null ? Set.of() : skills.getUnlockedNodeIds(),
                    "server.cultivation.manual.playerMsg.foundOnPlayer");
            // Player victims return here, so cores, eggs and NPC manuals come only from creatures.
            return;
        }

        // Creature kill: at most one spirit core, rarest tier first.
        SpiritCoreConfig cores = Cultivation.getSpiritCoreConfig().get();
        // A tier is rolled only after every rarer one missed, so the chances chain. With 0.01
        // divine and 0.05 profound, a profound core drops with chance 0.99 × 0.05 = 0.0495, and at
        // most one core drops.
        String core = roll(cores.getDivineCoreDropChance()) ? "Cultivation_DivineCore"
                : roll(cores.getProfoundCoreDropChance()) ? "Cultivation_ProfoundCore"
                : roll(cores.getSpiritCoreDropChance()) ? "Cultivation_SpiritCore" : null;
        // The message is sent only when give actually placed the core.
        if (core != null && give(commandBuffer, killerRef, core)) {
            killer.sendMessage(Message.translation("server.cultivation.playerMsg.spiritCoreDropped")
                    .param("core", new ItemStack(core, 1).getItem().getTranslationMessage()));
        }
        // The egg roll is independent of the core roll, so one kill can yield both.
        if (BeastManager.isEnabled() && roll(beastConfig.getEggKillDropChance())
                && give(commandBuffer, killerRef, BEAST_EGG_ITEM_ID)) {
            killer.sendMessage(Message.translation("server.cultivation.beast.playerMsg.eggFound"));
        }
        NPCEntity npc = commandBuffer.getComponent(ref, NPCEntity.getComponentType());
        // The NPC's role name is matched against the configured list; a creature without an
        // NPCEntity never rolls this manual.
        if (npc != null && isDemonicCultivator(NPCPlugin.get().getName(npc.getRoleIndex()), manualConfig)) {
            ManualManager.rollAndAward(commandBuffer, killerRef, killer,
                    manualConfig.getManualDemonicCultivatorDropChance(),
                    "server.cultivation.manual.playerMsg.foundOnCultivator");
        }
    }

    /**
     * A chance of 0 or below never hits. nextFloat stays under 1, so a chance of 1 or more always
     * hits, and 0.25 hits about one kill in four.
     */
    private static boolean roll(float chance) {
        return chance > 0f && ThreadLocalRandom.current().nextFloat() < chance;
    }

    private static boolean isDemonicCultivator(String roleId, ManualConfig config) {
        // The setting is a single comma-separated string. Each entry is trimmed and compared
        // ignoring case, so an entry of " Bandit" matches the role "bandit".
        for (String role : config.getManualDemonicCultivatorNpcRoles().split(",")) {
            if (role.trim().equalsIgnoreCase(roleId)) return true;
        }
        return false;
    }

    /** Puts one item in the hotbar, else in storage; false when neither has room. */
    private static boolean give(CommandBuffer<EntityStore> commandBuffer, Ref<EntityStore> ref, String itemId) {
        InventoryComponent.Hotbar hotbar = commandBuffer.getComponent(ref, InventoryComponent.Hotbar.getComponentType());
        // A null remainder means the single item fit. Otherwise a fresh stack is tried in storage,
        // and a missing component counts as no room.
        if (hotbar != null && hotbar.getInventory().addItemStack(new ItemStack(itemId, 1)).getRemainder() == null) {
            return true;
        }
        InventoryComponent.Storage storage = commandBuffer.getComponent(ref, InventoryComponent.Storage.getComponentType());
        return storage != null && storage.getInventory().addItemStack(new ItemStack(itemId, 1)).getRemainder() == null;
    }
}

package plugin.siren.Utils.UI;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.PatchStyle;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.ECS.Components.SkillTreeComponent;
import plugin.siren.ECS.SkillTree.SkillNode;
import plugin.siren.ECS.SkillTree.SkillTreeBranch;
import plugin.siren.ECS.SkillTree.SkillTreeRegistry;
import plugin.siren.Utils.SkillTreeManager;

/**
 * Interactive Skill Tree page: nodes laid out on elliptical tier rings around
 * a central medallion, every connector drawn as a row of pips whose document
 * (locked / active) follows the unlock state.
 *
 * <h3>Layout</h3>
 * <ul>
 *   <li>Each node sits at its branch angle plus its own angle offset, on the
 *       ring for its tier.</li>
 *   <li>Tier-1 nodes connect to the centre; every other node connects to the
 *       position of its first prerequisite, plus a second segment from its
 *       second prerequisite if it has one.</li>
 *   <li>Pip count scales with segment length (about {@link #PIP_SPACING} px
 *       apart), clamped to a minimum and maximum.</li>
 *   <li>The centre medallion shows the live point count.</li>
 * </ul>
 *
 * <h3>Rendering</h3>
 * {@code Pages/Cultivation/SkillTreePage.ui} holds the static scaffold.
 * Dynamic elements (medallion, halo, pip, node) are appended into named
 * layers, which are cleared before each render, and positioned via
 * {@code commandBuilder.setObject(selector + ".Anchor", anchor)}.
 */
public class SkillTreeUIPage extends InteractiveCustomUIPage<SkillTreeUIPage.SkillTreeEventData> {
    private static final String DOCUMENT_PATH = "Pages/Cultivation/SkillTreePage.ui";
    private static final String NODE_LOCKED_PATH = "Pages/Cultivation/SkillTreeNodeLocked.ui";
    private static final String NODE_AVAILABLE_PATH = "Pages/Cultivation/SkillTreeNodeAvailable.ui";
    private static final String NODE_UNLOCKED_PATH = "Pages/Cultivation/SkillTreeNodeUnlocked.ui";
    private static final String PIP_LOCKED_PATH = "Pages/Cultivation/SkillTreePipLocked.ui";
    private static final String PIP_ACTIVE_PATH = "Pages/Cultivation/SkillTreePipActive.ui";
    private static final String HALO_PATH = "Pages/Cultivation/SkillTreeHalo.ui";
    private static final String MEDALLION_PATH = "Pages/Cultivation/SkillTreeCenterMedallion.ui";

    /** Panel-coordinate anchor for the centre medallion (where tier-1 keystones start). */
    private static final int CENTER_X = 1070;
    private static final int CENTER_Y = 730;

    /** Radius (px) of each tier ring, indexed tier-1. */
    private static final int[] TIER_RADIUS_X = { 170, 290, 410, 530 };
    private static final int[] TIER_RADIUS_Y = { 130, 230, 330, 430 };

    private static final int NODE_WIDTH = 76;
    private static final int NODE_HEIGHT = 34;
    private static final int PIP_SIZE = 6;
    /** Target gap between pips along a connector. */
    private static final double PIP_SPACING = 26.0;
    private static final int MIN_PIPS_PER_SEGMENT = 3;
    private static final int MAX_PIPS_PER_SEGMENT = 14;
    private static final int HALO_PAD = 3;
    private static final int MEDALLION_WIDTH = 120;
    private static final int MEDALLION_HEIGHT = 104;

    /** Ring radius and card size for tier-5 forks. */
    private static final int FORK_RADIUS_X = 610;
    private static final int FORK_RADIUS_Y = 495;
    private static final int FORK_WIDTH = 86;
    private static final int FORK_HEIGHT = 42;

    /** 6th ring. */
    private static final int TIER6_RADIUS_X = 690;
    private static final int TIER6_RADIUS_Y = 560;
    private static final int TIER6_WIDTH = 92;
    private static final int TIER6_HEIGHT = 42;

    /** 7th ring. */
    private static final int TIER7_RADIUS_X = 900;
    private static final int TIER7_RADIUS_Y = 625;
    private static final int TIER7_WIDTH = 98;
    private static final int TIER7_HEIGHT = 46;

    /** 8th ring and beyond. */
    private static final int TIER8_RADIUS_X = 1010;
    private static final int TIER8_RADIUS_Y = 700;
    private static final int TIER8_WIDTH = 104;
    private static final int TIER8_HEIGHT = 48;

    public SkillTreeUIPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CustomPageLifetime.CanDismiss, SkillTreeEventData.CODEC);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store) {
        commandBuilder.append(DOCUMENT_PATH);
        PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (navPlayerRef != null && navPlayerRef.isValid()) {
            CultivationNav.build(commandBuilder, eventBuilder, navPlayerRef, CultivationNav.NavPage.SKILLTREE);
        }
        commandBuilder.set("#HintLabel.Text", Message.translation("server.customUI.cultivation.skilltree.hint"));
        SkillTreeComponent skillTree = store.getComponent(ref, SkillTreeComponent.getComponentType());
        buildTree(commandBuilder, eventBuilder, skillTree);
    }

    private void buildTree(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder,
                           @Nullable SkillTreeComponent skillTree) {
        int points = (skillTree == null) ? 0 : skillTree.getAvailablePoints();
        commandBuilder.set("#PointsLabel.Text",
                Message.translation("server.customUI.cultivation.skilltree.points").param("points", points));

        commandBuilder.clear("#PipLayer");
        commandBuilder.clear("#HaloLayer");
        commandBuilder.clear("#NodeLayer");
        commandBuilder.clear("#DecorLayer");

        if (skillTree == null) return;

        commandBuilder.append("#DecorLayer", MEDALLION_PATH);
        commandBuilder.setObject("#DecorLayer[0].Anchor",
                anchorAt(CENTER_X - MEDALLION_WIDTH / 2, CENTER_Y - MEDALLION_HEIGHT / 2,
                        MEDALLION_WIDTH, MEDALLION_HEIGHT));
        commandBuilder.set("#DecorLayer[0] #CenterPoints.Text", String.valueOf(points));

        int pipIdx = 0;
        int nodeIdx = 0;

        for (SkillNode node : SkillTreeRegistry.all()) {
            boolean unlocked = skillTree.isUnlocked(node.id());
            boolean available = !unlocked && SkillTreeManager.canUnlock(skillTree, node);
            int[] parent = parentPosition(node);
            int[] self = nodePosition(node);

            // ── Connectors (pips) — primary + optional secondary prereq ──
            // Both segments use the same pip document, active only once this
            // node itself is unlocked.
            String pipDoc = unlocked ? PIP_ACTIVE_PATH : PIP_LOCKED_PATH;
            pipIdx = appendPipSegment(commandBuilder, pipIdx, parent, self, pipDoc);
            SkillNode secondPrereq = SkillTreeRegistry.getSecondPrerequisite(node);
            if (secondPrereq != null) {
                pipIdx = appendPipSegment(commandBuilder, pipIdx, nodePosition(secondPrereq), self, pipDoc);
            }

            // ── Halo + node card, each property set explicitly ──
            String docPath;
            if (unlocked) {
                docPath = NODE_UNLOCKED_PATH;
            } else if (available) {
                docPath = NODE_AVAILABLE_PATH;
            } else {
                docPath = NODE_LOCKED_PATH;
            }

            int nodeW = widthForTier(node.tier());
            int nodeH = heightForTier(node.tier());

            commandBuilder.append("#HaloLayer", HALO_PATH);
            String haloSel = "#HaloLayer[" + nodeIdx + "]";
            commandBuilder.setObject(haloSel + ".Anchor",
                    anchorAt(self[0] - nodeW / 2 - HALO_PAD, self[1] - nodeH / 2 - HALO_PAD,
                            nodeW + HALO_PAD * 2, nodeH + HALO_PAD * 2));
            commandBuilder.setObject(haloSel + ".Background",
                    branchPatch(node.branch(), unlocked, available));

            commandBuilder.append("#NodeLayer", docPath);
            String nodeSel = "#NodeLayer[" + nodeIdx + "]";
            commandBuilder.setObject(nodeSel + ".Anchor",
                    anchorAt(self[0] - nodeW / 2, self[1] - nodeH / 2, nodeW, nodeH));

            commandBuilder.set(nodeSel + ".Text", nodeLabel(node));
            commandBuilder.set(nodeSel + ".TooltipText",
                    Message.translation("server.customUI.cultivation.skilltree.nodeTooltip")
                            .param("tier", node.tier())
                            .param("cost", node.pointCost())
                            .param("bonuses", nodeLabel(node).replace("\n", "  ")));

            eventBuilder.addEventBinding(
                    CustomUIEventBindingType.Activating,
                    nodeSel,
                    new EventData().append(SkillTreeEventData.KEY_NODE, node.id()));

            nodeIdx++;
        }

        // ── Outer ring connectors: link each branch's outer-edge fork
        //    to the inner-edge fork of the next branch at the same tier. ──
        // Only tiers 5..7.
        SkillTreeBranch[] branches = SkillTreeBranch.values();
        for (int tier : new int[] { 5, 6, 7 }) {
            // Tier 7 uses the B2 / A1 forks instead of B / A.
            String outerFromPath = (tier == 7) ? "B2" : "B";
            String outerToPath   = (tier == 7) ? "A1" : "A";
            for (int i = 0; i < branches.length; i++) {
                SkillNode from = SkillTreeRegistry.get(
                        SkillTreeRegistry.forkNodeId(branches[i], tier, outerFromPath));
                SkillNode to = SkillTreeRegistry.get(
                        SkillTreeRegistry.forkNodeId(branches[(i + 1) % branches.length], tier, outerToPath));
                if (from == null || to == null) continue;
                int[] fromPos = nodePosition(from);
                int[] toPos = nodePosition(to);
                boolean ringUnlocked = skillTree.isUnlocked(from.id()) && skillTree.isUnlocked(to.id());
                String pipDoc = ringUnlocked ? PIP_ACTIVE_PATH : PIP_LOCKED_PATH;
                pipIdx = appendPipSegment(commandBuilder, pipIdx, fromPos, toPos, pipDoc);
            }
        }
    }

    /**
     * Drop pip dabs along the straight line between two points so the gap
     * between dabs stays close to {@link #PIP_SPACING} regardless of
     * segment length. Clamps the count to {@code [MIN, MAX]} so very short
     * or very long segments still read as a chain.
     *
     * @return the next free pip index after this segment, so callers can
     *         chain multiple segments in one layer.
     */
    private static int appendPipSegment(@Nonnull UICommandBuilder commandBuilder, int pipIdx,
                                        int[] from, int[] to, String pipDoc) {
        int dx = to[0] - from[0];
        int dy = to[1] - from[1];
        double length = Math.sqrt((double) dx * dx + (double) dy * dy);
        int pipCount = Math.max(MIN_PIPS_PER_SEGMENT, Math.min(MAX_PIPS_PER_SEGMENT,
                (int) Math.round(length / PIP_SPACING)));
        for (int i = 1; i <= pipCount; i++) {
            float t = (float) i / (pipCount + 1);
            int px = Math.round(from[0] + dx * t);
            int py = Math.round(from[1] + dy * t);
            commandBuilder.append("#PipLayer", pipDoc);
            commandBuilder.setObject("#PipLayer[" + pipIdx + "].Anchor",
                    anchorAt(px - PIP_SIZE / 2, py - PIP_SIZE / 2, PIP_SIZE, PIP_SIZE));
            pipIdx++;
        }
        return pipIdx;
    }

    // ─────────────────────────────────────────────────────────────
    //  Visual helpers — colours, card sizes and node labels
    // ─────────────────────────────────────────────────────────────

    /**
     * Halo colour for a node, computed from its branch and live state.
     * Unlocked nodes use a brightened branch tint; available nodes use the
     * raw branch tint; locked nodes use a dimmed branch tint.
     */
    private static PatchStyle branchPatch(SkillTreeBranch branch, boolean unlocked, boolean available) {
        int rgb = switch (branch) {
            case VITALITY   -> 0xC4453C;  // warm red
            case RESILIENCE -> 0x3FA8B8;  // cyan teal
            case MIGHT      -> 0xCC7A29;  // burnt orange
            case WARDING    -> 0x5B7FBF;  // calm blue
            case INSIGHT    -> 0xD9A63E;  // amber gold
            case HARMONY    -> 0x5FBFA0;  // soft teal
            case SWIFTNESS  -> 0x62B8E8;  // sky azure
            case ENDURANCE  -> 0x9BA83A;  // olive green
            case SPIRIT     -> 0x9B6BD1;  // soft violet
        };
        if (unlocked) {
            // Lighten 30%
            rgb = lighten(rgb, 0.30f);
        } else if (!available) {
            // Dim 65%
            rgb = dim(rgb, 0.35f);
        }
        return new PatchStyle().setColor(Value.of(String.format("#%06X", rgb)));
    }

    private static int dim(int rgb, float factor) {
        int r = (int) (((rgb >> 16) & 0xFF) * factor);
        int g = (int) (((rgb >> 8) & 0xFF) * factor);
        int b = (int) ((rgb & 0xFF) * factor);
        return (r << 16) | (g << 8) | b;
    }

    private static int lighten(int rgb, float factor) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        r = r + (int) ((255 - r) * factor);
        g = g + (int) ((255 - g) * factor);
        b = b + (int) ((255 - b) * factor);
        return (r << 16) | (g << 8) | b;
    }

    private static int widthForTier(int tier) {
        if (tier <= 4) return NODE_WIDTH;
        if (tier == 5) return FORK_WIDTH;
        if (tier == 6) return TIER6_WIDTH;
        if (tier == 7) return TIER7_WIDTH;
        return TIER8_WIDTH;
    }

    private static int heightForTier(int tier) {
        if (tier <= 4) return NODE_HEIGHT;
        if (tier == 5) return FORK_HEIGHT;
        if (tier == 6) return TIER6_HEIGHT;
        if (tier == 7) return TIER7_HEIGHT;
        return TIER8_HEIGHT;
    }

    /**
     * Node label: one short line per bonus, e.g. <i>"HP +10\nDMG +6%"</i>.
     */
    private static String nodeLabel(SkillNode node) {
        StringBuilder summary = new StringBuilder();
        for (SkillNode.StatBonus bonus : node.bonuses()) {
            if (summary.length() > 0) summary.append('\n');
            String code = switch (bonus.stat()) {
                case HEALTH -> "HP";
                case MANA -> "MP";
                case STAMINA -> "STA";
                case BREATH -> "BRE";
                case MOVE_SPEED_PERCENT -> "SPD";
                case DAMAGE_PERCENT -> "DMG";
                case QI_GAIN_PERCENT -> "QI";
                case RITUAL_SPEED_PERCENT -> "RIT";
                case DAMAGE_REDUCTION_PERCENT -> "DEF";
                case QI_COST_REDUCTION_PERCENT -> "QCR";
                case LIFEBOUND_XP_GAIN_PERCENT -> "LBX";
                case VEIN_DRAIN_RADIUS -> "RAD";
            };
            float amt = bonus.amount();
            String value = (amt == Math.floor(amt)) ? String.valueOf((int) amt) : String.valueOf(amt);
            summary.append(code).append(" +").append(value).append(bonus.stat().isPercent() ? "%" : "");
        }
        return summary.toString();
    }

    /** Per-tier ring radius. */
    private static int radiusXForTier(int tier) {
        if (tier <= 4) return TIER_RADIUS_X[tier - 1];
        if (tier == 5) return FORK_RADIUS_X;
        if (tier == 6) return TIER6_RADIUS_X;
        if (tier == 7) return TIER7_RADIUS_X;
        return TIER8_RADIUS_X;
    }

    private static int radiusYForTier(int tier) {
        if (tier <= 4) return TIER_RADIUS_Y[tier - 1];
        if (tier == 5) return FORK_RADIUS_Y;
        if (tier == 6) return TIER6_RADIUS_Y;
        if (tier == 7) return TIER7_RADIUS_Y;
        return TIER8_RADIUS_Y;
    }

    private static int[] nodePosition(SkillNode node) {
        int angle = node.branch().getAngleDegrees() + node.angleOffsetDegrees();
        return pointAt(angle, radiusXForTier(node.tier()), radiusYForTier(node.tier()));
    }

    /**
     * Anchor used for the connector arriving AT this node. Tier-1 nodes
     * always originate from the centre medallion; other nodes anchor to
     * their primary prerequisite, or the centre if there is none.
     */
    private static int[] parentPosition(SkillNode node) {
        if (node.tier() <= 1) {
            return new int[] { CENTER_X, CENTER_Y };
        }
        SkillNode parent = SkillTreeRegistry.getPrerequisite(node);
        if (parent == null) {
            return new int[] { CENTER_X, CENTER_Y };
        }
        return nodePosition(parent);
    }

    private static int[] pointAt(int branchAngleDegrees, int radiusX, int radiusY) {
        double rad = Math.toRadians(branchAngleDegrees - 90);
        int px = CENTER_X + (int) Math.round(radiusX * Math.cos(rad));
        int py = CENTER_Y + (int) Math.round(radiusY * Math.sin(rad));
        return new int[] { px, py };
    }

    private static Anchor anchorAt(int left, int top, int width, int height) {
        Anchor anchor = new Anchor();
        anchor.setLeft(Value.of(left));
        anchor.setTop(Value.of(top));
        anchor.setWidth(Value.of(width));
        anchor.setHeight(Value.of(height));
        return anchor;
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref,
                                @Nonnull Store<EntityStore> store,
                                @Nonnull SkillTreeEventData data) {
        if (data.nav != null) {
            PlayerRef navPlayerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (navPlayerRef != null) {
                CultivationNav.open(store, ref, navPlayerRef, CultivationNav.NavPage.fromKey(data.nav));
            }
            return;
        }

        if (data.node == null) return;

        SkillTreeComponent skillTree = store.getComponent(ref, SkillTreeComponent.getComponentType());
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (skillTree == null || playerRef == null || !playerRef.isValid()) return;

        SkillTreeManager.UnlockResult result = SkillTreeManager.unlockNode(store, ref, skillTree, data.node);
        switch (result) {
            case SUCCESS -> playerRef.sendMessage(Message.translation("server.customUI.cultivation.skilltree.playerMsg.unlocked"));
            case PREREQUISITE_MISSING -> playerRef.sendMessage(Message.translation("server.customUI.cultivation.skilltree.playerMsg.prerequisiteMissing"));
            case INSUFFICIENT_POINTS -> playerRef.sendMessage(Message.translation("server.customUI.cultivation.skilltree.playerMsg.insufficientPoints"));
            default -> {}
        }

        UICommandBuilder rebuild = new UICommandBuilder();
        UIEventBuilder events = new UIEventBuilder();
        buildTree(rebuild, events, skillTree);
        sendUpdate(rebuild, events, false);
    }

    public static class SkillTreeEventData {
        static final String KEY_NODE = "Node";

        public static final BuilderCodec<SkillTreeEventData> CODEC = BuilderCodec.builder(
                        SkillTreeEventData.class, SkillTreeEventData::new)
                .addField(new KeyedCodec<>(KEY_NODE, Codec.STRING),
                        (entry, s) -> entry.node = s,
                        entry -> entry.node)
                .addField(new KeyedCodec<>("Nav", Codec.STRING),
                        (entry, s) -> entry.nav = s,
                        entry -> entry.nav)
                .build();

        private String node;
        private String nav;
    }
}

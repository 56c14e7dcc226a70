/*
 * Builds and drives an interactive sect page with three tabs: the player's own sect, a list of all
 * sects, and a score ranking. build appends the page layout, binds the fixed buttons and inputs
 * once, and then calls refresh, which sets visibility and text and rebuilds every list from
 * SectManager's current data. Each click or input change arrives as a decoded SectEventData in
 * handleDataEvent. Typed and picked values are held in pending fields, and action buttons act on
 * them. After a tab switch or an action, sendRefresh rebuilds the page state and pushes it as an
 * update. The page's own fields hold the selected tab, the pending values and the disband
 * confirmation flag, so they persist only for the life of this page instance.
 */
package plugin.siren.Utils.UI;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.ui.DropdownEntryInfo;
import com.hypixel.hytale.server.core.ui.LocalizableString;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

import plugin.siren.Commands.Sect.SectMessages;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Components.Chunk.SpiritVeinComponent;
import plugin.siren.Utils.CultivationLeaderboard;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;
import plugin.siren.Utils.SpiritVeinManager;

// UI page for managing one's own sect, browsing all sects and viewing the sect rankings
public class SectUIPage extends InteractiveCustomUIPage<SectUIPage.SectEventData> {

    /**
     * Layout for the whole page; the three row templates below are appended once per list entry,
     * and their child elements are then reached through indexed selectors.
     */
    private static final String DOCUMENT_PATH = "Pages/Cultivation/SectPage.ui";
    private static final String MEMBER_ROW_PATH = "Pages/Cultivation/SectMemberRow.ui";
    private static final String REQUEST_ROW_PATH = "Pages/Cultivation/SectRequestRow.ui";
    private static final String LIST_ROW_PATH = "Pages/Cultivation/SectListRow.ui";

    /**
     * The tab names double as event payloads: build sends Tab.name() and handleDataEvent parses it
     * back with Tab.valueOf.
     */
    private enum Tab {MINE, BROWSE, RANKINGS}

    /**
     * Opens on the player's own sect; it changes only through tab events.
     */
    private Tab selectedTab = Tab.MINE;

    /**
     * Latest values sent by the inputs' ValueChanged events. Action buttons send only an action
     * name, so the handlers read these fields. An empty string means "nothing typed yet", and
     * refresh then falls back to the sect's current value.
     */
    private String pendingCreateName = "";
    private String pendingMotto = "";
    private String pendingRename = "";
    private String pendingPolicy = "";
    private String pendingInvite = "";
    /**
     * Set by the first Disband click and checked by ConfirmDisband. handleDataEvent clears it
     * after any other action or tab switch, so confirming needs two clicks in a row.
     */
    private boolean awaitingDisbandConfirm = false;

    /**
     * The codec turns each client event payload into a SectEventData for handleDataEvent.
     */
    public SectUIPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CustomPageLifetime.CanDismiss, SectEventData.CODEC);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store) {
        // The layout has to be appended before any binding or set call can target its elements.
        commandBuilder.append(DOCUMENT_PATH);

        // Static bindings
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#TabMineButton",
                EventData.of("Tab", Tab.MINE.name()));
        // Each tab button sends only the Tab key. handleDataEvent checks that key first and treats
        // it as a tab switch.
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#TabBrowseButton",
                EventData.of("Tab", Tab.BROWSE.name()));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#TabRankingsButton",
                EventData.of("Tab", Tab.RANKINGS.name()));

        // Each input binding sends the element's current value under its own "@..." key, so one
        // event carries exactly one pending value. handleDataEvent stores it without acting on it.
        eventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, "#CreateNameRow #Input",
                new EventData().append(SectEventData.KEY_CREATE_NAME, "#CreateNameRow #Input.Value"), false);
        eventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, "#MottoRow #Input",
                new EventData().append(SectEventData.KEY_MOTTO, "#MottoRow #Input.Value"), false);
        eventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, "#RenameRow #Input",
                new EventData().append(SectEventData.KEY_RENAME, "#RenameRow #Input.Value"), false);
        eventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, "#PolicyRow #Input",
                new EventData().append(SectEventData.KEY_POLICY, "#PolicyRow #Input.Value"), false);
        eventBuilder.addEventBinding(CustomUIEventBindingType.ValueChanged, "#InviteRow #Input",
                new EventData().append(SectEventData.KEY_INVITE, "#InviteRow #Input.Value"), false);

        // These buttons carry only an Action key; the data they act on comes from the pending
        // fields or from the page's context.
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#CreateButton", actionData("create"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#SetMottoButton", actionData("setmotto"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#RenameButton", actionData("rename"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#SetPolicyButton", actionData("setpolicy"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#InviteButton", actionData("invite"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#ClaimHallButton", actionData("claimhall"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#LeaveButton", actionData("leave"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#DisbandButton", actionData("disband"));
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#ConfirmDisbandButton", actionData("confirmdisband"));

        // Fills in the dynamic content for the first display, the same way later updates do.
        refresh(commandBuilder, eventBuilder, store, ref);
    }

    /**
     * Builds the payload shared by every plain action button: just the Action key with the given
     * name.
     */
    private static EventData actionData(String action) {
        return new EventData().append(SectEventData.KEY_ACTION, action);
    }

    // Rebuilds the whole UI page whenever something gets new updates or changes (especially from the different tabs on the page)
    private void refresh(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref) {
        // Without a valid player there is no sect to look up, so the page is left as it is.
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null || !playerRef.isValid()) return;

        // The active tab's button is disabled, which marks it as selected and stops redundant
        // clicks.
        commandBuilder.set("#TabMineButton.Disabled", selectedTab == Tab.MINE);
        commandBuilder.set("#TabBrowseButton.Disabled", selectedTab == Tab.BROWSE);
        commandBuilder.set("#TabRankingsButton.Disabled", selectedTab == Tab.RANKINGS);

        // All three lists are emptied on every refresh, before rows are appended again. This keeps
        // the selectors "#List[i]" in step with append order and avoids duplicate rows. Lists not
        // used by the current tab therefore end up empty.
        commandBuilder.clear("#MemberList");
        commandBuilder.clear("#RequestList");
        commandBuilder.clear("#SectList");

        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        boolean mine = selectedTab == Tab.MINE;
        // Both checks short-circuit on a null sect, so a player without a sect counts as neither
        // leader nor manager.
        boolean isLeader = sect != null && sect.isLeader(playerRef.getUuid());
        boolean isManager = sect != null && sect.canManage(playerRef.getUuid());

        commandBuilder.set("#CreatePanel.Visible", mine && sect == null && SectManager.isEnabled());
        commandBuilder.set("#MemberScroll.Visible", mine && sect != null);
        // isManager can only be true when sect is non-null, so the join-request lookup is never
        // reached without a sect.
        commandBuilder.set("#RequestsLabel.Visible", mine && isManager && !sect.getJoinRequestUuids().isEmpty());
        commandBuilder.set("#ManagePanel.Visible", mine && isManager);
        commandBuilder.set("#ActionsRow.Visible", mine && sect != null);
        commandBuilder.set("#ClaimHallButton.Visible", mine && isLeader);
        // The leader sees Disband and not Leave. Only a non-leader member can leave from here.
        commandBuilder.set("#LeaveButton.Visible", mine && sect != null && !isLeader);
        commandBuilder.set("#DisbandButton.Visible", mine && isLeader);
        // The confirm button shows only after a Disband click set the flag, so disbanding takes
        // two separate clicks.
        commandBuilder.set("#ConfirmDisbandButton.Visible", mine && isLeader && awaitingDisbandConfirm);

        // When sects are disabled, the header shows a notice and the content is skipped. The lists
        // stay empty because they were cleared above, and the create panel is hidden by its own
        // isEnabled check.
        if (!SectManager.isEnabled()) {
            commandBuilder.set("#SectNameLabel.Text", Message.translation("server.customUI.sect.disabled"));
            commandBuilder.set("#MottoLabel.Text", "");
            commandBuilder.set("#StatsLabel.Text", "");
            return;
        }

        if (mine) {
            // The Mine tab uses the header labels for the sect's own details. The other two tabs
            // reuse the same labels as a plain title and share one list builder, which the
            // rankings flag switches between modes.
            buildMineTab(commandBuilder, eventBuilder, playerRef, sect, isLeader, isManager);
        } else {
            commandBuilder.set("#SectNameLabel.Text", Message.translation(selectedTab == Tab.BROWSE
                    ? "server.customUI.sect.browseHeader" : "server.customUI.sect.rankingsHeader"));
            commandBuilder.set("#MottoLabel.Text", "");
            commandBuilder.set("#StatsLabel.Text", "");
            buildSectList(commandBuilder, eventBuilder, playerRef, sect, selectedTab == Tab.RANKINGS);
        }
    }

    private void buildMineTab(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder, @Nonnull PlayerRef playerRef, @Nullable Sect sect, boolean isLeader, boolean isManager) {
        // A player without a sect gets hint text and the create form. The form is prefilled with
        // any name they already typed, so a rebuild does not wipe their input.
        if (sect == null) {
            commandBuilder.set("#SectNameLabel.Text", Message.translation("server.customUI.sect.noSect"));
            commandBuilder.set("#MottoLabel.Text", Message.translation("server.customUI.sect.noSectHint"));
            commandBuilder.set("#StatsLabel.Text", "");
            commandBuilder.set("#CreateNameRow #Input.Value", pendingCreateName);
            return;
        }

        commandBuilder.set("#SectNameLabel.Text", sect.getName());
        commandBuilder.set("#MottoLabel.Text", sect.getMotto().isEmpty()
                ? Message.translation("server.customUI.sect.noMotto") : Message.raw(sect.getMotto()));
        // Shows the hall's chunk coordinates in brackets, for example "[3, -2]" for a hall at
        // chunk x=3, z=-2, or "-" when no hall is claimed.
        String hallText = sect.hasHall() ? "[" + sect.getHallChunkX() + ", " + sect.getHallChunkZ() + "]" : "-";
        commandBuilder.set("#StatsLabel.TextSpans", Message.translation("server.customUI.sect.stats")
                .param("count", sect.getMemberUuids().size()).param("max", Cultivation.getSectConfig().get().getSectMaxMembers())
                .param("policy", Message.translation(policyKey(sect.getJoinPolicy())))
                .param("hall", hallText).param("score", SectManager.score(sect)));

        // Member rows with kick and rank buttons where allowed
        int i = 0;
        // Row i must be appended before "#MemberList[i]" is addressed. The counter is increased
        // once per appended row so the two stay aligned.
        for (String uuidString : sect.getMemberUuids()) {
            commandBuilder.append("#MemberList", MEMBER_ROW_PATH);
            String rowSelector = "#MemberList[" + i + "]";
            // Member IDs are kept as UUID strings. The leader and elder checks therefore compare
            // strings, and an elder flag is only looked at for rows that are not the leader.
            boolean rowIsLeader = sect.getLeaderUuid().equals(uuidString);
            boolean rowIsElder = !rowIsLeader && sect.getElderUuids().contains(uuidString);

            commandBuilder.set(rowSelector + " #Name.Text", displayName(uuidString));
            commandBuilder.set(rowSelector + " #Role.Text", Message.translation(rowIsLeader
                    ? "server.customUI.sect.roleLeader" : rowIsElder
                    ? "server.customUI.sect.roleElder" : "server.customUI.sect.roleMember"));

            // No row gets kick or rank buttons for the viewer themselves or for the leader's row.
            boolean self = uuidString.equals(playerRef.getUuid().toString());
            if (!self && !rowIsLeader) {
                // Managers may kick plain members. Elders cannot kick other elders, but the leader
                // can, for example leader→elder is allowed and elder→elder is not. Each button
                // carries the row's UUID string as its target.
                if (isManager && (!rowIsElder || isLeader)) {
                    commandBuilder.set(rowSelector + " #KickButton.Visible", true);
                    eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, rowSelector + " #KickButton",
                            new EventData().append(SectEventData.KEY_ACTION, "kick")
                                    .append(SectEventData.KEY_TARGET, uuidString));
                }
                // Only the leader can change ranks. The button's label and action flip with the
                // row's current rank: an elder row shows Demote and a plain member row shows
                // Promote.
                if (isLeader) {
                    commandBuilder.set(rowSelector + " #RankButton.Visible", true);
                    commandBuilder.set(rowSelector + " #RankButton.Text", Message.translation(rowIsElder
                            ? "server.customUI.sect.demote" : "server.customUI.sect.promote"));
                    eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, rowSelector + " #RankButton",
                            new EventData().append(SectEventData.KEY_ACTION, rowIsElder ? "demote" : "promote")
                                    .append(SectEventData.KEY_TARGET, uuidString));
                }
            }
            i++;
        }

        // Manage
        if (isManager) {
            // Pending edits are carried across a full rebuild via the pending fields
            commandBuilder.set("#MottoRow #Input.Value", pendingMotto.isEmpty() ? sect.getMotto() : pendingMotto);
            commandBuilder.set("#RenameRow #Input.Value", pendingRename.isEmpty() ? sect.getName() : pendingRename);

            // Join requests
            int r = 0;
            // Request rows follow the same index scheme as member rows. Approve and Deny carry the
            // applicant's UUID string as the target.
            for (String uuidString : sect.getJoinRequestUuids()) {
                commandBuilder.append("#RequestList", REQUEST_ROW_PATH);
                String rowSelect = "#RequestList[" + r + "]";
                commandBuilder.set(rowSelect + " #Name.Text", displayName(uuidString));
                eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, rowSelect + " #ApproveButton",
                        new EventData().append(SectEventData.KEY_ACTION, "approve").append(SectEventData.KEY_TARGET, uuidString));
                eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, rowSelect + " #DenyButton",
                        new EventData().append(SectEventData.KEY_ACTION, "deny").append(SectEventData.KEY_TARGET, uuidString));

                r++;
            }

            // The dropdown lists one entry per JoinPolicy constant. Each entry's value is the
            // constant's name, which later comes back as pendingPolicy and is resolved by
            // Sect.JoinPolicy.fromName.
            List<DropdownEntryInfo> policyEntries = new ArrayList<>();
            for (Sect.JoinPolicy policy : Sect.JoinPolicy.values()) {
                policyEntries.add(new DropdownEntryInfo(LocalizableString.fromMessageId(policyKey(policy)), policy.name()));
            }
            commandBuilder.set("#PolicyRow #Input.Entries", policyEntries);
            commandBuilder.set("#PolicyRow #Input.Value", pendingPolicy.isEmpty() ? sect.getJoinPolicy().name() : pendingPolicy);

            // Invites
            List<DropdownEntryInfo> inviteEntries = new ArrayList<>();
            // Online players are copied into a new list so they can be sorted by username,
            // ignoring case, without touching the universe's collection.
            List<PlayerRef> online = new ArrayList<>(Universe.get().getPlayers());
            online.sort(Comparator.comparing(PlayerRef::getUsername, String.CASE_INSENSITIVE_ORDER));
            for (PlayerRef candidate : online) {
                // Players already in this sect are left out. The entry value is the UUID string
                // that handleInvite parses.
                if (!sect.isMember(candidate.getUuid())) {
                    inviteEntries.add(new DropdownEntryInfo(LocalizableString.fromString(candidate.getUsername()), candidate.getUuid().toString()));
                }
            }
            commandBuilder.set("#InviteRow #Input.Entries", inviteEntries);
            // The selection is set only once something has been picked, so the dropdown's default
            // stays in place until then.
            if (!pendingInvite.isEmpty()) commandBuilder.set("#InviteRow #Input.Value", pendingInvite);
        }
    }

    /**
     * In rankings mode this lists SectManager.topSects(20) in the order returned and numbers the
     * rows. In browse mode it lists every sect sorted by name, ignoring case, and offers join
     * buttons.
     */
    private void buildSectList(@Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder, @Nonnull PlayerRef playerRef, @Nullable Sect ownSect, boolean rankings) {
        // Browse mode copies SectManager.all() into a new list, so the sort below reorders only
        // the copy.
        List<Sect> sects = rankings ? SectManager.topSects(20) : new ArrayList<>(SectManager.all());
        if (!rankings) sects.sort(Comparator.comparing(Sect::getName, String.CASE_INSENSITIVE_ORDER));

        int i = 0;
        // rank always equals i + 1; it is only shown in rankings mode, for example "#1  Name".
        int rank = 1;
        for (Sect sect : sects) {
            commandBuilder.append("#SectList", LIST_ROW_PATH);
            String rowSelector = "#SectList[" + i + "]";
            commandBuilder.set(rowSelector + " #Name.Text", rankings ? ("#" + rank + "  " + sect.getName()) : sect.getName());
            commandBuilder.set(rowSelector + " #Info.TextSpans", Message.translation("server.customUI.sect.listInfo")
                    .param("count", sect.getMemberUuids().size())
                    .param("policy", Message.translation(policyKey(sect.getJoinPolicy())))
                    .param("score", SectManager.score(sect)));

            // Join buttons appear only while browsing and only for a player without a sect. Sects
            // with the INVITE policy never get one, so they can be entered only by invitation.
            if (!rankings && ownSect == null) {
                Sect.JoinPolicy policy = sect.getJoinPolicy();
                if (policy == Sect.JoinPolicy.OPEN || policy == Sect.JoinPolicy.REQUEST) {
                    // If the player already asked to join, the button shows the requested label
                    // and is disabled with no binding. Otherwise it sends "joinsect" with the
                    // sect's name, not its UUID, as the target.
                    boolean requested = sect.hasJoinRequest(playerRef.getUuid());
                    commandBuilder.set(rowSelector + " #ActionButton.Visible", true);
                    commandBuilder.set(rowSelector + " #ActionButton.Text", Message.translation(requested
                            ? "server.customUI.sect.requested" : policy == Sect.JoinPolicy.OPEN
                            ? "server.customUI.sect.join" : "server.customUI.sect.request"));
                    if (!requested) {
                        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, rowSelector + " #ActionButton",
                                new EventData().append(SectEventData.KEY_ACTION, "joinsect")
                                        .append(SectEventData.KEY_TARGET, sect.getName()));
                    } else {
                        commandBuilder.set(rowSelector + " #ActionButton.Disabled", true);
                    }
                }
            }
            i++;
            rank++;
        }
    }

    /**
     * A switch expression over the enum with no default must cover every constant, so adding a
     * JoinPolicy constant without a key here fails to compile.
     */
    private static String policyKey(Sect.JoinPolicy policy) {
        return switch (policy) {
            case OPEN -> "server.customUI.sect.policyOpen";
            case REQUEST -> "server.customUI.sect.policyRequest";
            case INVITE -> "server.customUI.sect.policyInvite";
        };
    }

    /** Cached names when possible, UUID prefix as a last resort. */
    private static String displayName(String uuidString) {
        // Tries the leaderboard's cached username first. Text that does not parse as a UUID skips
        // the lookup.
        try {
            CultivationLeaderboard.Entry entry = CultivationLeaderboard.get(UUID.fromString(uuidString));
            if (entry != null) return entry.username();
        } catch (IllegalArgumentException ignored) {
            // Not a UUID after all
        }
        // Falls back to the first eight characters, which is the first group of a standard UUID
        // string. Strings of eight characters or fewer, such as "abc", are shown unchanged.
        return uuidString.length() > 8 ? uuidString.substring(0, 8) : uuidString;
    }

    // Handles any actions performed on the UI Page (tabs/clicks/renaming/motto/policy/invites etc)
    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull SectEventData data) {
        // An event without a valid player is dropped with no refresh.
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null || !playerRef.isValid()) return;

        // Tab events are handled first and exclusively. An unknown tab name keeps the current tab,
        // and every tab event clears the disband confirmation and redraws the page.
        if (data.tab != null) {
            try {
                selectedTab = Tab.valueOf(data.tab);
            } catch (IllegalArgumentException ignored) {
                // Unknown tab, keep the current one
            }
            awaitingDisbandConfirm = false;
            sendRefresh(store, ref);
            return;
        }

        // Events without an action come from the input bindings, and each carries one key, so only
        // the first non-null value is stored. There is no refresh here, so the input the player is
        // editing is not overwritten while they type.
        if (data.action == null) {
            if (data.createName != null) pendingCreateName = data.createName;
            else if (data.motto != null) pendingMotto = data.motto;
            else if (data.rename != null) pendingRename = data.rename;
            else if (data.policy != null) pendingPolicy = data.policy;
            else if (data.invite != null) pendingInvite = data.invite;
            return;
        }

        UUID self = playerRef.getUuid();
        // Records whether this event is the arming click. The flag is reset after the switch, once
        // the action has run.
        boolean disarmDisband = !data.action.equals("disband");

        switch (data.action) {
            case "create" -> {
                // The name is sent as typed. The success message shows the trimmed name, and the
                // pending value is cleared only on success so a failed attempt keeps the input.
                SectManager.Result result = SectManager.create(self, pendingCreateName);
                report(playerRef, result, "server.commands.sect.playerMsg.created", pendingCreateName.trim());
                if (result == SectManager.Result.SUCCESS) pendingCreateName = "";
            }
            case "setmotto" -> {
                SectManager.Result result = SectManager.setMotto(self, pendingMotto);
                report(playerRef, result, "server.customUI.sect.playerMsg.mottoSet", null);
                if (result == SectManager.Result.SUCCESS) pendingMotto = "";
            }
            case "rename" -> {
                SectManager.Result result = SectManager.rename(self, pendingRename);
                report(playerRef, result, "server.customUI.sect.playerMsg.renamed", pendingRename.trim());
                if (result == SectManager.Result.SUCCESS) pendingRename = "";
            }
            // The policy dropdown's pending value, possibly empty, is resolved by
            // Sect.JoinPolicy.fromName, and SectManager decides what that result allows.
            case "setpolicy" -> report(playerRef, SectManager.setJoinPolicy(self, Sect.JoinPolicy.fromName(pendingPolicy)),
                    "server.customUI.sect.playerMsg.policySet", null);
            case "invite" -> handleInvite(playerRef);
            case "claimhall" -> handleClaimHall(store, ref, playerRef);
            case "leave" -> report(playerRef, SectManager.leave(self), "server.commands.sect.playerMsg.left", null);
            // Only arms the confirmation; refresh then shows the confirm button. Nothing is
            // removed until "confirmdisband" follows.
            case "disband" -> awaitingDisbandConfirm = true;
            case "confirmdisband" -> {
                // A confirm without a directly preceding Disband click is ignored. The sect name
                // is read before disband runs so the success message can name the sect.
                if (awaitingDisbandConfirm) {
                    Sect sect = SectManager.getSectOf(self);
                    String sectName = sect != null ? sect.getName() : "?";
                    report(playerRef, SectManager.disband(self), "server.commands.sect.playerMsg.disbanded", sectName);
                }
            }
            case "kick" -> {
                if (data.target != null) {
                    // Target UUID strings come from the row bindings. parseUuid does not throw on
                    // bad text, so SectManager alone decides whether the kick, promotion or
                    // demotion is allowed.
                    report(playerRef, SectManager.kick(self, parseUuid(data.target)), "server.commands.sect.playerMsg.kicked",
                            displayName(data.target));
                }
            }
            case "promote" -> {
                if (data.target != null) {
                    report(playerRef, SectManager.promoteElder(self, parseUuid(data.target)),
                            "server.customUI.sect.playerMsg.promoted", displayName(data.target));
                }
            }
            case "demote" -> {
                if (data.target != null) {
                    report(playerRef, SectManager.demoteElder(self, parseUuid(data.target)),
                            "server.customUI.sect.playerMsg.demoted", displayName(data.target));
                }
            }
            case "approve" -> {
                if (data.target != null) {
                    SectManager.Result result = SectManager.approveRequest(self, parseUuid(data.target));
                    report(playerRef, result, "server.customUI.sect.playerMsg.approved", displayName(data.target));
                    // After a successful approval the applicant, if online and valid, is told
                    // which sect they joined. The name comes from the approver's own sect.
                    if (result == SectManager.Result.SUCCESS) {
                        PlayerRef applicant = Universe.get().getPlayer(parseUuid(data.target));
                        Sect sect = SectManager.getSectOf(self);
                        if (applicant != null && applicant.isValid() && sect != null) {
                            applicant.sendMessage(Message.translation("server.commands.sect.playerMsg.joined")
                                    .param("sect", sect.getName()));
                        }
                    }
                }
            }
            case "deny" -> {
                if (data.target != null) {
                    report(playerRef, SectManager.denyRequest(self, parseUuid(data.target)),
                            "server.customUI.sect.playerMsg.denied", displayName(data.target));
                }
            }
            case "joinsect" -> {
                if (data.target != null) {
                    // The target here is a sect name. On success, a player who now has a sect was
                    // let in directly (open policy); otherwise only a request was recorded, and
                    // the message differs.
                    SectManager.Result result = SectManager.requestJoin(self, data.target);
                    if (result == SectManager.Result.SUCCESS) {
                        Sect joined = SectManager.getSectOf(self);
                        playerRef.sendMessage(Message.translation(joined != null
                                        ? "server.commands.sect.playerMsg.joined" : "server.customUI.sect.playerMsg.requested")
                                .param("sect", data.target));
                    } else {
                        SectMessages.sendError(playerRef, result);
                    }
                }
            }
            // Unknown action names change nothing, but the page is still refreshed below.
            default -> {
                // ignore
            }
        }

        // Together these two lines clear the confirmation after every action except "disband". For
        // example, Disband then Kick clears it, so a later Confirm does nothing; Disband then
        // Confirm disbands and then clears it.
        if (disarmDisband && !data.action.equals("confirmdisband")) awaitingDisbandConfirm = false;
        if (data.action.equals("confirmdisband")) awaitingDisbandConfirm = false;
        sendRefresh(store, ref);
    }

    private void handleInvite(@Nonnull PlayerRef playerRef) {
        // Nothing happens until a player has been picked in the dropdown, and no message is sent
        // in that case.
        if (pendingInvite.isEmpty()) return;
        UUID target = parseUuid(pendingInvite);
        SectManager.Result result = SectManager.invite(playerRef.getUuid(), target);
        if (result != SectManager.Result.SUCCESS) {
            SectMessages.sendError(playerRef, result);
            return;
        }
        Sect sect = SectManager.getSectOf(playerRef.getUuid());
        PlayerRef invitee = Universe.get().getPlayer(target);
        // The inviter's message names the invitee by live username if online, otherwise by
        // displayName of the picked UUID string. Only an online, valid invitee is notified, and
        // only if the inviter's sect can still be looked up.
        playerRef.sendMessage(Message.translation("server.commands.sect.playerMsg.invited")
                .param("player", invitee != null && invitee.isValid() ? invitee.getUsername() : displayName(pendingInvite)));
        if (invitee != null && invitee.isValid() && sect != null) {
            invitee.sendMessage(Message.translation("server.commands.sect.playerMsg.inviteReceived")
                    .param("sect", sect.getName()).param("player", playerRef.getUsername()));
        }
    }

    private void handleClaimHall(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef) {
        // A hall needs both the player's position and their world. Without either, the click does
        // nothing.
        TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
        World world = store.getExternalData().getWorld();
        if (transform == null || world == null) return;
        Vector3d pos = transform.getPosition();
        // Math.floor before the int cast matters for negative positions: x = -0.5 floors to -1,
        // while a plain cast would give 0, which lies in the neighbouring chunk on the positive
        // side.
        int chunkX = ChunkUtil.chunkCoordinate((int) Math.floor(pos.x));
        int chunkZ = ChunkUtil.chunkCoordinate((int) Math.floor(pos.z));
        long chunkIndex = ChunkUtil.indexChunk(chunkX, chunkZ);
        Ref<ChunkStore> chunkRef = world.getChunkStore().getChunkReference(chunkIndex);
        // The chunk must already be loaded. An unloaded chunk is reported to the player instead of
        // being loaded here.
        if (chunkRef == null || !chunkRef.isValid()) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.debug.vein.playerMsg.notLoaded"));
            return;
        }
        // The vein tier for the player's chunk is found or created using the world seed, and it is
        // passed to SectManager along with the world name and chunk coordinates.
        SpiritVeinComponent vein = SpiritVeinManager.getOrCreateVein(world.getChunkStore().getStore(), chunkRef, chunkIndex,
                world.getWorldConfig().getSeed());
        SectManager.Result result = SectManager.claimHall(playerRef.getUuid(), world.getName(), chunkX, chunkZ, vein.getTier());
        if (result == SectManager.Result.SUCCESS) {
            playerRef.sendMessage(Message.translation("server.commands.sect.playerMsg.hallClaimed")
                    .param("chunkX", String.valueOf(chunkX)).param("chunkZ", String.valueOf(chunkZ)));
        } else {
            SectMessages.sendError(playerRef, result);
        }
    }

    /**
     * Sends SectMessages' error text for any non-success result. On success it sends the
     * translation, with the optional value bound to both "sect" and "player" so one argument fills
     * whichever placeholder that message uses.
     */
    private static void report(@Nonnull PlayerRef playerRef, @Nonnull SectManager.Result result, @Nonnull String successKey, @Nullable String param) {
        if (result != SectManager.Result.SUCCESS) {
            SectMessages.sendError(playerRef, result);
            return;
        }
        Message message = Message.translation(successKey);
        if (param != null) message = message.param("sect", param).param("player", param);
        playerRef.sendMessage(message);
    }

    /**
     * Invalid text does not throw here. It maps to a constant UUID that is passed on like any
     * other, so SectManager's result decides how the action fails.
     */
    private static UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException invalid) {
            return new UUID(0L, 0L);
        }
    }

    /**
     * Event-driven updates start from fresh builders. refresh re-sets all state and rebuilds the
     * lists, including the per-row bindings, before the update is sent to the client.
     */
    private void sendRefresh(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref) {
        UICommandBuilder commandBuilder = new UICommandBuilder();
        UIEventBuilder eventBuilder = new UIEventBuilder();
        refresh(commandBuilder, eventBuilder, store, ref);
        sendUpdate(commandBuilder, eventBuilder, false);
    }
    // For any action within the sect UI Page
    public static class SectEventData {

        /**
         * These keys must match the names used in build's EventData. Keys starting with "@" carry
         * input values, and the plain keys carry tab, action and target.
         */
        static final String KEY_TAB = "Tab";
        static final String KEY_ACTION = "Action";
        static final String KEY_TARGET = "Target";
        static final String KEY_CREATE_NAME = "@SectCreateName";
        static final String KEY_MOTTO = "@SectMotto";
        static final String KEY_RENAME = "@SectRename";
        static final String KEY_POLICY = "@SectPolicy";
        static final String KEY_INVITE = "@SectInvite";

        /**
         * Each key maps to one string field. Keys missing from an event leave their field null,
         * and handleDataEvent relies on that to tell tab, input and action events apart.
         */
        public static final BuilderCodec<SectEventData> CODEC = BuilderCodec.builder(
                        SectEventData.class, SectEventData::new)
                .addField(new KeyedCodec<>(KEY_TAB, Codec.STRING), (e, s) -> e.tab = s, e -> e.tab)
                .addField(new KeyedCodec<>(KEY_ACTION, Codec.STRING), (e, s) -> e.action = s, e -> e.action)
                .addField(new KeyedCodec<>(KEY_TARGET, Codec.STRING), (e, s) -> e.target = s, e -> e.target)
                .addField(new KeyedCodec<>(KEY_CREATE_NAME, Codec.STRING), (e, s) -> e.createName = s, e -> e.createName)
                .addField(new KeyedCodec<>(KEY_MOTTO, Codec.STRING), (e, s) -> e.motto = s, e -> e.motto)
                .addField(new KeyedCodec<>(KEY_RENAME, Codec.STRING), (e, s) -> e.rename = s, e -> e.rename)
                .addField(new KeyedCodec<>(KEY_POLICY, Codec.STRING), (e, s) -> e.policy = s, e -> e.policy)
                .addField(new KeyedCodec<>(KEY_INVITE, Codec.STRING), (e, s) -> e.invite = s, e -> e.invite)
                .build();

        /**
         * All fields are nullable strings. Target holds a member's UUID string or a sect name,
         * depending on the action.
         */
        private String tab;
        private String action;
        private String target;
        private String createName;
        private String motto;
        private String rename;
        private String policy;
        private String invite;
    }
}

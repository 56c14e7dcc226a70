package plugin.siren.Utils.Sect;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Data model and mutation helpers for a single sect, with its codec.
 *
 * <p>UUID sets are saved as comma-delimited lists of player UUID strings, and
 * {@code hallWorld} may be empty, marking an absent hall.</p>
 */
public class Sect {

    /** {@code hallVeinTier} value that means "this sect has no hall yet" */
    public static final int NO_HALL_TIER = -1;

    public static final BuilderCodec<Sect> CODEC =
            BuilderCodec.builder(Sect.class, Sect::new)
                    .append(new KeyedCodec<>("Name", Codec.STRING),
                            (sect, value) -> sect.name = value,
                            sect -> sect.name)
                    .add()
                    .append(new KeyedCodec<>("LeaderUuid", Codec.STRING),
                            (sect, value) -> sect.leaderUuid = value,
                            sect -> sect.leaderUuid)
                    .add()
                    .append(new KeyedCodec<>("Members", Codec.STRING),
                            (sect, value) -> sect.setMembersString(value),
                            sect -> sect.getMembersString())
                    .add()
                    .append(new KeyedCodec<>("HallWorld", Codec.STRING),
                            (sect, value) -> sect.hallWorld = value,
                            sect -> sect.hallWorld)
                    .add()
                    .append(new KeyedCodec<>("HallChunkX", Codec.INTEGER),
                            (sect, value) -> sect.hallChunkX = value,
                            sect -> sect.hallChunkX)
                    .add()
                    .append(new KeyedCodec<>("HallChunkZ", Codec.INTEGER),
                            (sect, value) -> sect.hallChunkZ = value,
                            sect -> sect.hallChunkZ)
                    .add()
                    .append(new KeyedCodec<>("HallVeinTier", Codec.INTEGER),
                            (sect, value) -> sect.hallVeinTier = value,
                            sect -> sect.hallVeinTier)
                    .add()
                    .append(new KeyedCodec<>("Elders", Codec.STRING),
                            (sect, value) -> sect.setDelimited(sect.elderUuids, value),
                            sect -> String.join(",", sect.elderUuids))
                    .add()
                    .append(new KeyedCodec<>("JoinPolicy", Codec.STRING),
                            (sect, value) -> sect.joinPolicy = value,
                            sect -> sect.joinPolicy)
                    .add()
                    .append(new KeyedCodec<>("Motto", Codec.STRING),
                            (sect, value) -> sect.motto = value,
                            sect -> sect.motto)
                    .add()
                    .append(new KeyedCodec<>("JoinRequests", Codec.STRING),
                            (sect, value) -> sect.setDelimited(sect.joinRequestUuids, value),
                            sect -> String.join(",", sect.joinRequestUuids))
                    .add()
                    .append(new KeyedCodec<>("InscribedTechnique", Codec.STRING),
                            (sect, value) -> sect.inscribedTechnique = value,
                            sect -> sect.inscribedTechnique)
                    .add()
                    .build();

    /** Who may join a sect without being personally recruited by a member */
    public enum JoinPolicy {
        /** Members must invite you personally */
        INVITE,
        /** Players may request to join */
        REQUEST,
        /** Anyone may join directly */
        OPEN;

        public static JoinPolicy fromName(@Nullable String name) {
            if (name != null) {
                for (JoinPolicy policy : values()) {
                    if (policy.name().equalsIgnoreCase(name.trim())) {
                        return policy;
                    }
                }
            }
            // Unknown or missing text falls back to INVITE
            return INVITE;
        }
    }

    /** The sect's name */
    private String name = "";
    /** The leader's UUID */
    private String leaderUuid = "";
    /** UUIDs of the sect's members; the constructor adds the leader */
    private final Set<String> memberUuids = new LinkedHashSet<>();
    /** The hall's world name; empty when the sect has no hall */
    private String hallWorld = "";
    /** Chunk X of the sect's hall in its world */
    private int hallChunkX;
    /** Chunk Z of the sect's hall in its world */
    private int hallChunkZ;
    /** Vein tier of the hall; {@value #NO_HALL_TIER} when the sect has no hall */
    private int hallVeinTier = NO_HALL_TIER;
    /** UUIDs of members promoted to elder */
    private final Set<String> elderUuids = new LinkedHashSet<>();
    /** The sect's {@link JoinPolicy}, stored as its name (invite-only by default) */
    private String joinPolicy = JoinPolicy.INVITE.name();
    /** The sect's motto; empty means none set */
    private String motto = "";
    /** UUIDs of players who have asked to join */
    private final Set<String> joinRequestUuids = new LinkedHashSet<>();
    /** The Technique id this sect has inscribed; empty when none */
    private String inscribedTechnique = "";

    public Sect() {
    }

    public Sect(String name, UUID leader) {
        this.name = name;
        this.leaderUuid = leader.toString();
        this.memberUuids.add(leader.toString());
    }

    public String getName() {
        return this.name;
    }

    public String getLeaderUuid() {
        return this.leaderUuid;
    }

    public void setLeaderUuid(String leaderUuid) {
        this.leaderUuid = leaderUuid;
    }

    public boolean isLeader(UUID playerId) {
        return this.leaderUuid.equals(playerId.toString());
    }

    public Set<String> getMemberUuids() {
        return this.memberUuids;
    }

    public boolean isMember(UUID playerId) {
        return this.memberUuids.contains(playerId.toString());
    }

    public void addMember(UUID playerId) {
        this.memberUuids.add(playerId.toString());
    }

    public void removeMember(UUID playerId) {
        this.memberUuids.remove(playerId.toString());
    }

    public boolean hasHall() {
        return this.hallVeinTier != NO_HALL_TIER && !this.hallWorld.isEmpty();
    }

    public String getHallWorld() {
        return this.hallWorld;
    }

    public int getHallChunkX() {
        return this.hallChunkX;
    }

    public int getHallChunkZ() {
        return this.hallChunkZ;
    }

    public int getHallVeinTier() {
        return this.hallVeinTier;
    }

    public void setHall(String world, int chunkX, int chunkZ, int veinTier) {
        this.hallWorld = world;
        this.hallChunkX = chunkX;
        this.hallChunkZ = chunkZ;
        this.hallVeinTier = veinTier;
    }

    /** Rename the sect */
    public void setName(String name) {
        this.name = name;
    }

    /** Whether this player is an elder; the leader is managed outside this set */
    public boolean isElder(UUID playerId) {
        return this.elderUuids.contains(playerId.toString());
    }

    /** Whether this player may manage the sect: its leader, or any of its elders. */
    public boolean canManage(UUID playerId) {
        return isLeader(playerId) || isElder(playerId);
    }

    public Set<String> getElderUuids() {
        return this.elderUuids;
    }

    public void addElder(UUID playerId) {
        this.elderUuids.add(playerId.toString());
    }

    public void removeElder(UUID playerId) {
        this.elderUuids.remove(playerId.toString());
    }

    /** The sect's join policy; an unrecognized stored value is read as {@code INVITE} */
    public JoinPolicy getJoinPolicy() {
        return JoinPolicy.fromName(this.joinPolicy);
    }

    public void setJoinPolicy(JoinPolicy joinPolicy) {
        this.joinPolicy = joinPolicy.name();
    }

    /** The sect's motto, or an empty string when none is set */
    public String getMotto() {
        return this.motto;
    }

    public void setMotto(String motto) {
        this.motto = motto == null ? "" : motto;
    }

    /** The id of the Technique this sect has inscribed, or an empty string when it has none. */
    public String getInscribedTechnique() {
        return this.inscribedTechnique;
    }

    public void setInscribedTechnique(String techniqueId) {
        this.inscribedTechnique = techniqueId == null ? "" : techniqueId;
    }

    /** Whether this sect has inscribed a Technique. */
    public boolean hasInscription() {
        return !this.inscribedTechnique.isEmpty();
    }

    public Set<String> getJoinRequestUuids() {
        return this.joinRequestUuids;
    }

    public boolean hasJoinRequest(UUID playerId) {
        return this.joinRequestUuids.contains(playerId.toString());
    }

    public void addJoinRequest(UUID playerId) {
        this.joinRequestUuids.add(playerId.toString());
    }

    public void removeJoinRequest(UUID playerId) {
        this.joinRequestUuids.remove(playerId.toString());
    }

    private String getMembersString() {
        return String.join(",", this.memberUuids);
    }

    private void setMembersString(@Nullable String value) {
        setDelimited(this.memberUuids, value);
    }

    private void setDelimited(Set<String> target, @Nullable String value) {
        target.clear();
        if (value == null || value.isBlank()) {
            return;
        }
        for (String entry : value.split(",")) {
            String trimmed = entry.trim();
            if (!trimmed.isEmpty()) {
                target.add(trimmed);
            }
        }
    }
}

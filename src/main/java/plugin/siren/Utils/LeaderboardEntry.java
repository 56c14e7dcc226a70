/*
 * Holds one leaderboard row: an id string, a username, two integer ordinals and a Qi float. Its
 * codec maps each field to a key of the same name, using string, integer or float codecs. Decoding
 * creates an instance with the no-arg constructor and assigns the fields through the setter
 * lambdas. The five-argument constructor builds rows directly. Only getters are exposed, so a row
 * is not changed after construction except by codec assignment.
 */
package plugin.siren.Utils;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

public class LeaderboardEntry {
    public static final BuilderCodec<LeaderboardEntry> CODEC = BuilderCodec.builder(LeaderboardEntry.class, LeaderboardEntry::new)
            .append(new KeyedCodec<>("Uuid", Codec.STRING),    (entry, value) -> entry.Uuid = value,          entry -> entry.Uuid).add()
            .append(new KeyedCodec<>("Username", Codec.STRING), (entry, value) -> entry.Username = value,      entry -> entry.Username).add()
            .append(new KeyedCodec<>("RealmOrdinal", Codec.INTEGER), (entry, value) -> entry.RealmOrdinal = value, entry -> entry.RealmOrdinal).add()
            .append(new KeyedCodec<>("StageOrdinal", Codec.INTEGER), (entry, value) -> entry.StageOrdinal = value, entry -> entry.StageOrdinal).add()
            .append(new KeyedCodec<>("Qi", Codec.FLOAT),        (entry, value) -> entry.Qi = value,            entry -> entry.Qi).add()
            .build();

    private String Uuid = "";
    private String Username = "";
    private int RealmOrdinal;
    private int StageOrdinal;
    private float Qi;

    public LeaderboardEntry() {}

    public LeaderboardEntry(String uuid, String username, int realmOrdinal, int stageOrdinal, float qi) {
        this.Uuid = uuid;
        this.Username = username;
        this.RealmOrdinal = realmOrdinal;
        this.StageOrdinal = stageOrdinal;
        this.Qi = qi;
    }

    public String getUuid() { return Uuid; }
    public String getUsername() { return Username; }
    public int getRealmOrdinal() { return RealmOrdinal; }
    public int getStageOrdinal() { return StageOrdinal; }
    public float getQi() { return Qi; }
}

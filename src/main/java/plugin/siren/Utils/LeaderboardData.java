/*
 * Wraps a list of leaderboard entries for serialization. The codec reads and writes the array
 * under the "Entries" key, decoding each element with LeaderboardEntry.CODEC.
 */
package plugin.siren.Utils;

import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.array.ArrayCodec;

public class LeaderboardData {
    public static final BuilderCodec<LeaderboardData> CODEC = BuilderCodec.builder(LeaderboardData.class, LeaderboardData::new)
            .append(new KeyedCodec<>("Entries", ArrayCodec.ofBuilderCodec(LeaderboardEntry.CODEC, LeaderboardEntry[]::new)),
                    (data, value) -> data.Entries = value, data -> data.Entries).add()
            .build();

    /**
     * Starts as a zero-length array, so a new instance returns an empty array rather than null.
     */
    private LeaderboardEntry[] Entries = new LeaderboardEntry[0];

    public LeaderboardData() {}

    public LeaderboardEntry[] getEntries() { return Entries; }
    public void setEntries(LeaderboardEntry[] entries) { this.Entries = entries; }
}

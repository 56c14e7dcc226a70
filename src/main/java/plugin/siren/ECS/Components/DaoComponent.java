/*
 * Tracks an entity's Dao state: the chosen element, per-element affinity totals, a Yin/Yang
 * balance, karma with a decay anchor time, and string markers for which drift warning and
 * crossed-path announcement have already fired. Elements are held as name strings and resolved
 * through DaoElement.fromName on read. Affinities live in an EnumMap that the codec flattens into
 * one comma-separated string and parses back. The Yin, Yang and karma mutators clamp at zero, and
 * the copy constructor backs clone with its own map.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Dao.DaoElement;

public class DaoComponent implements Component<EntityStore> {
    public static final BuilderCodec<DaoComponent> CODEC;

    /** DaoElement name, or "" when no Dao is chosen. */
    private String chosenElement = "";
    /**
     * EnumMap iterates in element declaration order, so getStrongestAffinity resolves ties toward
     * the earlier element and the serialized string lists elements in that order.
     */
    private final Map<DaoElement, Float> affinities = new EnumMap<>(DaoElement.class);
    // Persisted Yin/Yang totals, never below zero.
    private float yin;
    private float yang;
    /**
     * Only stored, copied and persisted here; callers decide what the time means.
     */
    private long lastSwitchMillis;
    /** Element whose drift warning has already fired ("" if none). */
    private String driftWarnedElement = "";
    /** Dao name already announced as crossed ("" if none). Persisted. */
    private String announcedPath = "";
    /** Accumulated karma, never below zero. Persisted. */
    private float karma;
    /** Wall-clock millis the persisted {@link #karma} was last decayed against.
     *  0 = not yet anchored. Persisted. */
    private long karmaDecayedMillis;

    public static ComponentType<EntityStore, DaoComponent> getComponentType() {
        return Cultivation.get().getDaoComponentType();
    }

    public DaoComponent() {}

    public DaoComponent(DaoComponent other) {
        this.chosenElement = other.chosenElement;
        // putAll copies the entries into this instance's own map, so later addAffinity calls on
        // the copy leave the original untouched.
        this.affinities.putAll(other.affinities);
        this.yin = other.yin;
        this.yang = other.yang;
        this.lastSwitchMillis = other.lastSwitchMillis;
        this.driftWarnedElement = other.driftWarnedElement;
        this.announcedPath = other.announcedPath;
        this.karma = other.karma;
        this.karmaDecayedMillis = other.karmaDecayedMillis;
    }

    @Nullable
    @Override
    public Component<EntityStore> clone() {
        return new DaoComponent(this);
    }

    @Nullable
    public DaoElement getChosenElement() {
        return DaoElement.fromName(this.chosenElement);
    }

    public void setChosenElement(@Nullable DaoElement element) {
        // A null element clears the choice by storing an empty string, keeping the field non-null
        // for the codec.
        this.chosenElement = element == null ? "" : element.name();
    }

    public float getAffinity(DaoElement element) {
        return this.affinities.getOrDefault(element, 0f);
    }

    public void addAffinity(DaoElement element, float amount) {
        // merge inserts the amount for an absent element and otherwise sums it with the stored
        // value; nothing is clamped here, so an affinity can go negative.
        this.affinities.merge(element, amount, Float::sum);
    }

    /** The element with the highest positive affinity, or null if none. */
    @Nullable
    public DaoElement getStrongestAffinity() {
        // Starting the best value at 0 means only strictly positive affinities qualify, so the
        // result is null when every affinity is zero or negative. The strict comparison also keeps
        // the first of equal values.
        DaoElement best = null;
        float bestValue = 0f;
        for (Map.Entry<DaoElement, Float> entry : this.affinities.entrySet()) {
            if (entry.getValue() > bestValue) {
                bestValue = entry.getValue();
                best = entry.getKey();
            }
        }
        return best;
    }

    public float getYin() {
        return this.yin;
    }

    public float getYang() {
        return this.yang;
    }

    public void addYin(float amount) {
        // The clamp is applied after adding, so a withdrawal larger than the total ends at 0; for
        // example, yin 3 plus -5 gives 0.
        this.yin = Math.max(0f, this.yin + amount);
    }

    public void addYang(float amount) {
        this.yang = Math.max(0f, this.yang + amount);
    }

    /** Yin share of the balance in 0..100 (50 = equilibrium, also when
     *  neither Yin nor Yang is held yet). */
    public float getYinPercent() {
        float total = this.yin + this.yang;
        // With yin 3 and yang 1 the total is 4, giving 75; a zero total returns 50 instead of
        // dividing by zero.
        return total <= 0f ? 50f : (this.yin / total) * 100f;
    }

    public long getLastSwitchMillis() {
        return this.lastSwitchMillis;
    }

    public void setLastSwitchMillis(long millis) {
        this.lastSwitchMillis = millis;
    }

    /** Element whose drift warning already fired ("" if none). */
    public String getDriftWarnedElement() {
        return this.driftWarnedElement;
    }

    public void setDriftWarnedElement(String element) {
        this.driftWarnedElement = element == null ? "" : element;
    }

    /** Accumulated karma (0 = none). */
    public float getKarma() {
        return this.karma;
    }

    public void addKarma(float amount) {
        // Same clamp as addYin: karma 2 with -5 added becomes 0.
        this.karma = Math.max(0f, this.karma + amount);
    }

    /** Sets karma outright, clamped non-negative. */
    public void setKarma(float karma) {
        this.karma = Math.max(0f, karma);
    }

    /** Wall-clock millis karma was last decayed against (0 = unanchored). */
    public long getKarmaDecayedMillis() {
        return this.karmaDecayedMillis;
    }

    public void setKarmaDecayedMillis(long millis) {
        this.karmaDecayedMillis = millis;
    }

    /** Dao name already announced as crossed ("" if none). */
    public String getAnnouncedPath() {
        return this.announcedPath;
    }

    public void setAnnouncedPath(String daoName) {
        this.announcedPath = daoName == null ? "" : daoName;
    }

    // Serialized as "ELEMENT:value,ELEMENT:value".
    private String getAffinitiesString() {
        // Entries are joined as name:value with a comma only between entries, and values use
        // Float's standard string form such as 1.5 or 1.0E-4, which Float.parseFloat reads back.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<DaoElement, Float> entry : this.affinities.entrySet()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(entry.getKey().name()).append(':').append(entry.getValue());
        }
        return sb.toString();
    }

    private void setAffinitiesString(@Nullable String value) {
        // The map is cleared first, so loading replaces any affinities already present instead of
        // merging with them; a null or blank value leaves it empty.
        this.affinities.clear();
        if (value == null || value.isBlank()) return;
        for (String token : value.split(",")) {
            int colon = token.indexOf(':');
            // A token with no colon, or with a colon at index 0 and so an empty name, is skipped.
            // So is a name fromName does not resolve, or a value Float.parseFloat rejects. A
            // malformed entry therefore drops only itself.
            if (colon <= 0) continue;
            DaoElement element = DaoElement.fromName(token.substring(0, colon));
            if (element == null) continue;
            try {
                this.affinities.put(element, Float.parseFloat(token.substring(colon + 1)));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    static {
        // Each key maps to one field; ChosenElement, DriftWarnedElement and AnnouncedPath are
        // assigned directly as strings, while Affinities goes through the string helpers above.
        CODEC = BuilderCodec.<DaoComponent>builder(DaoComponent.class, DaoComponent::new)
                .append(new KeyedCodec<>("ChosenElement", Codec.STRING),
                        (c, v) -> c.chosenElement = v, c -> c.chosenElement).add()
                .append(new KeyedCodec<>("Affinities", Codec.STRING),
                        (c, v) -> c.setAffinitiesString(v), c -> c.getAffinitiesString()).add()
                .append(new KeyedCodec<>("Yin", Codec.FLOAT),
                        (c, v) -> c.yin = v, c -> c.yin).add()
                .append(new KeyedCodec<>("Yang", Codec.FLOAT),
                        (c, v) -> c.yang = v, c -> c.yang).add()
                .append(new KeyedCodec<>("LastSwitchMillis", Codec.LONG),
                        (c, v) -> c.lastSwitchMillis = v, c -> c.lastSwitchMillis).add()
                .append(new KeyedCodec<>("DriftWarnedElement", Codec.STRING),
                        (c, v) -> c.driftWarnedElement = v, c -> c.driftWarnedElement).add()
                .append(new KeyedCodec<>("AnnouncedPath", Codec.STRING),
                        (c, v) -> c.announcedPath = v, c -> c.announcedPath).add()
                .append(new KeyedCodec<>("Karma", Codec.FLOAT),
                        (c, v) -> c.karma = v, c -> c.karma).add()
                .append(new KeyedCodec<>("KarmaDecayedMillis", Codec.LONG),
                        (c, v) -> c.karmaDecayedMillis = v, c -> c.karmaDecayedMillis).add()
                .build();
    }
}

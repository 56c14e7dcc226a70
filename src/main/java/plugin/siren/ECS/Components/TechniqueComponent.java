/*
 * Tracks, per entity, which technique ids have been learned and when each technique was last used.
 * Both collections are persisted as comma-separated strings, built and parsed by four private
 * converter methods that the codec calls. Loading clears each collection before filling it, so a
 * load replaces the state instead of merging into it. Technique ids must not contain commas, or
 * they are split apart when the strings are read back.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;

public class TechniqueComponent implements Component<EntityStore> {

    public static final BuilderCodec<TechniqueComponent> CODEC = BuilderCodec
        .<TechniqueComponent>builder(TechniqueComponent.class, TechniqueComponent::new)
        .append(new KeyedCodec<>("Cooldowns", Codec.STRING),
            (c, s) -> c.setCooldownsString(s),
            c -> c.getCooldownsString())
        .add()
        .append(new KeyedCodec<>("Learned", Codec.STRING),
            (c, s) -> c.setLearnedString(s),
            c -> c.getLearnedString())
        .add()
        .build();

    /**
     * HashMap iteration order is unspecified, so the saved cooldown string may list entries in any
     * order; the LinkedHashSet keeps learn order, which the learned string preserves.
     */
    private final Map<String, Long> lastUsedMillis = new HashMap<>();
    private final Set<String> learned = new LinkedHashSet<>();

    public static ComponentType<EntityStore, TechniqueComponent> getComponentType() {
        return Cultivation.get().getTechniqueComponentType();
    }

    public TechniqueComponent() {
    }

    /**
     * Builds new collections from the source's entries, so later changes to the copy do not reach
     * the source.
     */
    public TechniqueComponent(TechniqueComponent source) {
        this.lastUsedMillis.putAll(source.lastUsedMillis);
        this.learned.addAll(source.learned);
    }

    @Override
    @Nullable
    public Component<EntityStore> clone() {
        return new TechniqueComponent(this);
    }

    /**
     * An id with no recorded use returns 0, so elapsed time measured from it is the whole current
     * timestamp.
     */
    public long getLastUsedMillis(String techniqueId) {
        return lastUsedMillis.getOrDefault(techniqueId, 0L);
    }

    public void setLastUsedMillis(String techniqueId, long millis) {
        lastUsedMillis.put(techniqueId, millis);
    }

    public boolean hasLearned(String techniqueId) {
        return learned.contains(techniqueId);
    }

    /**
     * Returns false and leaves the set unchanged when the id is already learned.
     */
    public boolean learn(String techniqueId) {
        return learned.add(techniqueId);
    }

    public Set<String> getLearnedTechniqueIds() {
        // Read-only view over the live set, so techniques learned later also appear in it.
        return Collections.unmodifiableSet(learned);
    }

    private String getLearnedString() {
        return String.join(",", learned);
    }

    /**
     * Empty pieces are dropped and each id is trimmed, e.g. " a, ,b" becomes {a, b}.
     */
    private void setLearnedString(@Nullable String value) {
        learned.clear();
        if (value == null || value.isBlank()) {
            return;
        }
        for (String id : value.split(",")) {
            String trimmed = id.trim();
            if (!trimmed.isEmpty()) {
                learned.add(trimmed);
            }
        }
    }

    /**
     * For example, {a=5, b=10} yields "a:5,b:10", with entries ordered by the map's iteration.
     */
    private String getCooldownsString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Long> entry : lastUsedMillis.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return sb.toString();
    }

    private void setCooldownsString(@Nullable String value) {
        lastUsedMillis.clear();
        if (value == null || value.isBlank()) {
            return;
        }
        for (String pair : value.split(",")) {
            // Splitting at the last colon lets ids that contain colons parse, e.g. "x:y:7" gives
            // id "x:y" with value 7; split <= 0 skips pieces with no colon or an empty id.
            int split = pair.lastIndexOf(':');
            if (split <= 0) {
                continue;
            }
            String id = pair.substring(0, split);
            try {
                // The id is not trimmed, and a piece whose value is not a valid long is skipped
                // without an error.
                lastUsedMillis.put(id, Long.parseLong(pair.substring(split + 1)));
            } catch (NumberFormatException ignored) {
            }
        }
    }
}

/*
 * Records an entity's player race and how many race changes it may still make. The race is held as
 * its string id so CODEC can store it as a plain string. getRace resolves that id through
 * PlayerRace.get on each call, and setRace stores the id of the race it is given. The change
 * counter never drops below zero through its mutators: setRaceChangesAvailable,
 * addRaceChangesAvailable and consumeRaceChange each clamp at 0.
 */
package plugin.siren.ECS.Components;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.ECS.Races.PlayerRace;

public class RaceComponent implements Component<EntityStore> {

    public static final BuilderCodec<RaceComponent> CODEC = BuilderCodec.builder(
                    RaceComponent.class,
                    RaceComponent::new
            )
            .append(new KeyedCodec<>("Race", Codec.STRING),
                    (component, value) -> component.race = value,
                    component -> component.race)
            .add()
            .append(new KeyedCodec<>("RaceChangesAvailable", Codec.INTEGER),
                    (component, value) -> component.raceChangesAvailable = value,
                    component -> component.raceChangesAvailable)
            .add()
            .build();

    /**
     * Held as a string id rather than the PlayerRace itself, so the codec can persist it directly.
     */
    private String race;
    private int raceChangesAvailable;

    public static ComponentType<EntityStore, RaceComponent> getComponentType() {
        return Cultivation.get().getRaceComponentType();
    }

    /**
     * New entities start as HUMAN with a single race change available.
     */
    public RaceComponent() {
        this.race = PlayerRace.HUMAN.getId();
        this.raceChangesAvailable = 1;
    }

    public RaceComponent(RaceComponent other) {
        this.race = other.race;
        this.raceChangesAvailable = other.raceChangesAvailable;
    }

    @Nullable
    @Override
    public Component<EntityStore> clone() {
        return new RaceComponent(this);
    }

    public PlayerRace getRace() {
        return PlayerRace.get(race);
    }

    public void setRace(PlayerRace race) {
        this.race = race.getId();
    }

    public int getRaceChangesAvailable() {
        return raceChangesAvailable;
    }

    public void setRaceChangesAvailable(int amount) {
        // Negative input clamps to 0; for example, -3 stores 0.
        this.raceChangesAvailable = Math.max(0, amount);
    }

    public void addRaceChangesAvailable(int amount) {
        this.raceChangesAvailable = Math.max(0, raceChangesAvailable + amount);
    }

    public void consumeRaceChange() {
        // Does not report whether a change was available: at 0 the counter stays 0, so callers
        // that must refuse check getRaceChangesAvailable first.
        this.raceChangesAvailable = Math.max(0, raceChangesAvailable - 1);
    }
}

// Stand-in for the Hytale server class PlayerRef, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.UUID;
import javax.annotation.Nullable;

/** An online player: name, id, connection and entity. */
public class PlayerRef implements Component<EntityStore> {
    private static final ComponentType<EntityStore, PlayerRef> TYPE = new ComponentType<>(PlayerRef.class, null, null);

    private final String username;
    private final UUID uuid;
    private final PlayerConnection connection = new PlayerConnection();
    private Ref<EntityStore> reference;
    private boolean operator;

    PlayerRef(String username, UUID uuid) {
        this.username = username;
        this.uuid = uuid;
    }

    void setReference(Ref<EntityStore> reference) {
        this.reference = reference;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() {
        return TYPE;
    }

    /** True while the player is online. */
    public boolean isValid() {
        return reference != null && reference.isValid();
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    /** Prints {@code [Name] text} to standard output. */
    public void sendMessage(Message message) {
        System.out.println("[" + username + "] " + message.render());
    }

    /** Makes the player an operator (or not). */
    public void setOperator(boolean operator) {
        this.operator = operator;
    }

    /** True for operators. */
    public boolean hasPermission(String permission) {
        return operator;
    }

    /** The player's entity. */
    @Nullable
    public Ref<EntityStore> getReference() {
        return reference;
    }

    public PlayerConnection getPacketHandler() {
        return connection;
    }
}

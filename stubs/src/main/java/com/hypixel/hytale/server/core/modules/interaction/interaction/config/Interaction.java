// Stand-in for the Hytale server class Interaction, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.plugin.CodecRegistry;

/** What using an item does; item assets name its type, plug-ins register codecs for their own. */
public abstract class Interaction {
    public static final CodecRegistry<Interaction> CODEC = new CodecRegistry<>();

    /** Runs the interaction once. */
    public abstract void run(InteractionContext context);
}

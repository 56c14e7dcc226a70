// Stand-in for the Hytale server class SimpleInstantInteraction, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;

import javax.annotation.Nonnull;

/** An interaction that does all its work at once, in {@link #firstRun}. */
public abstract class SimpleInstantInteraction extends Interaction {
    public static final BuilderCodec<SimpleInstantInteraction> CODEC =
            BuilderCodec.builder(SimpleInstantInteraction.class, () -> null).build();

    protected abstract void firstRun(@Nonnull InteractionType interactionType, @Nonnull InteractionContext context,
            @Nonnull CooldownHandler cooldownHandler);

    @Override
    public void run(InteractionContext context) {
        firstRun(InteractionType.Primary, context, new CooldownHandler());
    }
}

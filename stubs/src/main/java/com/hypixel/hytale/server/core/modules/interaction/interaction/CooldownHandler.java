// Stand-in for the Hytale server class CooldownHandler, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.modules.interaction.interaction;

/** The cooldowns of an interaction run (none are kept here). */
public class CooldownHandler {
}

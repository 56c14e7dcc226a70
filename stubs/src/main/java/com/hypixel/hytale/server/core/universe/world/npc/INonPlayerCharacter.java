// Stand-in for the Hytale server interface INonPlayerCharacter, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.universe.world.npc;

/** A non-player character. */
public interface INonPlayerCharacter {
}

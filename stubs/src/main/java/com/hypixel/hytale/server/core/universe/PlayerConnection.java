// Stand-in for the Hytale server's player connection, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.universe;

/** A player's connection; the stand-in has no client to send to. */
public final class PlayerConnection {
}

// Stand-in for the Hytale server class Schema, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.codec.schema.config;

/** The schema of a codec's values. */
public class Schema {
}

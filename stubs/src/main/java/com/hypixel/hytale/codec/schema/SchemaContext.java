// Stand-in for the Hytale server class SchemaContext, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.codec.schema;

/** Context for building schemas. */
public class SchemaContext {
}

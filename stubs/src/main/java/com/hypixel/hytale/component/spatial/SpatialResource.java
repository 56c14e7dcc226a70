// Stand-in for the Hytale server class SpatialResource, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component.spatial;

import org.joml.Vector3d;

import java.util.ArrayList;
import java.util.List;

/** Finds the things near a point. */
public class SpatialResource<T, ECS> {
    private static final ThreadLocal<List<Object>> REFERENCES = ThreadLocal.withInitial(ArrayList::new);

    private final SpatialStructure<T> structure;

    public SpatialResource(SpatialStructure<T> structure) {
        this.structure = structure;
    }

    public SpatialStructure<T> getSpatialStructure() {
        return structure;
    }

    /** This thread's reusable list, emptied. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getThreadLocalReferenceList() {
        List<Object> list = REFERENCES.get();
        list.clear();
        return (List<T>) list;
    }

    /** The search of a spatial resource. */
    public interface SpatialStructure<T> {
        /** Adds to {@code out} everything within {@code radius} of {@code center}. */
        void collect(Vector3d center, double radius, List<T> out);
    }
}

// Stand-in for the Hytale server class SystemDependency, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.component.dependency;

/** Runs the owning system {@link Order#BEFORE} or {@link Order#AFTER} the systems of the given class. */
public class SystemDependency<ECS, S> extends Dependency<ECS> {
    private final Order order;
    private final Class<S> system;

    public SystemDependency(Order order, Class<S> system) {
        this.order = order;
        this.system = system;
    }

    public Order getOrder() {
        return order;
    }

    public Class<S> getSystemClass() {
        return system;
    }
}

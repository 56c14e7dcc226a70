// Stand-in for the Modifold Analytics client: there is no metrics service to reach, so it only logs that metrics are off.
package plugin.siren.Utils.Metrics;

import plugin.siren.Cultivation;

/** Modifold Analytics client; inert here. */
public class ModifoldAnalytics {

    /** Logs that Modifold Analytics is off for this project slug and version. */
    public ModifoldAnalytics(String projectSlug, String version) {
        Cultivation.LOGGER.atInfo().log("Modifold Analytics is off (project %s, version %s).", projectSlug, version);
    }
}

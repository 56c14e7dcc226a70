// Stand-in for the HStats metrics client: there is no metrics service to reach, so it only logs that metrics are off.
package plugin.siren.Utils.Metrics;

import plugin.siren.Cultivation;

/** HStats metrics client; inert here. */
public class HStats {

    /** Logs that HStats metrics are off for this mod id and version. */
    public HStats(String modUuid, String version) {
        Cultivation.LOGGER.atInfo().log("HStats metrics are off (mod %s, version %s).", modUuid, version);
    }
}

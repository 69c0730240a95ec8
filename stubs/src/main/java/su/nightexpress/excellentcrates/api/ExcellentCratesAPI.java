// Stand-in for ExcellentCrates (see README): the API the plugin registers as a service.
package su.nightexpress.excellentcrates.api;

import su.nightexpress.excellentcrates.api.crate.CratesAPI;

public final class ExcellentCratesAPI {

    private final CratesAPI crates;
    private final CoreServices services;

    public ExcellentCratesAPI(CratesAPI crates, CoreServices services) {
        this.crates = crates;
        this.services = services;
    }

    public CratesAPI getCratesAPI() {
        return crates;
    }

    public CoreServices getServices() {
        return services;
    }
}

// Stand-in for ExcellentCrates (see README): the API the plugin registers as a service.
package su.nightexpress.excellentcrates.api;

import su.nightexpress.excellentcrates.api.crate.CratesAPI;

public record ExcellentCratesAPI(CratesAPI getCratesAPI, CoreServices getServices) {
}

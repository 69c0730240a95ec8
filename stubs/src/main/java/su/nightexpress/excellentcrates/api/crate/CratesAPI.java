// Stand-in for ExcellentCrates (see README): the crate part of the API.
package su.nightexpress.excellentcrates.api.crate;

import su.nightexpress.excellentcrates.api.crate.pipeline.CratePipeline;

public record CratesAPI(CratePipeline pipeline, CrateRegistry registry) {
}

// Stand-in for ExcellentCrates (see README): the crate part of the API.
package su.nightexpress.excellentcrates.api.crate;

import su.nightexpress.excellentcrates.api.crate.pipeline.CratePipeline;

public final class CratesAPI {

    private final CratePipeline pipeline;
    private final CrateRegistry registry;

    public CratesAPI(CratePipeline pipeline, CrateRegistry registry) {
        this.pipeline = pipeline;
        this.registry = registry;
    }

    public CratePipeline pipeline() {
        return pipeline;
    }

    public CrateRegistry registry() {
        return registry;
    }
}

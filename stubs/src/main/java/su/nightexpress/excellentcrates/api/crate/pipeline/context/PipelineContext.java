// Stand-in for ExcellentCrates (see README): the state of one opening.
package su.nightexpress.excellentcrates.api.crate.pipeline.context;

import su.nightexpress.excellentcrates.api.crate.Crate;

public final class PipelineContext {

    private final Crate crate;

    public PipelineContext(Crate crate) {
        this.crate = crate;
    }

    public Crate getCrate() {
        return crate;
    }
}

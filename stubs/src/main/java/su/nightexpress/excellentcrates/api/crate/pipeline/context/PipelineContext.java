// Stand-in for ExcellentCrates (see README): the state of one opening.
package su.nightexpress.excellentcrates.api.crate.pipeline.context;

import su.nightexpress.excellentcrates.api.crate.Crate;

public record PipelineContext(Crate getCrate) {
}

// Stand-in for ExcellentCrates (see README): a step of a crate opening.
package su.nightexpress.excellentcrates.api.crate.pipeline;

import org.bukkit.entity.Player;

import su.nightexpress.excellentcrates.api.crate.Crate;
import su.nightexpress.excellentcrates.api.crate.pipeline.context.PipelineContext;

public interface PipelineStage {

    /** Calls chain.proceed to go on with the opening or chain.abort to end it. */
    void intercept(Player player, Crate crate, PipelineContext context, PipelineChain chain);
}

// Stand-in for ExcellentCrates (see README): the remaining stages of one opening.
package su.nightexpress.excellentcrates.api.crate.pipeline;

import java.util.List;
import java.util.function.BiConsumer;

import org.bukkit.entity.Player;

import su.nightexpress.excellentcrates.api.crate.pipeline.context.PipelineContext;

public final class PipelineChain {

    private final List<PipelineStage> stages;
    private final BiConsumer<Player, PipelineContext> rest;
    private int next;
    private boolean ended;

    PipelineChain(List<PipelineStage> stages, BiConsumer<Player, PipelineContext> rest) {
        this.stages = stages;
        this.rest = rest;
    }

    /** Ends the opening; later proceed calls do nothing. */
    public void abort() {
        ended = true;
    }

    /** Runs the next stage, or after the last one, the rest of the opening. */
    public void proceed(Player player, PipelineContext context) {
        if (ended) {
            return;
        }
        if (next < stages.size()) {
            stages.get(next++).intercept(player, context.getCrate(), context, this);
        } else {
            ended = true;
            rest.accept(player, context);
        }
    }
}

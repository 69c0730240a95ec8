// Stand-in for ExcellentCrates (see README): the reward an opening rolled.
package su.nightexpress.excellentcrates.api.crate.pipeline.reward;

import su.nightexpress.excellentcrates.api.reward.Reward;

public record PipelineReward(Reward getGranted) {
}

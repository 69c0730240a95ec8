// Stand-in for ExcellentCrates (see README): the reward an opening rolled.
package su.nightexpress.excellentcrates.api.crate.pipeline.reward;

import su.nightexpress.excellentcrates.api.reward.Reward;

public final class PipelineReward {

    private final Reward granted;

    public PipelineReward(Reward granted) {
        this.granted = granted;
    }

    public Reward getGranted() {
        return granted;
    }
}

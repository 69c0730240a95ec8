// Stand-in for ExcellentCrates (see README): what an animation gets to know about its opening.
package su.nightexpress.excellentcrates.api.animation;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import su.nightexpress.excellentcrates.api.crate.Crate;
import su.nightexpress.excellentcrates.api.crate.pipeline.reward.PipelineReward;
import su.nightexpress.excellentcrates.api.reward.Reward;
import su.nightexpress.excellentcrates.api.reward.preview.RewardPreviewAPI;

public record AnimationContext(Player player, Crate crate, Location location, PipelineReward reward,
        List<Reward> availableRewards, RewardPreviewAPI rewardPreview) {
}

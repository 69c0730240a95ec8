// Stand-in for ExcellentCrates (see README): how a crate opens. The PRE_ROLL stages run in order; then
// one reward is rolled by weight and granted, after the crate's animation when it has one.
package su.nightexpress.excellentcrates.api.crate.pipeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import su.nightexpress.excellentcrates.api.animation.AnimationContext;
import su.nightexpress.excellentcrates.api.animation.AnimationInstance;
import su.nightexpress.excellentcrates.api.animation.AnimationProfile;
import su.nightexpress.excellentcrates.api.animation.AnimationRegistry;
import su.nightexpress.excellentcrates.api.animation.component.AnimationComponent;
import su.nightexpress.excellentcrates.api.crate.Crate;
import su.nightexpress.excellentcrates.api.crate.component.CrateComponentKeys;
import su.nightexpress.excellentcrates.api.crate.pipeline.context.PipelineContext;
import su.nightexpress.excellentcrates.api.crate.pipeline.reward.PipelineReward;
import su.nightexpress.excellentcrates.api.reward.Reward;
import su.nightexpress.excellentcrates.api.reward.preview.RewardPreviewAPI;

public final class CratePipeline {

    private record Entry(PipelinePhase phase, int order, PipelineStage stage) {
    }

    private final AnimationRegistry animations;
    private final RewardPreviewAPI preview;
    private final List<Entry> stages = new ArrayList<>();
    private final List<AnimationInstance> running = new ArrayList<>();

    public CratePipeline(AnimationRegistry animations, RewardPreviewAPI preview) {
        this.animations = animations;
        this.preview = preview;
    }

    /** Stages run by ascending order; equal orders in the order they were registered. */
    public void registerStage(PipelinePhase phase, int order, PipelineStage stage) {
        stages.add(new Entry(phase, order, stage));
        stages.sort(Comparator.comparingInt(Entry::order));
    }

    /** Opens the crate for the player at the location. */
    public void open(Player player, Crate crate, Location location) {
        List<PipelineStage> preRoll = stages.stream().filter(entry -> entry.phase() == PipelinePhase.PRE_ROLL)
                .map(Entry::stage).toList();
        new PipelineChain(preRoll, (who, context) -> roll(who, crate, location))
                .proceed(player, new PipelineContext(crate));
    }

    private void roll(Player player, Crate crate, Location location) {
        List<Reward> rewards = crate.getRewards();
        double total = rewards.stream().mapToDouble(reward -> Math.max(0, reward.getWeight())).sum();
        if (total <= 0) {
            return;
        }
        double point = ThreadLocalRandom.current().nextDouble(total);
        Reward reward = rewards.getLast();
        for (Reward candidate : rewards) {
            point -= Math.max(0, candidate.getWeight());
            if (point < 0) {
                reward = candidate;
                break;
            }
        }
        Reward granted = reward;
        Runnable give = () -> player.getInventory().addItem(granted.getItem());

        AnimationComponent animation = crate.getComponentOrNull(CrateComponentKeys.ANIMATION);
        AnimationProfile profile = animation != null && animation.isEnabled()
                ? animations.getProfile(animation.getProfileKey()) : null;
        if (profile == null) {
            give.run();
            return;
        }
        AnimationInstance instance = profile.createInstance(new AnimationContext(player, crate, location.clone(),
                new PipelineReward(granted), rewards, preview), give);
        instance.start();
        if (instance.isRunning()) {
            running.add(instance);
        }
    }

    /** Ticks each running animation once; one whose tick returns false is dropped. */
    public void tick() {
        for (AnimationInstance instance : List.copyOf(running)) {
            if (!instance.tick()) {
                running.remove(instance);
            }
        }
    }

    /** Stops every running animation. */
    public void stopAll() {
        List<AnimationInstance> stopping = List.copyOf(running);
        running.clear();
        stopping.forEach(AnimationInstance::stop);
    }
}

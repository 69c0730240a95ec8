// Stand-in for ExcellentCrates (see README): one configured animation.
package su.nightexpress.excellentcrates.api.animation;

import su.nightexpress.nightcore.bridge.key.AdaptedKey;

public interface AnimationProfile {

    AdaptedKey getKey();

    String getName();

    /** An animation for one opening; it runs onComplete, which grants the reward, when it ends. */
    AnimationInstance createInstance(AnimationContext context, Runnable onComplete);
}

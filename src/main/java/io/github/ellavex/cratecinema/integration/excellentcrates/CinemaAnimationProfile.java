package io.github.ellavex.cratecinema.integration.excellentcrates;

import io.github.ellavex.cratecinema.engine.Show;

import su.nightexpress.excellentcrates.api.animation.AnimationContext;
import su.nightexpress.excellentcrates.api.animation.AnimationInstance;
import su.nightexpress.excellentcrates.api.animation.AnimationProfile;
import su.nightexpress.nightcore.bridge.key.AdaptedKey;

/**
 * One configured show for ExcellentCrates. An instance may use the fallback
 * show if this one cannot play when the opening starts.
 */
final class CinemaAnimationProfile implements AnimationProfile {

    private final AdaptedKey key;
    private final String name;
    private final Show show;
    private final ShowRuntime runtime;

    CinemaAnimationProfile(
        final AdaptedKey key,
        final String name,
        final Show show,
        final ShowRuntime runtime
    ) {
        this.key = key;
        this.name = name;
        this.show = show;
        this.runtime = runtime;
    }

    @Override
    public AdaptedKey getKey() {
        return this.key;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * The loaded show.
     */
    Show show() {
        // Read by AnimationRegistration to serve the show catalog.
        return this.show;
    }

    @Override
    public AnimationInstance createInstance(
        final AnimationContext context,
        final Runnable onComplete
    ) {
        // Decided when the instance is created. Capacity read here may have changed by the time
        // the instance starts.
        Show chosen = this.show;
        // Bedrock players and openings past the concurrency cap get the
        // fallback show.
        if (this.runtime.bedrock().isBedrock(context.player())
            || !this.runtime.sessions().hasCapacity()) {
            chosen = this.runtime.fallback();
        }
        return new CinemaAnimationInstance(chosen, context, this.runtime, onComplete);
    }
}

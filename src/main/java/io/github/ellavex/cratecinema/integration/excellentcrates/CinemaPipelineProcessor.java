package io.github.ellavex.cratecinema.integration.excellentcrates;

import io.github.ellavex.cratecinema.config.LiveConfig;
import io.github.ellavex.cratecinema.config.PluginSettings;
import io.github.ellavex.cratecinema.engine.SessionManager;
import io.github.ellavex.cratecinema.engine.Show;
import io.github.ellavex.cratecinema.engine.ShowRequest;
import io.github.ellavex.cratecinema.platform.BedrockPlayers;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.entity.Player;

import su.nightexpress.excellentcrates.api.crate.Crate;
import su.nightexpress.excellentcrates.api.crate.pipeline.PipelineProcessor;
import su.nightexpress.excellentcrates.api.crate.pipeline.component.CrateRewardsPipelineComponent;
import su.nightexpress.excellentcrates.api.crate.pipeline.component.PipelineComponentKeys;
import su.nightexpress.excellentcrates.api.crate.pipeline.context.PipelineContext;

/**
 * Drives a bound crate's opening through its show. It handles only openings that are not fast
 * opens, not marked for bypass, carry rewards to reveal, and arrive while the session manager has
 * capacity. The opening is completed through {@code onComplete}, either by the show or directly
 * when no show can be played.
 */
final class CinemaPipelineProcessor implements PipelineProcessor {

    static final int PRIORITY = 10;

    private final Registration registration;
    private final LiveConfig config;
    private final SessionManager sessions;
    private final BedrockPlayers bedrock;
    private final ShowRequests requests;
    private final Logger logger;

    CinemaPipelineProcessor(Registration registration, LiveConfig config, SessionManager sessions,
                            BedrockPlayers bedrock, ShowRequests requests, Logger logger) {
        this.registration = registration;
        this.config = config;
        this.sessions = sessions;
        this.bedrock = bedrock;
        this.requests = requests;
        this.logger = logger;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    @Override
    public boolean shouldHandle(Crate crate, PipelineContext context) {
        // Once the registration is deactivated, nothing is handled. Fast opens and stage-marked
        // bypasses are also declined.
        if (!this.registration.isActive() || context.hasComponent(PipelineComponentKeys.FAST_OPEN)
            || context.hasComponent(BypassMarker.KEY)) return false;

        // Must have something to show with, and the opening must carry rewards to reveal.
        if (this.config.bindings().showFor(crate.idString()).isEmpty() || !this.sessions.hasCapacity()) return false;
        // Rewards may be absent from the context. With no target rewards there is nothing to
        // reveal, so the opening is left to ExcellentCrates.
        CrateRewardsPipelineComponent rewards = context.getComponentOrNull(PipelineComponentKeys.REWARDS);
        return rewards != null && !rewards.getTargetRewards().isEmpty();
    }

    @Override
    public void process(Player player, PipelineContext context, Runnable onComplete) {
        final Optional<Show> show;
        final ShowRequest request;
        try {
            show = showFor(player, context);
            // shouldHandle already required rewards here. If they are missing anyway, the throw
            // lands in the catch below, like any other preparation failure.
            CrateRewardsPipelineComponent rewards = context.getComponentStrict(PipelineComponentKeys.REWARDS);
            request = this.requests.create(player, context, rewards);
        }
        catch (RuntimeException exception) {
            this.logger.log(Level.SEVERE, "Could not prepare a show; granting the opening without one", exception);
            // Every path runs onComplete or passes it to sessions.play, so the opening is never
            // left unfinished.
            onComplete.run();
            return;
        }

        if (show.isEmpty()) {
            // No show to play (e.g. a Bedrock player in simple mode with no "simple" template):
            // complete the opening without one.
            onComplete.run();
            return;
        }

        this.sessions.play(show.get(), request, onComplete);
    }

    /** Picks the show for this crate, with the Bedrock simple-mode fallback to the "simple" template. */
    private Optional<Show> showFor(Player player, PipelineContext context) {
        // Simple-mode Bedrock players ignore the crate's binding. With no "simple" template in the
        // catalog, this is empty and the opening completes without a show.
        if (this.config.settings().bedrockMode() == PluginSettings.BedrockMode.SIMPLE && this.bedrock.isBedrock(player)) {
            return this.config.catalog().get("simple");
        }
        return this.config.bindings().showFor(context.getCrate().idString());
    }
}

/*
 * Pipeline stage placed at PRE_ROLL that refuses a crate opening while the session manager reports
 * the player busy, sending the configured busy message unless it is empty. Otherwise it passes the
 * player and context on. The shared Registration gates it: once that is deactivated, every call
 * proceeds.
 */
package io.github.ellavex.cratecinema.integration.excellentcrates;

import io.github.ellavex.cratecinema.config.LiveConfig;
import io.github.ellavex.cratecinema.engine.SessionManager;

import org.bukkit.entity.Player;

import su.nightexpress.excellentcrates.api.crate.Crate;
import su.nightexpress.excellentcrates.api.crate.pipeline.PipelineChain;
import su.nightexpress.excellentcrates.api.crate.pipeline.PipelineStage;
import su.nightexpress.excellentcrates.api.crate.pipeline.context.PipelineContext;

/**
 * Aborts a crate opening while the player is busy with a show, as long as the registration is active.
 */
final class SessionGuardStage implements PipelineStage {

    static final int ORDER = 450;

    private final Registration registration;
    private final SessionManager sessions;
    private final LiveConfig config;

    SessionGuardStage(Registration registration, SessionManager sessions, LiveConfig config) {
        this.registration = registration;
        this.sessions = sessions;
        this.config = config;
    }

    @Override
    public void intercept(Player player, Crate crate, PipelineContext context, PipelineChain chain) {
        if (this.registration.isActive() && this.sessions.isBusy(player.getUniqueId())) {
            String message = this.config.settings().busyMessage();
            if (!message.isEmpty()) {
                player.sendMessage(message);
            }

            // Aborting without proceeding ends the opening; the return keeps proceed from also
            // running.
            chain.abort();
            return;
        }

        chain.proceed(player, context);
    }
}

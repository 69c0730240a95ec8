/*
 * Adapts one ExcellentCrates opening to the session manager. start hands a prepared request to
 * SessionManager.play with finish as the callback, and the host keeps polling tick until finish
 * clears the running flag. The completed flag makes finish act only on its first call, whether
 * that call comes from start, the session callback or stop. Only a FINISHED ending invokes the
 * host callback directly; every other ending is routed through the shared interrupted-openings
 * tracker.
 */
package io.github.ellavex.cratecinema.integration.excellentcrates;

import io.github.ellavex.cratecinema.engine.EndReason;
import io.github.ellavex.cratecinema.engine.Show;
import io.github.ellavex.cratecinema.engine.ShowRequest;

import java.util.UUID;
import java.util.logging.Level;

import su.nightexpress.excellentcrates.api.animation.AnimationContext;
import su.nightexpress.excellentcrates.api.animation.AnimationInstance;

/**
 * One opening playing one show, completed exactly once however it ends.
 */
final class CinemaAnimationInstance implements AnimationInstance {

    private final Show show;
    private final AnimationContext context;
    private final ShowRuntime runtime;
    private final ShowRequests requests;
    private final Runnable onComplete;
    private final UUID playerId;

    /**
     * Set in start and cleared in finish; tick reports it, so the host keeps ticking this instance
     * until the opening completes.
     */
    private boolean running;
    private boolean completed;

    CinemaAnimationInstance(
        final Show show,
        final AnimationContext context,
        final ShowRuntime runtime,
        final Runnable onComplete
    ) {
        this.show = show;
        this.context = context;
        this.runtime = runtime;
        // Built once per instance from the context's reward preview through the runtime's factory.
        this.requests = runtime.requests().apply(context.rewardPreview());
        this.onComplete = onComplete;
        this.playerId = context.player().getUniqueId();
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void start() {
        // Set before any path below can call finish, so finish is what clears it on every path.
        this.running = true;
        // A player whose interrupted opening is still being completed gets no
        // show for this one.
        if (this.runtime.interrupted().isCompleting(this.playerId)) {
            this.finish(EndReason.SKIPPED);
            return;
        }
        final ShowRequest request;
        try {
            // Preparing the request can throw; everything here must end
            // through finish().
            request = this.requests.create(this.context);
        } catch (final RuntimeException exception) {
            this.runtime.logger().log(
                Level.SEVERE, "Could not prepare a show; granting the opening without one", exception
            );
            this.finish(EndReason.ERROR);
            return;
        }
        // The session manager calls finish once, possibly before play returns: SKIPPED when the
        // viewer is unavailable or busy, ERROR when the show fails to start.
        this.runtime.sessions().play(this.show, request, this::finish);
    }

    @Override
    public boolean tick() {
        return this.running;
    }

    @Override
    public void stop() {
        if (this.completed) {
            return;
        }
        // Tear the scene down before completing.
        this.runtime.sessions().handleStop(this.playerId);
        // When a session existed, handleStop has already run finish through its completion and
        // this call does nothing. Without a session, this call is what completes the opening.
        this.finish(EndReason.STOPPED);
    }

    private void finish(final EndReason reason) {
        if (this.completed) {
            return;
        }
        this.completed = true;
        this.running = false;
        // A normal finish completes immediately. SKIPPED, ERROR, STOPPED, DEATH and the other
        // reasons go to the tracker, which start also consults for this player.
        if (reason == EndReason.FINISHED) {
            this.complete();
        } else {
            // Interrupted openings complete through the shared tracker.
            this.runtime.interrupted().complete(this.playerId, this::complete);
        }
    }

    /**
     * Host callback failures are logged, not propagated, so they cannot escape into the session
     * manager's tick or the host's stop call.
     */
    private void complete() {
        try {
            this.onComplete.run();
        } catch (final RuntimeException exception) {
            this.runtime.logger().log(Level.SEVERE, "ExcellentCrates failed while completing an opening", exception);
        }
    }
}

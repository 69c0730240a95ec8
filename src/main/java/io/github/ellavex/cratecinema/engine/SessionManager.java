package io.github.ellavex.cratecinema.engine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jspecify.annotations.Nullable;

/**
 * Owns every running show and the single ticker that drives them. An accepted
 * show completes exactly once.
 */
public final class SessionManager {

    /** Distance from the anchor past which a teleport ends the show. */
    private static final double MAX_TELEPORT_DISTANCE = 24.0D;

    private final Plugin plugin;
    private final Logger logger;
    private final Diagnostics diagnostics;
    private final Supplier<EngineSettings> settings;

    /**
     * At most one running show per player. A player is in at most one of these two maps, because
     * play refuses anyone isBusy and end moves a player from one map to the other.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();
    private final Map<UUID, Completion> heldCompletions = new HashMap<>();

    private @Nullable BukkitTask task;

    public SessionManager(
        final Plugin plugin,
        final Diagnostics diagnostics,
        final Supplier<EngineSettings> settings
    ) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.diagnostics = diagnostics;
        this.settings = settings;
    }

    /**
     * Whether another show may start.
     */
    public boolean hasCapacity() {
        // Settings are read on every call, so a reload changes the cap for new shows only. A cap
        // of zero or less leaves no capacity.
        return this.sessions.size() < this.settings.get().maxConcurrentShows();
    }

    /**
     * Whether the player already has an opening in progress, either playing or
     * waiting for a respawn before it may complete.
     */
    public boolean isBusy(final UUID playerId) {
        return this.sessions.containsKey(playerId) || this.heldCompletions.containsKey(playerId);
    }

    /**
     * Starts a show for the request's viewer and remembers how to complete the
     * opening. The callback may be invoked before this returns, when the show
     * cannot play (the viewer is not available, or it could not start).
     */
    public void play(final Show show, final ShowRequest request, final Consumer<EndReason> onComplete) {
        this.play(show, request, onComplete, this.settings.get().tiers());
    }

    /**
     * As {@link #play(Show, ShowRequest, Consumer)}, with the given tiers.
     */
    public void play(final Show show, final ShowRequest request, final Consumer<EndReason> onComplete, final Tiers tiers) {
        final var viewer = request.viewer();
        final var viewerId = viewer.getUniqueId();
        final var completion = new Completion(onComplete, this.logger);

        // isBusy also covers held completions, so a player who died mid-show gets no second
        // opening until the held one is released.
        if (!viewer.isOnline() || viewer.isDead() || this.isBusy(viewerId)) {
            this.diagnostics.debug(() -> "Skipping show for " + viewer.getName() + ": viewer not available");
            completion.run(EndReason.SKIPPED);
            return;
        }

        // Snapshot one settings record for the show's whole lifetime, so a live
        // reload can never change a show mid-reveal.
        final var current = this.settings.get();
        final var context = new ShowContext(this.plugin, viewer, request.anchor(), tiers, current);
        final var session = new Session(
            show, context, request.rounds(), completion, this.logger, current.maxShowTicks()
        );

        // Registered before start so a failing start can go through end(), which removes the
        // session and completes it with ERROR.
        this.sessions.put(viewerId, session);
        try {
            session.start();
        } catch (final RuntimeException exception) {
            // A misbehaving template must not take the caller down with it.
            this.logger.log(Level.SEVERE, "Show '" + show.id() + "' failed to start", exception);
            this.end(viewerId, EndReason.ERROR);
            return;
        }

        this.diagnostics.debug(() -> "Started show '" + show.id() + "' for " + viewer.getName()
            + " (" + request.rounds().size() + " reward(s))");
        // The ticker starts only once the show has started; a failed start leaves it as it was.
        this.ensureTicking();
    }

    /**
     * Ends the player's show, if any. A held completion is released too:
     * without this, a death followed by a disconnect would keep the ticker
     * alive and the reward pending until shutdown.
     */
    public void handleQuit(final UUID playerId) {
        this.end(playerId, EndReason.QUIT);
        // end(QUIT) never holds anything, so a held completion here can only come from an earlier
        // death. It is released with DEATH, matching how it was held.
        final var held = this.heldCompletions.remove(playerId);
        if (held != null) {
            held.run(EndReason.DEATH);
        }
    }

    /**
     * Stops the player's show. A held completion is released too.
     */
    public void handleStop(final UUID playerId) {
        this.end(playerId, EndReason.STOPPED);
        final var held = this.heldCompletions.remove(playerId);
        if (held != null) {
            held.run(EndReason.DEATH);
        }
    }

    /**
     * Ends the player's show because they died. The completion is held until
     * the player is alive again.
     */
    public void handleDeath(final UUID playerId) {
        this.end(playerId, EndReason.DEATH);
    }

    public void handleWorldChange(final UUID playerId) {
        this.end(playerId, EndReason.WORLD_CHANGE);
    }

    /**
     * Ends the player's show when they teleport into another world or too far
     * from the anchor.
     */
    public void handleTeleport(final UUID playerId, final Location to) {
        final var session = this.sessions.get(playerId);
        if (session == null) {
            return;
        }
        final var anchor = session.anchor();
        // Worlds are compared by reference. Squared distances avoid a square root: 24 blocks
        // becomes 576.
        if (to.getWorld() != anchor.getWorld() || to.distanceSquared(anchor) > MAX_TELEPORT_DISTANCE * MAX_TELEPORT_DISTANCE) {
            this.end(playerId, EndReason.TELEPORT);
        }
    }

    /**
     * Tears every running show down and releases anything held, so no opening
     * is lost on reload or restart.
     */
    public void shutdown() {
        // Copy the keys, because end() removes from the map being walked.
        for (final var playerId : List.copyOf(this.sessions.keySet())) {
            this.end(playerId, EndReason.SHUTDOWN);
        }
        // Shutdown releases held completions even for players still dead or offline, so those
        // rewards are not lost.
        for (final var playerId : List.copyOf(this.heldCompletions.keySet())) {
            final var held = this.heldCompletions.remove(playerId);
            if (held != null) {
                held.run(EndReason.DEATH);
            }
        }
        this.stopTicking();
    }

    private void end(final UUID playerId, final EndReason reason) {
        final var session = this.sessions.remove(playerId);
        if (session == null) {
            return;
        }
        session.closeCurrent();
        this.diagnostics.debug(() -> "Ended show '" + session.showId() + "' for " + playerId + ": " + reason);

        // Holding keeps the ticker alive even if no show is left, so releaseHeldCompletions keeps
        // polling for the respawn.
        if (reason == EndReason.DEATH) {
            // The completion waits until the player is alive again.
            this.heldCompletions.put(playerId, session.completion());
            this.ensureTicking();
        } else {
            session.completion().run(reason);
        }
    }

    private void tick() {
        // A copy, because end() mutates the map during the walk.
        for (final var playerId : List.copyOf(this.sessions.keySet())) {
            final var session = this.sessions.get(playerId);
            // An earlier end() in this pass runs a completion callback, which may already have
            // ended this player's show.
            if (session == null) {
                continue;
            }
            // Expiry is checked before ticking, so an expired show never runs another tick.
            if (session.expired()) {
                // A show that never ends on its own is cut off so the opening
                // still completes.
                this.logger.warning("Show '" + session.showId()
                    + "' ran past the configured time limit; ending it and granting the reward.");
                this.end(playerId, EndReason.TIMEOUT);
                continue;
            }

            final boolean running;
            try {
                running = session.tick();
            } catch (final RuntimeException exception) {
                // One bad tick must not freeze every other show: contain it
                // per-session and complete the opening through the error
                // path instead.
                this.logger.log(Level.SEVERE, "Show '" + session.showId() + "' failed while running", exception);
                this.end(playerId, EndReason.ERROR);
                continue;
            }

            if (!running) {
                this.end(playerId, EndReason.FINISHED);
            }
        }

        // Runs every tick. An offline player stays held until handleQuit, handleStop or shutdown.
        this.releaseHeldCompletions();

        // Nothing left to drive. A later play or death starts the ticker again.
        if (this.sessions.isEmpty() && this.heldCompletions.isEmpty()) {
            this.stopTicking();
        }
    }

    private void releaseHeldCompletions() {
        for (final var playerId : List.copyOf(this.heldCompletions.keySet())) {
            final var player = this.plugin.getServer().getPlayer(playerId);
            if (player == null || player.isDead()) {
                continue;
            }
            final var held = this.heldCompletions.remove(playerId);
            if (held != null) {
                this.diagnostics.debug(() -> "Granting held reward for " + player.getName() + " after respawn");
                held.run(EndReason.DEATH);
            }
        }
    }

    private void ensureTicking() {
        if (this.task == null) {
            // Runs once per server tick, starting one tick from now.
            this.task = this.plugin.getServer().getScheduler()
                .runTaskTimer(this.plugin, this::tick, 1L, 1L);
        }
    }

    private void stopTicking() {
        final var current = this.task;
        // Cleared before cancel so a later ensureTicking always schedules a fresh task.
        this.task = null;
        if (current != null) {
            current.cancel();
        }
    }
}

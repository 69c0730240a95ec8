package io.github.ellavex.cratecinema.engine;

import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the completion callback exactly once, no matter which lifecycle path
 * triggers it first. A failing callback is logged rather than rethrown.
 */
final class Completion {

    private final Consumer<EndReason> callback;
    private final Logger logger;
    /**
     * Set before the callback runs, so a callback that throws or re-enters run still counts as
     * done and is never retried.
     */
    private boolean done;

    Completion(final Consumer<EndReason> callback, final Logger logger) {
        this.callback = callback;
        this.logger = logger;
    }

    void run(final EndReason reason) {
        if (done) {
            return;
        }
        done = true;
        try {
            // Any RuntimeException from the callback is logged and stops here, so the lifecycle
            // path that triggered completion carries on.
            this.callback.accept(reason);
        } catch (final RuntimeException exception) {
            logger.log(Level.SEVERE, "The crate plugin failed while completing an opening", exception);
        }
    }
}

package io.github.ellavex.cratecinema.integration.excellentcrates;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Records which players are currently having an opening completed, so the completion is not run
 * again for them while it is in progress.
 */
final class InterruptedOpenings {

    private final Set<UUID> completing = new HashSet<>();

    boolean isCompleting(UUID playerId) {
        return this.completing.contains(playerId);
    }

    void complete(UUID playerId, Runnable completion) {
        // add returns false when the player is already marked by an outer call. Only the call that
        // set the mark removes it, so the mark lasts until the outermost completion ends.
        boolean marked = this.completing.add(playerId);

        try {
            completion.run();
        }
        finally {
            if (marked) {
                this.completing.remove(playerId);
            }
        }
    }
}

package io.github.ellavex.cratecinema.integration.excellentcrates;

/**
 * Shared on/off state for one attach's stage and processor. Once deactivated, both let openings
 * pass through as plain crate openings.
 */
final class Registration {

    /**
     * Starts active. deactivate is one-way; nothing reactivates it.
     */
    private boolean active = true;

    boolean isActive() {
        return this.active;
    }

    void deactivate() {
        this.active = false;
    }
}

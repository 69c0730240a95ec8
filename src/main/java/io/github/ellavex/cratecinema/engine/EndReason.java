package io.github.ellavex.cratecinema.engine;

/**
 * Why a show stopped, handed to the completion callback.
 */
public enum EndReason {
    /**
     * SessionManager treats DEATH specially and holds its completion until respawn; every other
     * reason completes at once.
     */
    FINISHED, QUIT, DEATH, WORLD_CHANGE, TELEPORT, ERROR, TIMEOUT, SHUTDOWN, STOPPED, SKIPPED
}

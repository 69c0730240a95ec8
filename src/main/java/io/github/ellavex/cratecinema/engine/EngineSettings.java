/*
 * Holds the engine's settings; Audience chooses whether only the viewer or also players within
 * nearbyRadius see shows.
 */
package io.github.ellavex.cratecinema.engine;

/** The engine-relevant slice of the config. */
public record EngineSettings(
    Tiers tiers,
    Audience audience,
    double nearbyRadius,
    double soundVolume,
    double particleDensity,
    int maxConcurrentShows,
    int maxShowTicks) {

  public enum Audience {
    VIEWER,
    NEARBY
  }
}

package io.github.ellavex.cratecinema.engine;

/** One independently tracked staging. */
public interface ShowInstance {

  /** Advances one tick. Returns {@code false} once the instance has finished its timeline. */
  boolean tick();

  /** Removes or finalizes this instance when its step ends. */
  void cleanup();
}

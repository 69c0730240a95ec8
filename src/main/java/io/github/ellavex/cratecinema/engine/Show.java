package io.github.ellavex.cratecinema.engine;

/**
 * A reusable cinematic concept that can stage any number of rewards.
 *
 * <p>A show owns nothing between runs: {@link #create} receives a fresh {@link ShowContext} and
 * returns an independent {@link ShowInstance}. That is what lets the runtime reuse one immutable
 * template while keeping all mutable timeline and entity state request-local.
 */
public interface Show {

  /**
   * Must be unique: ShowCatalog rejects a second show with the same id.
   */
  String id();

  /** Builds one independently tracked staging of {@code round} inside {@code context}. */
  ShowInstance create(ShowContext context, ShowRound round);
}

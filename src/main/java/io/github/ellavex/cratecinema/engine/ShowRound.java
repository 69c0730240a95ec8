package io.github.ellavex.cratecinema.engine;

import java.util.List;

/** One reveal beat: the reward won and the fillers staged around it. */
public record ShowRound(RewardView target, List<RewardView> fillers) {
  public ShowRound {
    // Immutable copy; the caller's later edits to its list never reach the show.
    fillers = List.copyOf(fillers);
  }
}

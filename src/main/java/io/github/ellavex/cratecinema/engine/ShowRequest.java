package io.github.ellavex.cratecinema.engine;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * One opening's configuration and audience.
 *
 * @param anchor where to stage. Treated as immutable state.
 * @param rounds the rounds to stage; at least one.
 */
public record ShowRequest(Player viewer, Location anchor, List<ShowRound> rounds) {

  public ShowRequest {
    anchor = anchor.clone();
    // Copied before the check, so the check sees the list that is actually stored, which is
    // immutable.
    rounds = List.copyOf(rounds);
    if (rounds.isEmpty()) throw new IllegalArgumentException("A show request needs at least one round");
  }

  public Location anchor() {
    return anchor.clone();
  }
}

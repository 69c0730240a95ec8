package io.github.ellavex.cratecinema.engine;

import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.jspecify.annotations.Nullable;

/** Chains a show's steps and guarantees every spawned entity is cleaned up. */
final class Session {

  private final Show show;
  private final ShowContext context;
  private final List<Supplier<ShowInstance>> steps;
  private final Completion completion;
  private final Logger logger;
  private final int maxTicks;

  private int stepIndex;
  private int age;
  @Nullable private ShowInstance current;

  Session(
      Show show,
      ShowContext context,
      List<ShowRound> rounds,
      Completion completion,
      Logger logger,
      int maxTicks) {
    this.show = show;
    this.context = context;
    this.steps = plan(show, context, rounds);
    this.completion = completion;
    this.logger = logger;
    this.maxTicks = maxTicks;
  }

  /**
   * A single round is staged on its own. Several rounds stage only the best one (highest tier, then
   * lowest chance), followed by a summary of every reward.
   */
  private static List<Supplier<ShowInstance>> plan(
      Show show, ShowContext context, List<ShowRound> rounds) {
    if (rounds.size() == 1) {
      ShowRound only = rounds.get(0);
      return List.of(() -> show.create(context, only));
    }

    // Ties on tier go to the lowest chance, because the negated chance makes max prefer smaller
    // values. ShowRequest guarantees at least one round, so orElseThrow does not fire.
    ShowRound best =
        rounds.stream()
            .max(
                Comparator.<ShowRound>comparingInt(r -> context.tierOf(r.target()))
                    .thenComparing(r -> -knownChance(r.target())))
            .orElseThrow();
    List<RewardView> all = rounds.stream().map(ShowRound::target).toList();

    return List.of(
        () -> show.create(context, best),
        () -> new SummaryShow(context, all));
  }

  private static double knownChance(RewardView reward) {
    // A NaN chance would upset the comparator, so an unknown chance counts as 1.0 and loses tier
    // ties to any known chance below that.
    return Double.isNaN(reward.chance()) ? 1.0 : reward.chance();
  }

  /** Takes the first step only after registration, so start failures close normally. */
  void start() {
    current = steps.get(0).get();
  }

  /** Checked before the next tick, so a broken show still reaches its completion. */
  boolean expired() {
    return age >= maxTicks;
  }

  /** @return false once the opening is entirely over */
  boolean tick() {
    // Age counts ticks across every step, so maxTicks bounds the whole opening, not one step.
    age++;
    ShowInstance instance = current;
    if (instance == null) return false;

    if (instance.tick()) return true;

    closeCurrent();

    // Each step is built only when it is reached, so the summary spawns after the best round's
    // entities are removed.
    stepIndex++;
    if (stepIndex >= steps.size()) return false;

    current = steps.get(stepIndex).get();
    return true;
  }

  /**
   * Also safe mid-show: the same teardown runs on a normal end. Leaves {@link #current} null so a
   * show that throws on a later tick cannot run its cleanup a second time.
   */
  void closeCurrent() {
    ShowInstance instance = current;
    current = null;

    if (instance != null) {
      try {
        instance.cleanup();
      } catch (RuntimeException exception) {
        logger.log(
            Level.WARNING, "Show '" + show.id() + "' failed to clean up", exception);
      }
    }
    // Runs even when cleanup threw or no step is active, so entities spawned through the context
    // are always removed.
    context.removeAll();
  }

  Location anchor() {
    return context.anchor();
  }

  Completion completion() {
    return completion;
  }

  String showId() {
    return show.id();
  }
}

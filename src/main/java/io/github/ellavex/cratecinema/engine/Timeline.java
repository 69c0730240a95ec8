package io.github.ellavex.cratecinema.engine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * A show's schedule: what should happen, and on which tick relative to the opening's start.
 *
 * <p>Pure Java, with no server dependency.
 */
public final class Timeline {

  private record Cue(int tick, Runnable action) {}

  private record Span(int from, int to, IntConsumer action) {}

  private final List<Cue> cues = new ArrayList<>();
  private final List<Span> spans = new ArrayList<>();
  private int length;
  private int tick;
  private int nextCue;
  private boolean sorted;

  /** Runs {@code action} once when the timeline reaches {@code tick}. */
  public Timeline at(int tick, Runnable action) {
    cues.add(new Cue(tick, action));
    // A cue at tick 5 needs a length of 6 (ticks 0 to 5) to fire.
    length = Math.max(length, tick + 1);
    sorted = false;
    return this;
  }

  /** Runs every tick of {@code [from, to)}. The action receives the position inside that span. */
  public Timeline during(int from, int to, IntConsumer action) {
    spans.add(new Span(from, to, action));
    length = Math.max(length, to);
    return this;
  }

  /** Extends the timeline past its last cue, for a show whose outro should not end the instant its last beat fires. */
  public Timeline endAt(int tick) {
    length = Math.max(length, tick);
    return this;
  }

  public int length() {
    return length;
  }

  /**
   * Advances one tick.
   *
   * <p>Cues registered later still fire in time order.
   *
   * @return {@code true} while ticks remain
   */
  public boolean tick() {
    if (!sorted) {
      // Sorted lazily before the next tick; List.sort is stable, so cues on the same tick keep
      // registration order.
      cues.sort(Comparator.comparingInt(Cue::tick));
      sorted = true;
    }

    // nextCue only moves forward, so each cue fires once, and all cues due at this tick fire
    // together.
    while (nextCue < cues.size() && cues.get(nextCue).tick() <= tick) {
      cues.get(nextCue++).action().run();
    }

    for (Span span : spans) {
      if (tick >= span.from() && tick < span.to()) {
        span.action().accept(tick - span.from());
      }
    }

    tick++;
    // Returns false on the tick that reaches length; an empty timeline still runs one tick.
    return tick < length;
  }
}

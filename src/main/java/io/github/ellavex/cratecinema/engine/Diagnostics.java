package io.github.ellavex.cratecinema.engine;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.logging.Logger;

/** Verbose logging behind one opt-in switch. */
public final class Diagnostics {

  private final Logger logger;
  private final BooleanSupplier enabled;

  public Diagnostics(Logger logger, BooleanSupplier enabled) {
    this.logger = logger;
    this.enabled = enabled;
  }

  /** @param message only evaluated when debugging is on, so the common case costs nothing */
  public void debug(Supplier<String> message) {
    // The switch is read on every call, so toggling it takes effect without rebuilding this
    // object.
    if (enabled.getAsBoolean()) logger.info("[debug] " + message.get());
  }
}

package io.github.ellavex.cratecinema.engine;

import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Small helpers the shows use to place, animate and label display entities. */
public final class Displays {

  private Displays() {}

  /** Moved by (x, y, z), unrotated and scaled evenly. */
  public static Transformation at(float x, float y, float z, float scale) {
    return at(x, y, z, scale, new Quaternionf());
  }

  /** Moved by (x, y, z), turned by {@code leftRotation} and scaled evenly. */
  public static Transformation at(float x, float y, float z, float scale, Quaternionf leftRotation) {
    return new Transformation(
        new Vector3f(x, y, z), leftRotation, new Vector3f(scale, scale, scale), new Quaternionf());
  }

  /** Interpolates from now to {@code target} over {@code ticks}; 0 ticks jumps. */
  public static void animate(Display display, Transformation target, int ticks) {
    // Delay and duration go first, so the new target animates from now.
    display.setInterpolationDelay(0);
    display.setInterpolationDuration(ticks);
    display.setTransformation(target);
  }

  /** Sets legacy §-coded text. */
  public static void setText(TextDisplay display, String text) {
    display.setText(text);
  }

  /** Sine easing: 0 at 0, 1 at 1, slow at both ends. */
  public static double easeInOutSine(double t) {
    return -(Math.cos(Math.PI * t) - 1) / 2;
  }
}

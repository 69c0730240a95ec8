/*
 * Lays out every reward as a centred grid of item displays facing the viewer, each spawned at zero
 * scale. A timeline pops each one in with a rising bell, holds, then shrinks them all together.
 */
package io.github.ellavex.cratecinema.engine;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;

/** Closing step of a multi-reward opening: pops every reward into a grid, holds, then shrinks them away. */
final class SummaryShow implements ShowInstance {

  private static final int PER_ROW = 7;
  private static final float SPACING = 0.55f;
  private static final float SCALE = 0.4f;
  private static final int POP_INTERVAL = 2;
  private static final int POP_TICKS = 4;
  private static final int HOLD_TICKS = 40;
  private static final int OUTRO_TICKS = 6;

  private final List<ItemDisplay> items = new ArrayList<>();
  private final Timeline timeline = new Timeline();

  SummaryShow(ShowContext context, List<RewardView> rewards) {
    // Ceiling division: 10 rewards at 7 per row give 2 rows.
    int rows = (rewards.size() + PER_ROW - 1) / PER_ROW;
    // Lifts the centre by half the grid height, so 2 rows put it 1.275 above the anchor.
    Location center = context.anchor().add(0, 1.0 + (rows - 1) * SPACING / 2.0, 0);

    for (int i = 0; i < rewards.size(); i++) {
      RewardView reward = rewards.get(i);
      int row = i / PER_ROW;
      // A short last row centres on its own count: with 10 rewards, i = 8 sits in a row of 3 at
      // lateral 0.
      int inRow = Math.min(PER_ROW, rewards.size() - row * PER_ROW);
      double lateral = (i % PER_ROW - (inRow - 1) / 2.0) * SPACING;
      double y = -row * SPACING;
      Location at = context.inViewPlane(center, lateral, y);
      int tier = context.tierOf(reward);

      ItemDisplay item =
          context.spawn(
              at,
              ItemDisplay.class,
              display -> {
                display.setItemStack(reward.icon());
                display.setBillboard(Display.Billboard.CENTER);
                display.setTransformation(Displays.at(0, 0, 0, 0f));
                if (tier > 0 && reward.rarity() != null) {
                  display.setGlowing(true);
                  display.setGlowColorOverride(reward.rarity().color());
                }
              });
      items.add(item);

      int popAt = 1 + i * POP_INTERVAL;
      // Pitch rises from 0.8 to 1.6, and the max guard stops a single reward from dividing by
      // zero.
      float pitch = 0.8f + 0.8f * i / Math.max(1, rewards.size() - 1);
      timeline.at(
          popAt,
          () -> {
            Displays.animate(item, Displays.at(0, 0, 0, SCALE), POP_TICKS);
            context.sound(Sound.BLOCK_NOTE_BLOCK_BELL, 0.6f, pitch);
          });
    }

    // Shrinking starts after the pops, their animation and the hold: 3 rewards give 1 + 6 + 4 + 40
    // = 51, ending at 57.
    int outroAt = 1 + rewards.size() * POP_INTERVAL + POP_TICKS + HOLD_TICKS;
    timeline
        .at(
            outroAt,
            () -> items.forEach(item -> Displays.animate(item, Displays.at(0, 0, 0, 0f), OUTRO_TICKS)))
        .endAt(outroAt + OUTRO_TICKS);
  }

  @Override
  public boolean tick() {
    return timeline.tick();
  }

  /**
   * The session removes every spawned display right after this call.
   */
  @Override
  public void cleanup() {}
}

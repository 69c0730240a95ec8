package io.github.ellavex.cratecinema.shows;

import io.github.ellavex.cratecinema.engine.Displays;
import io.github.ellavex.cratecinema.engine.RewardView;
import io.github.ellavex.cratecinema.engine.Show;
import io.github.ellavex.cratecinema.engine.ShowContext;
import io.github.ellavex.cratecinema.engine.ShowInstance;
import io.github.ellavex.cratecinema.engine.ShowRound;
import io.github.ellavex.cratecinema.engine.Timeline;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;

/**
 * The simplest show: three dots count up above the machine, then the text turns into the
 * reward's name, rarity and odds, is held for a while, and shrinks away.
 */
public final class SimpleShow implements Show {

    public static final String ID = "simple";

    /** Ticks between the three beats of the "preparing" count. */
    private static final int[] BEAT_TICKS = {8, 10, 13, 16};

    /** Ticks the reward is held on screen before it is taken away; higher tiers linger. */
    private static final int[] HOLD_TICKS = {30, 40, 50, 60};

    // Gray for an unlit dot, white for a lit one.
    private static final String DOT_OFF = "\u00a78\u25CF";
    private static final String DOT_ON = "\u00a7f\u25CF";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public ShowInstance create(ShowContext context, ShowRound round) {
        RewardView target = round.target();
        int tier = context.tierOf(target);
        Location center = context.anchor().add(0, 0.9, 0);

        Timeline timeline = new Timeline();

        // Created at scale zero and popped in at the start.
        TextDisplay text = context.spawn(center, TextDisplay.class, entity -> {
            Displays.setText(entity, dots(0));
            entity.setBillboard(Display.Billboard.CENTER);
            entity.setAlignment(TextDisplay.TextAlignment.CENTER);
            entity.setBackgroundColor(Color.fromARGB(0x60, 0, 0, 0));
            entity.setShadowed(true);
            entity.setTransformation(Displays.at(0, 0, 0, 0));
        });

        // Worked timings at tier 0 with beat 8: the dots light at 8, 16 and 24, and the reveal is
        // at 32. The hold runs from 42 to 72, and the show ends at 78.
        int beat = BEAT_TICKS[tier];

        timeline.at(1, () -> Displays.animate(text, Displays.at(0, 0, 0, 1f), 5));

        for (int count = 1; count <= 3; count++) {
            final int filled = count;
            timeline.at(count * beat, () -> {
                Displays.setText(text, dots(filled));
                // Pitch rises with each dot: 1.05, 1.3, then 1.55.
                context.sound(Sound.BLOCK_NOTE_BLOCK_PLING, 0.8f, 0.8f + 0.25f * filled);
            });
        }

        // The reveal comes one beat after the third dot.
        int reveal = 4 * beat;
        timeline.at(reveal, () -> {
            Displays.setText(text, Reveal.labelText(target));
            // Pops past full size to 1.3, then settles back to 1 from reveal + 4.
            Displays.animate(text, Displays.at(0, 0, 0, 1.3f), 4);
            Reveal.burst(context, center, 0.1f, target, tier);
            Reveal.fanfare(context, tier);
        });
        timeline.at(reveal + 4, () -> Displays.animate(text, Displays.at(0, 0, 0, 1f), 6));

        int showEnd = reveal + 10 + HOLD_TICKS[tier];
        timeline.during(reveal + 10, showEnd, age -> {
            if (age % 5 == 0) {
                Reveal.sparkle(context, center, 0.1f, 0.4f, target, tier);
            }
        });

        timeline.at(showEnd, () -> Displays.animate(text, Displays.at(0, 0, 0, 0), 6));
        // Ends once the 6-tick shrink has finished.
        timeline.endAt(showEnd + 6);

        return new ShowInstance() {
            @Override
            public boolean tick() {
                return timeline.tick();
            }

            @Override
            public void cleanup() {
            }
        };
    }

    private static String dots(int filled) {
        StringBuilder line = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            // Spaces go only between dots, never at either end.
            if (i > 1) {
                line.append(' ');
            }
            line.append(i <= filled ? DOT_ON : DOT_OFF);
        }
        return line.toString();
    }
}

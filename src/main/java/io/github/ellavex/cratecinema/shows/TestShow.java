/*
 * Runs a fixed 72-tick diagnostic in which one item display at the anchor grows to 0.8 scale and
 * then turns a quarter turn about Y four times. create() spawns the display at zero scale and
 * hands it to an Instance, whose tick() counts calls and issues each target transformation at its
 * scheduled count through animateTo. tick() reports false once the count reaches TOTAL_TICKS or
 * the display is no longer valid, and cleanup() removes the display if it still exists.
 */
package io.github.ellavex.cratecinema.shows;

import io.github.ellavex.cratecinema.engine.Show;
import io.github.ellavex.cratecinema.engine.ShowContext;
import io.github.ellavex.cratecinema.engine.ShowInstance;
import io.github.ellavex.cratecinema.engine.ShowRound;

import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Diagnostic show for display transformations.
 *
 * <p>Produces no particles, smoke, labels, movement or bobbing.
 * An ItemDisplay is spawned at the anchor, grows from nothing to full size and
 * then turns in four 90 degree steps before holding still. Each spin step lasts
 * as long as its interpolation duration.</p>
 */
public final class TestShow implements Show {

    public static final String ID = "cinema_test";

    private static final int GROW_AT = 2;
    private static final int GROW_TICKS = 10;
    private static final int SPIN_FROM = GROW_AT + GROW_TICKS;
    private static final int SPIN_STEP_TICKS = 10;
    private static final int SPIN_STEPS = 4;
    private static final int HOLD_TICKS = 20;
    /**
     * 12 + 4 * 10 + 20 = 72 ticks in total.
     */
    private static final int TOTAL_TICKS = SPIN_FROM + SPIN_STEPS * SPIN_STEP_TICKS + HOLD_TICKS;

    private static final float SCALE = 0.8F;

    @Override
    public String id() {
        return ID;
    }

    @Override
    public ShowInstance create(ShowContext context, ShowRound round) {
        Location anchor = context.anchor();
        ItemDisplay display = context.spawn(anchor, ItemDisplay.class, entity -> {
            entity.setItemStack(round.target().icon());
            entity.setBillboard(Display.Billboard.FIXED); // fixed orientation so the spin stays visible
            entity.setTransformation(transformation(0, 0));
        });
        return new Instance(display);
    }

    /**
     * Yaw turns about the Y axis only, with no translation; scale 0 makes the item invisible.
     */
    private static Transformation transformation(float scale, float yaw) {
        return new Transformation(new Vector3f(), new Quaternionf().rotateY(yaw),
                new Vector3f(scale, scale, scale), new Quaternionf());
    }

    private static final class Instance implements ShowInstance {

        private final ItemDisplay display;
        private int ticks;

        private Instance(ItemDisplay display) {
            this.display = display;
        }

        @Override
        public boolean tick() {
            // Incremented before the checks, so the first call sees 1 and growth starts on the
            // second call.
            ticks++;
            if (!display.isValid()) return false;
            if (ticks == GROW_AT) {
                animateTo(transformation(SCALE, 0), GROW_TICKS);
            } else if (ticks >= SPIN_FROM
                    && ticks < SPIN_FROM + SPIN_STEPS * SPIN_STEP_TICKS
                    && (ticks - SPIN_FROM) % SPIN_STEP_TICKS == 0) {
                // Steps fire at counts 12, 22, 32 and 42, giving yaw targets of 90, 180, 270 and
                // 360 degrees; each target is absolute, so each step adds one quarter turn.
                int step = (ticks - SPIN_FROM) / SPIN_STEP_TICKS + 1;
                animateTo(transformation(SCALE, (float) (Math.PI / 2) * step), SPIN_STEP_TICKS);
            }
            // Keeps running while the count is below 72; the last 20 ticks hold still.
            return ticks < TOTAL_TICKS;
        }

        private void animateTo(Transformation target, int durationTicks) {
            // Zero delay makes the interpolation start with this change, and the duration is set
            // before the transformation so that change is animated over it.
            display.setInterpolationDelay(0);
            display.setInterpolationDuration(durationTicks);
            display.setTransformation(target);
        }

        @Override
        public void cleanup() {
            // Removes the display only if it is still valid.
            if (display.isValid()) display.remove();
        }
    }
}

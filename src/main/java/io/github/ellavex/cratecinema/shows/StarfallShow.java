/*
 * Plays a crate reveal in which a falling block cube lands at the anchor, a particle ring spreads
 * out and the reward item grows up out of the impact point. StarfallShow reads its Settings once
 * and hands them to a fresh Instance for each round. Each Instance builds its whole schedule up
 * front in script(), registering one-shot and ranged callbacks on its Timeline, and tick() only
 * advances that Timeline until it reports the end. Decoy meteors are scheduled first, and every
 * later offset is computed from how many there are, so the real fall always starts after the last
 * decoy has landed.
 */
package io.github.ellavex.cratecinema.shows;

import io.github.ellavex.cratecinema.config.SettingsFile;
import io.github.ellavex.cratecinema.engine.Displays;
import io.github.ellavex.cratecinema.engine.RewardView;
import io.github.ellavex.cratecinema.engine.Show;
import io.github.ellavex.cratecinema.engine.ShowContext;
import io.github.ellavex.cratecinema.engine.ShowInstance;
import io.github.ellavex.cratecinema.engine.ShowRound;
import io.github.ellavex.cratecinema.engine.Timeline;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Starfall: a meteor falls in from the sky, the impact throws a shockwave and
 * the reward rises from the crater. Flame trails on the way down and lava pops
 * at the crater.
 *
 * <pre>
 *     ↘
 *       ↘   🔥 meteor body
 *         ↘
 *     💥   impact — shockwave ring, rising reward
 * </pre>
 */
public final class StarfallShow implements Show {

    public static final String ID = "starfall";

    /**
     * Each int array is indexed by tier in script(), so it needs an entry for every tier that
     * context.tierOf can return.
     */
    public record Settings(Material meteorBlock, int[] fallTicks, int[] decoys, int[] holdTicks) {

        /**
         * The meteor material is checked with Material::isBlock because meteor() turns it into
         * BlockData for a BlockDisplay.
         */
        public static Settings read(SettingsFile config) {
            return new Settings(
                    config.material("meteor-block", Material::isBlock, "a block, for example MAGMA_BLOCK"),
                    config.tierInts("fall-ticks", 8, 40),
                    config.tierInts("decoys", 0, 5),
                    config.tierInts("hold-ticks", 10, 200));
        }
    }

    private final Settings settings;

    public StarfallShow(Settings settings) {
        this.settings = settings;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public ShowInstance create(ShowContext context, ShowRound round) {
        return new Instance(context, round, settings);
    }

    /** One round of starfall: constructor builds the script, tick() runs it. */
    private static final class Instance implements ShowInstance {

        /** Fall vector: falling from above, from the left and from behind the viewer. */
        private static final double FROM_UP = 7, FROM_LEFT = 4.5, FROM_BEHIND = 2.5;
        /** Reward hover height above the impact point. */
        private static final float RISE = 0.9F;

        /**
         * Decoy i launches at 4 + 12i and lands 13 ticks later, so with these equal values each
         * decoy is still falling when the next spawns (decoy 0 lands at 17, decoy 1 spawns at 16).
         */
        private static final int DECOY_FALL_TICKS = 12, DECOY_GAP = 12;

        private final ShowContext context;
        private final Settings settings;
        private final RewardView target;
        private final int tier;
        /**
         * Resting size of the reward once revealed; the rise overshoots it by a quarter before
         * settling back to it.
         */
        private final float revealScale;
        private final Location impact, top;
        private final ItemDisplay hero;
        private final Reveal.Label label;
        private final Timeline timeline = new Timeline();

        Instance(ShowContext context, ShowRound round, Settings settings) {
            this.context = context;
            this.settings = settings;
            this.target = round.target();
            this.tier = context.tierOf(target);
            this.revealScale = Reveal.itemScale(tier);

            this.impact = context.anchor();
            // Both the hero and the label are spawned at this point, RISE above the impact.
            this.top = impact.clone().add(0, RISE, 0);

            // The hero starts shifted down by RISE with a zero last argument, so it stays unseen
            // until the rise step animates it four ticks after impact.
            this.hero = context.spawn(top, ItemDisplay.class, display -> {
                display.setItemStack(target.icon());
                display.setBillboard(Display.Billboard.CENTER);
                display.setTransformation(Displays.at(0, -RISE, 0, 0)); // hidden inside the crater
            });
            // Created with a zero argument here; it is grown two ticks after the reveal and shrunk
            // in the outro.
            this.label = Reveal.label(context, top, target, 0, revealScale);

            // Must run last, since the scheduled callbacks use hero, label, impact, top and tier.
            script();
        }

        private void script() {
            var random = ThreadLocalRandom.current();
            Vector right = context.right();
            // Negating towardViewer gives the direction away from the viewer; decoys land between
            // -0.5 and 1.5 along it, so mostly beyond the impact point.
            Vector behind = context.towardViewer().multiply(-1);
            double groundY = impact.getY() - 1.3; // decoys vaporise at the floor, below the chest

            int decoys = settings.decoys()[tier];
            // Decoy crashes — small, quick, no lasting crater
            for (int i = 0; i < decoys; i++) {
                Location landing = impact.clone()
                        .add(right.clone().multiply(random.nextDouble(-2.5, 2.5)))
                        .add(behind.clone().multiply(random.nextDouble(-0.5, 1.5)));
                landing.setY(groundY);
                // Decoys are small (size 0.35), never glow and always fall for DECOY_FALL_TICKS;
                // with two decoys they launch at ticks 4 and 16.
                meteor(4 + i * DECOY_GAP, landing, DECOY_FALL_TICKS, 0.35F, null, true);
            }

            // Worked timing with 2 decoys, fallTicks 20 and holdTicks 60: launch 38, impactAt 59,
            // revealAt 73, holdEnd 141, end at 147.
            int launch = 4 + 10 + decoys * DECOY_GAP;
            int fallTicks = settings.fallTicks()[tier];
            int impactAt = launch + 1 + fallTicks;
            int riseTicks = 10;
            int revealAt = impactAt + 4 + riseTicks;
            int holdEnd = revealAt + 8 + settings.holdTicks()[tier];

            // ── The launch ─────────────────────────────────────────────────
            timeline.at(launch - 6, () -> {
                // Runs six ticks before launch; launch is at least 14, so this fires no earlier
                // than tick 8.
                context.sound(Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 0.8F, 0.5F); // the builtin low whistle
                context.particle(Particle.END_ROD, origin(impact), 8, 0.2, 0.02); // sparkling exhaust
            });

            // ── The meteorite ──────────────────────────────────────────────────
            @Nullable Color tracer = tier >= 1 ? Reveal.color(target) : null;
            // Size grows 0.1 per tier from 0.6; at tier 0 tracer is null, which turns off the
            // meteor's glow and coloured trail.
            meteor(launch, impact, fallTicks, 0.6F + 0.1F * tier, tracer, false);

            // ── The crater ─────────────────────────────────────────────────
            timeline.at(impactAt, this::strike);
            // impactAt is also when meteor() removes the real rock, so the blast begins as the
            // rock vanishes.
            timeline.during(impactAt, impactAt + 10, this::shockwave);

            // ── Back to the surface ────────────────────────────────────────────
            timeline.at(impactAt + 4, () -> {
                // Grows to 1.25 times revealScale over riseTicks, finishing exactly at revealAt,
                // where the reveal step settles it back to revealScale over 6 ticks, giving a
                // small overshoot.
                if (tier >= 1) {
                    hero.setGlowing(true);
                    hero.setGlowColorOverride(Reveal.color(target));
                }
                Displays.animate(hero, Displays.at(0, 0, 0, revealScale * 1.25F), riseTicks);
            });
            timeline.during(impactAt + 4, revealAt, tick -> {
                // Plume on every second tick during the rise.
                if (tick % 2 == 0) context.particle(Particle.FLAME, impact, 3, 0.2, 0.02); // the plume
            });
            timeline.at(revealAt, () -> {
                Displays.animate(hero, Displays.at(0, 0, 0, revealScale), 6);
                Reveal.burst(context, top, 0, target, tier);
                Reveal.fanfare(context, tier);
            });
            timeline.at(revealAt + 2, label::grow);

            // ── Hold ──────────────────────────────────────────────────
            timeline.during(revealAt + 8, holdEnd, tick -> {
                // Each 20-tick block starts a 20-tick animation, alternating a 0.06 lift and a
                // 0.02 dip by the parity of tick / 20, so the bob moves continuously.
                if (tick % 20 == 0) {
                    float bob = (tick / 20) % 2 == 0 ? 0.06F : -0.02F;
                    Displays.animate(hero, Displays.at(0, bob, 0, revealScale), 20);
                }
                if (tick % 5 == 0) Reveal.sparkle(context, top, 0, revealScale, target, tier);
                if (tick % 6 == 0) {
                    context.particle(Particle.SMOKE, impact, 1, 0.3, 0.01);
                }
            });

            // ── Outro ──────────────────────────────────────────────────────
            timeline.at(holdEnd, () -> {
                // Shrinks the hero to zero over 6 ticks.
                Displays.animate(hero, Displays.at(0, 0, 0, 0), 6);
                label.shrink();
            });
            // Ending 6 ticks after holdEnd leaves time for the outro shrink to finish.
            timeline.endAt(holdEnd + 6);
        }

        /**
         * A falling meteorite: a BlockDisplay cube that tumbles down trailing
         * flame and smoke. A decoy bursts with a poof and lava droplets where it
         * lands; the real one simply disappears at the crater.
         */
        private void meteor(int launch, Location landing, int fallTicks,
                            float size, @Nullable Color glow, boolean decoy) {
            // path runs from the sky point down to landing; scaling it by a fraction gives points
            // along the fall.
            Location from = origin(landing);
            Vector path = landing.toVector().subtract(from.toVector());

            // One-element holder so the scheduled lambdas can store and read the rock spawned
            // later; it stays null until launch.
            BlockDisplay[] rock = new BlockDisplay[1];
            timeline.at(launch, () -> rock[0] = context.spawn(from, BlockDisplay.class, display -> {
                display.setBlock(settings.meteorBlock().createBlockData());
                display.setBrightness(new Display.Brightness(15, 15));
                display.setTransformation(spun(size, 0));
                // With teleport duration equal to fallTicks, the single teleport one tick later
                // glides across the whole fall instead of jumping.
                display.setTeleportDuration(fallTicks);
                if (glow != null) {
                    display.setGlowing(true);
                    display.setGlowColorOverride(glow);
                }
            }));
            timeline.at(launch + 1, () -> rock[0].teleport(landing)); // client-side glide downward

            timeline.during(launch + 1, launch + 1 + fallTicks, tick -> {
                // tick / fallTicks is the fraction of the path, 0 at the sky point and 1 at the
                // landing.
                Location at = from.clone().add(path.clone().multiply((double) tick / fallTicks));
                context.particle(Particle.FLAME, at, decoy ? 2 : 4, 0.12, 0.01);
                context.particle(Particle.LARGE_SMOKE, at, decoy ? 1 : 2, 0.1, 0.01);
                if (glow != null) context.particle(Particle.DUST, at, 2, 0.15, 0,
                        new Particle.DustOptions(glow, 1.5F)); // tier 1+: a trail in the reward's colour
                // Every third tick adds 40 degrees, animated over 3 ticks; at tick 6 the target is
                // 40 * 3 = 120 degrees.
                if (tick % 3 == 0) Displays.animate(rock[0], spun(size, (float) Math.toRadians(40) * (tick / 3 + 1)), 3); // the tumble
            });

            // Both branches remove the rock when the fall ends; only a decoy adds its own burst,
            // since the real impact effects come from strike() and shockwave().
            if (decoy) {
                timeline.at(launch + 1 + fallTicks, () -> {
                    context.remove(rock[0]);
                    context.particle(Particle.POOF, landing, 10, 0.2, 0.05); // poof into nothing
                    context.particle(Particle.LAVA, landing, 3, 0.1, 0); // the droplets
                    context.sound(Sound.ENTITY_GENERIC_EXPLODE, 0.35F, 1.5F);
                });
            } else {
                timeline.at(launch + 1 + fallTicks, () -> context.remove(rock[0]));
            }
        }

        /**
         * Effects scale with tier: at tier 2 there are 40 flame and 8 lava particles plus the
         * dragon fireball sound; tier 3 adds the lightning sound too.
         */
        private void strike() {
            context.particle(Particle.EXPLOSION, impact, 1, 0, 0);
            context.particle(Particle.FLAME, impact, 20 + 10 * tier, 0.2, 0.1);
            context.particle(Particle.LAVA, impact, 4 + 2 * tier, 0.2, 0); // lava pops
            context.sound(Sound.ENTITY_GENERIC_EXPLODE, 0.8F, 0.9F);
            if (tier >= 2) {
                context.sound(Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 0.6F, 1);
            }
            if (tier >= 3) {
                context.sound(Sound.ENTITY_LIGHTNING_BOLT_IMPACT, 0.8F, 1);
            }
        }

        /** The shockwave: a cloud ring that expands from the crater over ten ticks. */
        private void shockwave(int tick) {
            // Radius grows by 0.3 + 0.05 * tier per unit of tick; at tier 2 and tick 4 it is 0.3 +
            // 4 * 0.4 = 1.9.
            double radius = 0.3 + tick * (0.3 + 0.05 * tier);
            // 16 points at tier 0, 32 at tier 2, keeping the ring dense as it widens.
            int points = 16 + 8 * tier;
            double floor = impact.getY() - 0.3;
            Particle.DustOptions dust = Reveal.dust(target, tier);
            for (int i = 0; i < points; i++) { // tier 0: a board-flat cloud ring
                double angle = Math.TAU * i / points;
                Location point = impact.clone().add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
                // Every point is pinned to the same height 0.3 below the impact, so the ring stays
                // flat.
                point.setY(floor);
                context.particle(Particle.CLOUD, point, 1, 0, 0);
                if (tier >= 1) context.particle(Particle.DUST, point, 1, 0, 0, dust); // tier 1+: a reward-coloured ring
            }
        }

        /** The meteorite's sky position: up, in from the left, behind the viewer. */
        private Location origin(Location landing) {
            // Moves 7 up, 4.5 along the negated right vector and 2.5 along the negated
            // towardViewer vector.
            return landing.clone()
                    .add(0, FROM_UP, 0)
                    .add(context.right().multiply(-FROM_LEFT))
                    .add(context.towardViewer().multiply(-FROM_BEHIND));
        }

        /**
         * Rotates about the diagonal (1,1,0) axis, then translates by the negated rotated
         * half-size corner so the cube's centre, not its corner, sits on the entity position; at
         * angle 0 the offset is just -size/2 on each axis.
         */
        private static Transformation spun(float size, float angle) {
            Quaternionf left = new Quaternionf().rotateAxis(angle, new Vector3f(1, 1, 0).normalize());
            Vector3f pivot = new Vector3f(size / 2, size / 2, size / 2);
            Vector3f offset = left.transform(new Vector3f(pivot)).negate(); // rotate around the centre, not the corner
            return new Transformation(offset, left, new Vector3f(size), new Quaternionf());
        }

        /**
         * Returns whatever Timeline.tick() reports; the end was set by endAt in script().
         */
        @Override
        public boolean tick() {
            return timeline.tick();
        }

        @Override
        public void cleanup() {}
    }
}

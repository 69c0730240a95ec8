/*
 * Plays a prize-wheel reveal. Each round's Instance builds a ring of decoy rewards with the real
 * target inserted at a random spot, spawns one item display per member, and schedules every step
 * on a Timeline in one pass. The spin is driven by eased keyframes toward a fixed total angle, so
 * where each member lands is known while scheduling. Decoys then shrink away one at a time, the
 * hero moves to the center, charges, and is revealed and held before everything shrinks. Per-tier
 * settings set spin length, turns, charge and hold, and the tier also gates glow, particles and
 * extra sounds.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.util.Transformation;

/**
 * Prize wheel: the real prize rides on a ring of decoys, the ring spins up and slows down, the
 * decoys shrink away one by one, and the chosen one moves to the center to be charged and revealed.
 */
public final class OrbitShow implements Show {

    public static final String ID = "orbit";

    private final Settings settings;

    public OrbitShow(Settings settings) {
        this.settings = settings;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public ShowInstance create(ShowContext context, ShowRound round) {
        // A fresh Instance per round keeps ring layout, angles and timeline separate between
        // rounds.
        return new Instance(context, round, settings);
    }

    /** Wheel settings, per tier. */
    public record Settings(
            float radius,
            int[] spinTicks,
            double[] spinTurns,
            int[] chargeTicks,
            int[] holdTicks
    ) {

        /** Reads the settings from the given file. */
        public static Settings read(SettingsFile config) {
            // The radius is shared by all tiers, while the other arrays are indexed by the
            // reward's tier and need an entry for each tier.
            return new Settings(
                    (float) config.decimal("radius", 0.6, 2.0),
                    config.tierInts("spin-ticks", 20, 200),
                    config.tierDoubles("spin-turns", 0.5, 5.0),
                    config.tierInts("charge-ticks", 0, 100),
                    config.tierInts("hold-ticks", 10, 200));
        }
    }

    /**
     * All displays are spawned and all steps scheduled in the constructor; ticking only advances
     * the timeline.
     */
    private static final class Instance implements ShowInstance {

        private static final float RING_SCALE = 0.45f;

        private static final float HERO_SCALE = 0.6f;

        private static final float HERO_RISE = 0.25f;

        /**
         * With the hero added, the ring holds between MIN_RING and MAX_RING members; ringMembers
         * returns one fewer.
         */
        private static final int MIN_RING = 6;

        private static final int MAX_RING = 8;

        /** Ticks per spin keyframe. */
        private static final int KEYFRAME = 2;

        /** Ticks between consecutive decoys shrinking away. */
        private static final int COLLAPSE_GAP = 3;

        private final ShowContext context;
        private final Settings settings;
        private final float radius;
        private final RewardView target;
        /**
         * Indexes the settings arrays and gates glow and particles (1 and up), beacon sounds (2
         * and up) and the respawn-anchor sound (3).
         */
        private final int tier;
        private final float revealScale;
        private final Location center;

        private final List<ItemDisplay> ring = new ArrayList<>();
        private final double[] baseAngles;
        /**
         * Position of the real reward in ring, fixed before spawning so the spin and collapse
         * steps can skip it.
         */
        private final int heroIndex;
        private final Reveal.Label label;
        private final Timeline timeline = new Timeline();

        Instance(ShowContext context, ShowRound round, Settings settings) {
            this.context = context;
            this.settings = settings;
            this.radius = settings.radius();
            this.target = round.target();
            this.tier = context.tierOf(target);
            this.revealScale = Reveal.itemScale(tier);
            // Ring offsets are measured from this point 0.9 above the anchor, where every display
            // spawns.
            this.center = context.anchor().add(0, 0.9, 0);

            List<RewardView> members = ringMembers(round);
            ThreadLocalRandom random = ThreadLocalRandom.current();
            // Bound is size + 1, so the target can go anywhere, including after the last decoy.
            this.heroIndex = random.nextInt(members.size() + 1);
            members.add(heroIndex, target);

            this.baseAngles = new double[members.size()];
            double phase = random.nextDouble(Math.PI * 2);
            for (int i = 0; i < members.size(); i++) {
                // Members are spread evenly from a random starting angle: six members sit 60
                // degrees apart.
                baseAngles[i] = phase + Math.PI * 2 * i / members.size();
                RewardView member = members.get(i);
                ring.add(context.spawn(center, ItemDisplay.class, display -> {
                    display.setItemStack(member.icon());
                    display.setBillboard(Display.Billboard.CENTER);
                    display.setTransformation(Displays.at(0, 0, 0, 0)); // start tiny, then pop out
                }));
            }

            this.label = Reveal.label(context, center, target, HERO_RISE, revealScale);

            // Runs last because the scheduled steps capture the ring, angles, hero index and label
            // set above.
            script();
        }

        /**
         * The decoys for the ring: filler prizes other than the real one, repeated or trimmed to the
         * ring size.
         */
        private List<RewardView> ringMembers(ShowRound round) {
            List<RewardView> others = new ArrayList<>();
            for (RewardView filler : round.fillers()) {
                // Fillers whose icon matches the target's, ignoring stack size, are dropped so no
                // decoy looks like the prize.
                if (!filler.icon().isSimilar(target.icon())) {
                    others.add(filler);
                }
            }
            if (others.isEmpty()) {
                others.add(target); // a pool with one reward still spins
            }
            Collections.shuffle(others);

            // Clamps others + 1 to 6..8 and removes the hero's place: two others give 5 decoys
            // repeated as A, B, A, B, A; ten others give 7, trimmed.
            int size = Math.max(MIN_RING, Math.min(MAX_RING, others.size() + 1)) - 1;
            List<RewardView> members = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                members.add(others.get(i % others.size()));
            }
            return members;
        }

        private void script() {
            // The spin starts after the 10-tick pop-out that begins at tick 1.
            final int spinStart = 12;
            final int spin = settings.spinTicks()[tier];
            final double totalSpin = Math.PI * 2 * settings.spinTurns()[tier];

            // --- ring appears: decoys scatter out from the hub ---
            timeline.at(1, () -> {
                for (int i = 0; i < ring.size(); i++) {
                    Displays.animate(ring.get(i), onRing(baseAngles[i], RING_SCALE), 10);
                }
                context.sound(Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.0f, 0.8f);
                if (tier >= 2) {
                    context.sound(Sound.BLOCK_BEACON_ACTIVATE, 0.6f, 1.6f);
                }
            });

            // --- spin: segmented rotation, eased in and out ---
            timeline.during(spinStart, spinStart + spin, step -> {
                if (step % KEYFRAME == 0) {
                    float t = (float) (step + KEYFRAME) / spin;
                    double angle = totalSpin * Displays.easeInOutSine(t);
                    for (int i = 0; i < ring.size(); i++) {
                        Displays.animate(
                                ring.get(i),
                                onRing(baseAngles[i] + angle, RING_SCALE), KEYFRAME);
                    }
                }
                if (step % 4 == 0) {
                    // The tick pitch follows the wheel's speed.
                    float progress = (float) Math.sin(Math.PI * step / spin);
                    context.sound(Sound.BLOCK_NOTE_BLOCK_HAT, 0.35f, 0.6f + 1.2f * progress);
                }
                // Tier 1 and up scatter an end-rod particle at a random point on the ring every
                // third step.
                if (tier >= 1 && step % 3 == 0) {
                    double angle = ThreadLocalRandom.current().nextDouble(Math.PI * 2);
                    context.particle(
                            Particle.END_ROD,
                            world(Math.cos(angle) * radius, Math.sin(angle) * radius),
                            1, 0, 0);
                }
            });

            // --- collapse: decoys shrink away one by one; the hero waits at the landing spot ---
            final int collapseStart = spinStart + spin + 2;
            // Counts decoys only; popped below counts them too, so the hero's index leaves no gap
            // in the timing or pitch.
            final int others = ring.size() - 1;
            int popped = 0;
            for (int i = 0; i < ring.size(); i++) {
                if (i == heroIndex) {
                    continue;
                }
                final ItemDisplay decoy = ring.get(i);
                // Where this decoy stopped after the spin, used to place its particle puff.
                final double land = baseAngles[i] + totalSpin;
                // Pitch climbs evenly across decoys: with five, the first plays at 0.7 and the
                // last at 1.5.
                final float pitch = 0.7f + 0.8f * popped / Math.max(1, others - 1);
                // Decoys start shrinking 3 ticks apart, beginning two ticks after the spin ends.
                final int startAt = collapseStart + popped * COLLAPSE_GAP;
                timeline.at(startAt, () -> {
                    Displays.animate(decoy, Displays.at(0, 0, 0, 0), 6);
                    context.sound(Sound.BLOCK_NOTE_BLOCK_PLING, 0.7f, pitch);
                    context.particle(
                            Particle.END_ROD,
                            world(Math.cos(land) * radius, Math.sin(land) * radius),
                            3, 0.05, 0.02);
                });
                popped++;
            }
            // The last decoy starts at collapseEnd - 3, and the hero moves two ticks after
            // collapseEnd.
            int collapseEnd = collapseStart + others * COLLAPSE_GAP;

            // --- hero moves to the center and grows ---
            ItemDisplay hero = ring.get(heroIndex);
            final int heroAt = collapseEnd + 2;
            // The hero leaves its landing spot on the ring and grows to HERO_SCALE at the center
            // over 8 ticks.
            timeline.at(heroAt, () -> Displays.animate(hero, Displays.at(0, 0, 0, HERO_SCALE), 8));

            // --- charge: reward-colored sparkles converge while the hero pulses ---
            int chargeAt = heroAt + 8;
            int charge = settings.chargeTicks()[tier];
            Particle.DustOptions dust = Reveal.dust(target, tier);
            timeline.at(chargeAt, () -> {
                if (tier >= 1) {
                    hero.setGlowing(true);
                    hero.setGlowColorOverride(Reveal.color(target));
                }
                if (tier >= 2) {
                    context.sound(Sound.BLOCK_BEACON_POWER_SELECT, 0.8f, 1.2f);
                }
                if (tier >= 3) {
                    context.sound(Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 0.8f, 0.8f);
                }
            });
            timeline.during(chargeAt, chargeAt + charge, step -> {
                if (step % 2 == 0) {
                    double t = (double) step / charge;
                    // This local radius hides the ring radius field, so the dust spirals from 1.2
                    // toward the center as step approaches charge, independent of the configured
                    // ring size.
                    double radius = 1.2 * (1.0 - t);
                    for (int arm = 0; arm < 2; arm++) {
                        double angle = step * 0.5 + arm * Math.PI;
                        context.particle(
                                Particle.DUST,
                                world(Math.cos(angle) * radius, Math.sin(angle) * radius),
                                1, 0, 0, dust);
                    }
                }
                // Tier 1 and up pulse to 0.68 every 8 steps and back to 0.6 four steps later; tier
                // 2 and up add a bass drum on each pulse.
                if (tier >= 1 && step % 8 == 0) {
                    Displays.animate(hero, Displays.at(0, 0, 0, HERO_SCALE + 0.08f), 4);
                    if (tier >= 2) {
                        context.sound(Sound.BLOCK_NOTE_BLOCK_BASEDRUM, 0.8f, 0.7f);
                    }
                } else if (tier >= 1 && step % 8 == 4) {
                    Displays.animate(hero, Displays.at(0, 0, 0, HERO_SCALE), 4);
                }
            });

            // --- reveal: rise and pop outward, burst ---
            int revealAt = chargeAt + charge;
            timeline.at(revealAt, () -> {
                // Overshoots to 1.25 times the reveal scale over 4 ticks, while rising to
                // HERO_RISE.
                Displays.animate(hero, Displays.at(0, HERO_RISE, 0, revealScale * 1.25f), 4);
                Reveal.burst(context, center, HERO_RISE, target, tier);
                Reveal.fanfare(context, tier);
            });
            // Settles to the final reveal scale over 6 ticks, so the reveal motion ends at
            // revealAt + 10.
            timeline.at(revealAt + 4,
                    () -> Displays.animate(hero, Displays.at(0, HERO_RISE, 0, revealScale), 6));
            timeline.at(revealAt + 2, label::grow);

            // --- hold: a gentle idle bob, then everything is collected away ---
            int holdEnd = revealAt + 10 + settings.holdTicks()[tier];
            timeline.during(revealAt + 10, holdEnd, step -> {
                if (step % 20 == 0) {
                    // Each 20-step window alternates its target between +0.06 and -0.02, so the
                    // hero drifts up and down once every 40 steps.
                    float bob = (step / 20) % 2 == 0 ? 0.06f : -0.02f;
                    Displays.animate(hero, Displays.at(0, HERO_RISE + bob, 0, revealScale), 20);
                }
                if (step % 5 == 0) {
                    Reveal.sparkle(context, center, HERO_RISE, revealScale, target, tier);
                }
            });
            timeline.at(holdEnd, () -> {
                // Shrinking over 6 ticks matches the timeline ending 6 ticks later.
                Displays.animate(hero, Displays.at(0, HERO_RISE, 0, 0), 6);
                label.shrink();
            });
            timeline.endAt(holdEnd + 6);
        }

        /** A ring position on the local plane, scaled for the given size. */
        private Transformation onRing(double angle, float scale) {
            // Ring positions lie on the display's local x-y plane, around the spawn point.
            return Displays.at(
                    (float) (Math.cos(angle) * radius),
                    (float) (Math.sin(angle) * radius),
                    0, scale);
        }

        private Location world(double x, double y) {
            // Converts a local x and y offset from center into a world location through the
            // context, for particles.
            return context.inViewPlane(center, x, y);
        }

        @Override
        public boolean tick() {
            // The timeline alone decides when the show is over, once endAt is reached.
            return timeline.tick();
        }

        @Override
        public void cleanup() {
        }
    }
}

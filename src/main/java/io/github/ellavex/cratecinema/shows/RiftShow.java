/*
 * Plays a rift-themed reveal in which a glowing slit opens above the anchor, randomly placed
 * filler icons are drawn into it, the slit pulses while it charges, and the won item is pushed out
 * toward the viewer as the slit closes. Settings are read once from configuration and shared by
 * every round. Each Instance spawns all of its display entities in its constructor, each one
 * hidden or nearly so. script() then schedules every later change on one Timeline, with each
 * phase's start tick derived from the end of the phase before it. tick() does nothing but advance
 * that timeline.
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

import org.bukkit.Axis;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Orientable;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A rift tears open in the air, the filler items are pulled into it, the glow inside charges,
 * and the prize is pushed out as the tear snaps shut. Higher tiers make the rift larger.
 */
public final class RiftShow implements Show {

    public static final String ID = "rift";

    private final Settings settings;

    /**
     * chargeTicks and holdTicks are indexed directly by tier in script(), so each array needs an
     * entry for every tier the context can return.
     */
    public record Settings(Material tearBlock, Color tearGlow, int[] chargeTicks, int[] holdTicks) {
        public static Settings read(SettingsFile config) {
            return new Settings(
                    config.material("tear-block", Material::isBlock, "a block, for example NETHER_PORTAL"),
                    config.color("tear-glow"),
                    config.tierInts("charge-ticks", 0, 100),
                    config.tierInts("hold-ticks", 10, 200));
        }
    }

    public RiftShow(Settings settings) {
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

    private static final class Instance implements ShowInstance {

        /**
         * Thickness of the slit box along z. slit() centres the box on this depth as well as on
         * its width and height.
         */
        private static final float DEPTH = 0.2F;

        /** Ticks for the push and pop animations. */
        private static final int PUSH_TICKS = 6;

        /** Scale the debris grows to before it is pulled in. */
        private static final float DEBRIS_SCALE = 0.35F;

        /**
         * Caps how many fillers are spawned, which also caps how long the draw phase lasts.
         */
        private static final int MAX_DEBRIS = 8;
        /**
         * How far toward the viewer the prize and its label sit in front of the rift.
         */
        private static final double PUSH = 0.7;

        /** Ticks between items being dragged in, per tier. */
        private static final int[] SUCK_GAP = {4, 4, 3, 3};

        private final ShowContext context;
        private final Settings settings;
        private final RewardView target;
        private final int tier;
        private final float revealScale;
        private final float height;
        private final float width;

        private final Location center;
        private final Location front;
        private final BlockDisplay rift;
        private final List<ItemDisplay> debris = new ArrayList<>();
        private final ItemDisplay hero;
        private final Reveal.Label label;

        private final Timeline timeline = new Timeline();

        Instance(ShowContext context, ShowRound round, Settings settings) {
            this.context = context;
            this.settings = settings;
            this.target = round.target();
            this.tier = context.tierOf(target);
            this.revealScale = Reveal.itemScale(tier);
            // Tier 2, for example, gives a rift 2.0 high and 0.51 wide, with a reveal scale of
            // 1.1.
            this.height = 1.6F + 0.2F * tier;
            this.width = 0.35F + 0.08F * tier;
            this.center = context.anchor().add(0, 1, 0);
            // Bukkit's Location.add changes the location it is called on, so the clone keeps
            // center where it is.
            this.front = center.clone().add(context.towardViewer().multiply(PUSH));

            // the tear itself — a thin slit that opens out of nothing
            this.rift = context.spawn(center, BlockDisplay.class, entity -> {
                entity.setBlock(tearBlockData(settings.tearBlock()));
                entity.setBillboard(Display.Billboard.VERTICAL);
                // fullbright
                entity.setBrightness(new Display.Brightness(15, 15));
                entity.setGlowing(true);
                entity.setGlowColorOverride(settings.tearGlow());
                // Zero width with a small height, so the tear opens out of nothing.
                entity.setTransformation(slit(0F, 0.1F));
            });

            // the filler items, which get sucked in rather than rewarded
            ThreadLocalRandom random = ThreadLocalRandom.current();
            // The shuffle works on a copy, so the order of round.fillers() is left alone, and at
            // most MAX_DEBRIS entries are used.
            List<RewardView> pool = new ArrayList<>(round.fillers());
            Collections.shuffle(pool);
            for (RewardView filler : pool.subList(0, Math.min(MAX_DEBRIS, pool.size()))) {
                double angle = random.nextDouble(2 * Math.PI);
                // Each start point lies 1.4 to 2.1 out from the centre, with the vertical part
                // squashed by 0.7 into an ellipse. The item begins at scale zero.
                double distance = random.nextDouble(1.4, 2.1);
                float startX = (float) (Math.cos(angle) * distance);
                float startY = (float) (Math.sin(angle) * distance * 0.7);
                debris.add(context.spawn(center, ItemDisplay.class, entity -> {
                    entity.setItemStack(filler.icon());
                    entity.setBillboard(Display.Billboard.CENTER);
                    entity.setTransformation(Displays.at(startX, startY, 0, 0));
                }));
            }

            this.hero = context.spawn(center, ItemDisplay.class, entity -> {
                entity.setItemStack(target.icon());
                entity.setBillboard(Display.Billboard.CENTER);
                // This teleport duration makes the later hero.teleport(front) glide over
                // PUSH_TICKS instead of jumping.
                entity.setTeleportDuration(PUSH_TICKS);
                // hidden at scale zero until the reveal
                entity.setTransformation(Displays.at(0, 0, 0, 0));
            });

            // The label is built at front with an item offset of 0, which places it below the
            // prize at its final reveal scale.
            this.label = Reveal.label(context, front, target, 0, revealScale);

            script();
        }

        /** Block data for the tear, turned onto the X axis where the block supports it. */
        private static BlockData tearBlockData(Material block) {
            BlockData data = block.createBlockData();
            // The axis is set only when the block lists X among its axes, so blocks with no
            // orientation are used unchanged.
            if (data instanceof Orientable orientable && orientable.getAxes().contains(Axis.X)) {
                orientable.setAxis(Axis.X);
            }
            return data;
        }

        /**
         * The translation is minus half of each size, which keeps the box centred on the entity as
         * width and height animate.
         */
        private static Transformation slit(float width, float height) {
            return new Transformation(
                    new Vector3f(-width / 2, -height / 2, -DEPTH / 2),
                    new Quaternionf(),
                    new Vector3f(width, height, DEPTH),
                    new Quaternionf());
        }

        private void script() {
            // Worked timing for tier 0 with eight fillers at a gap of 4: drawAt is 23 and chargeAt
            // is 23 + 32 + 6 = 61. landAt is 61 plus the configured charge ticks, and holdEnd is
            // landAt + 10 + the hold ticks.
            int opensAt = 1;
            int openDuration = 10;
            int drawAt = opensAt + openDuration + 12;
            int gap = SUCK_GAP[tier];
            // the charge starts once the last piece of debris has finished its flight
            int chargeAt = drawAt + debris.size() * gap + PUSH_TICKS;
            int chargeTicks = settings.chargeTicks()[tier];
            int landAt = chargeAt + chargeTicks;
            int holdEnd = landAt + 10 + settings.holdTicks()[tier];

            // the tear opens
            timeline.at(opensAt, () -> {
                // Over 8 ticks the slit stretches to full height while staying thin. The next step
                // then widens it.
                Displays.animate(rift, slit(0.03F, height), openDuration - 2);
                context.sound(Sound.ENTITY_ENDERMAN_TELEPORT, 0.8F, 0.5F);
                context.sound(Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 0.6F, 0.6F);
            });
            timeline.at(opensAt + openDuration, () -> {
                Displays.animate(rift, slit(width, height), 10);
                context.sound(Sound.BLOCK_PORTAL_TRIGGER, 0.3F, 1.4F);
                for (ItemDisplay item : debris) {
                    // grow in place before being pulled in
                    Transformation now = item.getTransformation();
                    Displays.animate(item, Displays.at(now.getTranslation().x, now.getTranslation().y, 0,
                            DEBRIS_SCALE), PUSH_TICKS);
                }
            });
            // Portal particles fall on even ages only, which halves the spawn rate. Higher tiers
            // add 2 particles per burst for each tier.
            timeline.during(opensAt + openDuration, landAt, age -> {
                if (age % 2 == 0) {
                    context.particle(Particle.PORTAL, center, 6 + 2 * tier, 0.6, 0.6);
                }
            });

            // the debris is pulled in, one after another
            for (int i = 0; i < debris.size(); i++) {
                ItemDisplay item = debris.get(i);
                // Pitch rises with each filler drawn in. The eighth one plays at 1.7.
                float pitch = 1F + 0.1F * i;
                // item and pitch are captured per iteration, so each scheduled action moves its
                // own filler.
                timeline.at(drawAt + i * gap, () -> {
                    Displays.animate(item, Displays.at(0, 0, 0, 0), PUSH_TICKS);
                    context.sound(Sound.ENTITY_ENDERMAN_TELEPORT, 0.4F, pitch);
                });
            }

            // the glow charges
            timeline.at(chargeAt, () -> {
                // The glow only switches from the configured tear colour to the rarity colour from
                // tier 1 upward.
                if (tier >= 1) {
                    rift.setGlowColorOverride(Reveal.color(target));
                }
                if (tier >= 2) {
                    context.sound(Sound.BLOCK_BEACON_POWER_SELECT, 0.8F, 1.2F);
                }
                if (tier >= 3) {
                    context.sound(Sound.BLOCK_END_PORTAL_SPAWN, 0.5F, 1.2F);
                }
            });
            // a heartbeat: the slit pulses wider and back every 8 ticks
            timeline.during(chargeAt, landAt, age -> {
                // Pulses start at ages that are multiples of 8 and widen the slit by 1.35 over 4
                // ticks. At age 4 mod 8 it narrows back, so each pulse ends before the next one
                // begins.
                if (age % 8 == 0) {
                    Displays.animate(rift, slit(width * 1.35F, height), 4);
                    if (tier >= 2) {
                        context.sound(Sound.BLOCK_NOTE_BLOCK_BASEDRUM, 0.8F, 0.7F);
                    }
                } else if (age % 8 == 4) {
                    Displays.animate(rift, slit(width, height), 4);
                }
                if (tier >= 1 && age % 2 == 0) {
                    context.particle(Particle.REVERSE_PORTAL, center, 4, 0.1, 0.05);
                }
            });

            // the prize lands, and the tear snaps shut behind it
            timeline.at(landAt, () -> {
                if (tier >= 1) {
                    hero.setGlowing(true);
                    hero.setGlowColorOverride(Reveal.color(target));
                }
                // Thanks to the teleport duration set at spawn, the prize glides from center to
                // front while it grows.
                hero.teleport(front);
                // It overshoots to 1.25 times the reveal scale, and the step at landAt +
                // PUSH_TICKS settles it back to revealScale.
                Displays.animate(hero, Displays.at(0, 0, 0, revealScale * 1.25F), PUSH_TICKS);
                // The close takes 8 ticks. The rift is removed at landAt + 9, after that animation
                // has finished.
                Displays.animate(rift, slit(0F, height), openDuration - 2);
                Reveal.burst(context, front, 0, target, tier);
                Reveal.fanfare(context, tier);
                context.sound(Sound.ENTITY_ENDERMAN_TELEPORT, 0.6F, 0.6F);
            });
            timeline.at(landAt + PUSH_TICKS, () -> {
                Displays.animate(hero, Displays.at(0, 0, 0, revealScale), PUSH_TICKS);
            });
            timeline.at(landAt + 4, label::grow);
            timeline.at(landAt + openDuration - 1, () -> context.remove(rift));

            // Every 20 ages the prize eases over 20 ticks to alternate heights of 0.06 and -0.02,
            // giving a slow bob. It sparkles every 5 ages.
            timeline.during(landAt + PUSH_TICKS + 4, holdEnd, age -> {
                if (age % 20 == 0) {
                    float bob = (age / 20) % 2 == 0 ? 0.06F : -0.02F;
                    Displays.animate(hero, Displays.at(0, bob, 0, revealScale), 20);
                }
                if (age % 5 == 0) {
                    Reveal.sparkle(context, front, 0, revealScale, target, tier);
                }
            });
            // Both shrink animations take 6 ticks, which matches the PUSH_TICKS left before the
            // timeline ends.
            timeline.at(holdEnd, () -> {
                Displays.animate(hero, Displays.at(0, 0, 0, 0), PUSH_TICKS);
                label.shrink();
            });
            timeline.endAt(holdEnd + PUSH_TICKS);
        }

        @Override
        public boolean tick() {
            // All behaviour lives in the steps script() scheduled, so this only advances the
            // timeline and passes its result on.
            return timeline.tick();
        }

        @Override
        public void cleanup() {
        }
    }
}

/*
 * Plays a card-shuffle reveal. The Show hands each round its own Instance, which spawns five
 * item-display cards and then schedules the whole animation on a Timeline in one pass. Later ticks
 * only advance that timeline. Shuffle swaps are chosen and applied to the slot map while
 * scheduling, so the selection and flip steps read the final arrangement when they run. Per-tier
 * settings set the swap count and the charge, flip and hold lengths, and the reward's tier also
 * gates glow and extra sounds.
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
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Card shuffle: five face-down cards are dealt in a spread, swapped, and one is selected,
 * charged, flipped, and revealed.
 */
public final class CardsShow implements Show {

    public static final String ID = "cards";

    private final Settings settings;

    public CardsShow(Settings settings) {
        this.settings = settings;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public ShowInstance create(ShowContext context, ShowRound round) {
        // Each round gets a fresh Instance, so slot maps and timelines are never shared between
        // rounds.
        return new Instance(context, round, settings);
    }

    /** Card settings, per tier. */
    public record Settings(Material cardItem, int[] swaps, int[] chargeTicks, int[] flipTicks, int[] holdTicks) {

        /** Reads the settings from the given file. */
        public static Settings read(SettingsFile config) {
            // Every array is indexed by the reward's tier, so each one needs an entry for every
            // tier the context can return.
            return new Settings(
                    config.material("card-item", Material::isItem, "an item, for example MAP"),
                    config.tierInts("swaps", 0, 12),
                    config.tierInts("charge-ticks", 0, 100),
                    config.tierInts("flip-ticks", 2, 20),
                    config.tierInts("hold-ticks", 10, 200));
        }
    }

    /**
     * All state is built and all steps are scheduled in the constructor, so each tick only asks
     * the timeline whether the show is still running.
     */
    private static final class Instance implements ShowInstance {

        private static final int CARDS = 5;

        /**
         * Distance between neighbouring slots; with five cards, slotX runs from -1.2 through 0 to
         * 1.2.
         */
        private static final float SPACING = 0.6f;

        private static final float CARD_SCALE = 0.55f;

        private static final float CHOSEN_SCALE = 0.8f;

        /**
         * Local height of the chosen card and the reward; the label is placed with the same
         * offset.
         */
        private static final float CHOSEN_Y = 0.1f;

        /**
         * Duration of the deal, selection and loser-slide animations; it also pads the gap before
         * the shuffle starts.
         */
        private static final int DEAL_TICKS = 8;

        /**
         * One swap lasts this long: half to reach the crossing point, half to land in the other
         * slot.
         */
        private static final int SWAP_TICKS = 8;

        private final ShowContext context;
        private final Settings settings;
        private final RewardView target;
        /**
         * Indexes every settings array and gates glow (tier 1 and up) and the beacon sound (tier 2
         * and up).
         */
        private final int tier;
        private final float revealScale;
        /**
         * Card transformations are offsets from this point one block above the anchor, where every
         * display is spawned.
         */
        private final Location center;

        /** The card displays, in their permanent spawn (slot) order. */
        private final List<ItemDisplay> cards = new ArrayList<>();

        /** Which card (index into {@link #cards}) currently sits in each slot. */
        private final int[] cardInSlot = new int[CARDS];

        private final Reveal.Label label;
        private final Timeline timeline = new Timeline();

        Instance(ShowContext context, ShowRound round, Settings settings) {
            this.context = context;
            this.settings = settings;
            this.target = round.target();
            this.tier = context.tierOf(target);
            this.revealScale = Reveal.itemScale(tier);
            this.center = context.anchor().add(0, 1.0, 0);

            for (int i = 0; i < CARDS; i++) {
                cards.add(context.spawn(center, ItemDisplay.class, card -> {
                    card.setItemStack(new ItemStack(settings.cardItem()));
                    card.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.FIXED);
                    card.setBillboard(Display.Billboard.VERTICAL);
                    card.setTransformation(card(0, 0, 0, 0, 0)); // start tiny, then deal outward
                }));
                // Slots start as the identity map, so card i is dealt to slot i.
                cardInSlot[i] = i;
            }

            this.label = Reveal.label(context, center, target, CHOSEN_Y, revealScale);

            // Runs last because the scheduled steps capture the cards, the label and the reveal
            // scale set above.
            script();
        }

        private void script() {
            ThreadLocalRandom random = ThreadLocalRandom.current();

            // --- deal: each card flies from the center out to its slot ---
            for (int slot = 0; slot < CARDS; slot++) {
                final ItemDisplay card = cards.get(slot);
                final int dealt = slot;
                // Cards leave at ticks 1, 3, 5, 7 and 9, and the page-turn pitch rises from 1.0 to
                // 1.4.
                timeline.at(1 + slot * 2, () -> {
                    Displays.animate(card, inSlot(dealt, CARD_SCALE), DEAL_TICKS);
                    context.sound(Sound.ITEM_BOOK_PAGE_TURN, 0.8f, 1.0f + 0.1f * dealt);
                });
            }

            // 19 with five cards: the last deal starts at tick 9 and finishes at 17, which leaves
            // a two-tick pause.
            int start = 1 + CARDS * 2 + DEAL_TICKS;

            // --- shuffle: random pairs trade slots, crossing above and below their midpoint ---
            int cursor = start;
            // With zero swaps the cursor stays at start, and selection follows the deal directly.
            for (int i = 0; i < settings.swaps()[tier]; i++) {
                final int at = cursor;
                cursor += SWAP_TICKS;
                int a = random.nextInt(CARDS);
                // An offset of 1 to 4 always yields a different slot: a = 3 with offset 4 gives b
                // = 7 % 5 = 2.
                int offset = 1 + random.nextInt(CARDS - 1);
                int b = (a + offset) % CARDS;
                // Swaps are applied to cardInSlot while scheduling.
                // The two card indices are captured before the swap, so each scheduled step moves
                // the cards that sat in these slots at this point of the shuffle.
                int first = cardInSlot[a];
                int second = cardInSlot[b];
                cardInSlot[a] = second;
                cardInSlot[b] = first;

                // Both cards meet above the point halfway between their slots, for example slots 0
                // and 3 give (-1.2 + 0.6) / 2 = -0.3.
                float midX = (slotX(a) + slotX(b)) / 2f;

                // One card rises to 0.30 and the other dips to -0.15, so they pass each other
                // instead of overlapping.
                timeline.at(at, () -> {
                    Displays.animate(cards.get(first), card(midX, 0.30f, 0, CARD_SCALE, 0), SWAP_TICKS / 2);
                    Displays.animate(cards.get(second), card(midX, -0.15f, 0, CARD_SCALE, 0), SWAP_TICKS / 2);
                    context.sound(Sound.ITEM_BOOK_PAGE_TURN, 0.6f, 1.3f);
                });
                timeline.at(at + SWAP_TICKS / 2, () -> {
                    Displays.animate(cards.get(first), inSlot(b, CARD_SCALE), SWAP_TICKS / 2);
                    Displays.animate(cards.get(second), inSlot(a, CARD_SCALE), SWAP_TICKS / 2);
                });
            }

            // --- selection: one card is picked, enlarged and raised; the rest drop away ---
            int selectAt = cursor + 2;
            int pickSlot = random.nextInt(CARDS);
            // The pick is made from the arrangement after all swaps, so it matches the card that
            // ends up in that slot on screen.
            ItemDisplay chosen = cards.get(cardInSlot[pickSlot]);

            timeline.at(selectAt, () -> {
                for (int slot = 0; slot < CARDS; slot++) {
                    // cardInSlot already holds the final arrangement here, because every swap was
                    // applied while scheduling.
                    ItemDisplay card = cards.get(cardInSlot[slot]);
                    if (card == chosen) {
                        Displays.animate(card, card(0, CHOSEN_Y, 0, CHOSEN_SCALE, 0), DEAL_TICKS);
                    } else {
                        // Losers spread 1.3 times wider, shrink to 0.35 and drop 0.35 below
                        // center, keeping their left-to-right order.
                        Displays.animate(card, card(slotX(slot) * 1.3f, -0.35f, 0, 0.35f, 0), DEAL_TICKS);
                    }
                }
                context.sound(Sound.BLOCK_NOTE_BLOCK_CHIME, 0.8f, 0.8f);
            });

            // --- charge: the chosen card pulses while reward-tinted dust spirals in ---
            int chargeAt = selectAt + DEAL_TICKS;
            int charge = settings.chargeTicks()[tier];
            Particle.DustOptions dust = Reveal.dust(target, tier);
            timeline.at(chargeAt, () -> {
                if (tier >= 1) {
                    chosen.setGlowing(true);
                    chosen.setGlowColorOverride(Reveal.color(target));
                }
                if (tier >= 2) {
                    context.sound(Sound.BLOCK_BEACON_POWER_SELECT, 0.8f, 1.2f);
                }
            });
            // Every second step, two dust points on opposite arms orbit at 0.5 radians per step
            // while the radius shrinks from 1.0 toward 0 as step approaches charge.
            timeline.during(chargeAt, chargeAt + charge, step -> {
                if (step % 2 == 0) {
                    double t = (double) step / charge;
                    double radius = 1.0 * (1.0 - t);
                    for (int arm = 0; arm < 2; arm++) {
                        double angle = step * 0.5 + arm * Math.PI;
                        context.particle(
                                Particle.DUST,
                                world(Math.cos(angle) * radius, CHOSEN_Y + Math.sin(angle) * radius),
                                1, 0, 0, dust);
                    }
                }
                // Tier 1 and up pulse every 8 steps: grow to 0.88 at steps 0, 8 and 16, and back
                // to 0.8 at 4, 12 and 20. The chime pitch climbs 0.1 each pulse, so step 16 plays
                // at 1.2.
                if (tier >= 1 && step % 8 == 0) {
                    Displays.animate(chosen, card(0, CHOSEN_Y, 0, CHOSEN_SCALE + 0.08f, 0), 4);
                    context.sound(Sound.BLOCK_NOTE_BLOCK_CHIME, 0.6f, 1.0f + 0.1f * (step / 8));
                } else if (tier >= 1 && step % 8 == 4) {
                    Displays.animate(chosen, card(0, CHOSEN_Y, 0, CHOSEN_SCALE, 0), 4);
                }
            });

            // --- flip: the chosen card turns edge-on, swaps to the reward, turns back ---
            int flipAt = chargeAt + charge;
            int flip = settings.flipTicks()[tier];
            // A quarter turn about the vertical axis leaves the card edge-on to the viewer.
            float quarter = (float) (Math.PI / 2);
            timeline.at(flipAt, () -> {
                Displays.animate(chosen, card(0, CHOSEN_Y, 0, CHOSEN_SCALE, quarter), flip);
                context.sound(Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.7f);
                // The losers slide back under the table.
                for (int slot = 0; slot < CARDS; slot++) {
                    ItemDisplay card = cards.get(cardInSlot[slot]);
                    if (card != chosen) {
                        // Losers shrink to nothing while sinking to -0.6.
                        Displays.animate(card, card(slotX(slot) * 1.3f, -0.6f, 0, 0, 0), DEAL_TICKS);
                    }
                }
            });
            // The item swaps while the card is edge-on, so the change from card back to reward
            // icon is not visible.
            timeline.at(flipAt + flip, () -> {
                chosen.setItemStack(target.icon());
                chosen.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.NONE);
                // A zero-length animation snaps to the opposite edge-on angle, so the reward then
                // turns toward the viewer rather than continuing the spin.
                Displays.animate(chosen, card(0, CHOSEN_Y, 0, CHOSEN_SCALE, -quarter), 0);
            });
            int revealAt = flipAt + flip + 1;
            timeline.at(revealAt, () -> {
                // The reward turns to face front and grows from the chosen-card size to the tier's
                // reveal scale over the same flip length.
                Displays.animate(chosen, card(0, CHOSEN_Y, 0, revealScale, 0), flip);
                Reveal.burst(context, center, CHOSEN_Y, target, tier);
                Reveal.fanfare(context, tier);
            });
            // The label appears three ticks into the reveal.
            timeline.at(revealAt + 3, label::grow);

            // --- hold: sparkles around the reward, then everything is collected away ---
            int hold = settings.holdTicks()[tier];
            // The hold starts 4 ticks after the reveal's turn-and-grow ends and lasts holdTicks.
            int despawnAt = revealAt + flip + 4 + hold;
            timeline.during(revealAt + flip + 4, despawnAt, step -> {
                if (step % 5 == 0) {
                    Reveal.sparkle(context, center, CHOSEN_Y, revealScale, target, tier);
                }
            });
            timeline.at(despawnAt, () -> {
                // The reward shrinks away over 6 ticks, which is why the timeline ends 6 ticks
                // later.
                Displays.animate(chosen, card(0, CHOSEN_Y, 0, 0, 0), 6);
                label.shrink();
            });
            timeline.endAt(despawnAt + 6);
        }

        /** The local X position of a slot in the spread. */
        private static float slotX(int slot) {
            // Centres the spread on slot 2: slot 0 gives (0 - 2) * 0.6 = -1.2.
            return (slot - (CARDS - 1) / 2f) * SPACING;
        }

        /** A card sitting upright in its slot at the given size, fanned slightly for depth. */
        private Transformation inSlot(int slot, float scale) {
            // Outer cards lean 12 degrees outward and inner ones 6; slot 2 stays upright.
            float fan = -6f * (slot - (CARDS - 1) / 2f);
            Quaternionf tilt = new Quaternionf().rotateZ((float) Math.toRadians(fan));
            // Cards sit lower the further they are from the middle: slot 0 or 4 at -0.12, slot 1
            // or 3 at -0.06.
            return new Transformation(new Vector3f(slotX(slot), -Math.abs(slot - (CARDS - 1) / 2f) * 0.06f, 0),
                    tilt, new Vector3f(scale, scale, scale), new Quaternionf());
        }

        /** A card displaced to a free position, turned by {@code turn} around the vertical. */
        private static Transformation card(float x, float y, float z, float scale, float turn) {
            // The scale is applied evenly to all axes, and the turn is about the vertical axis
            // only.
            return Displays.at(x, y, z, scale, new Quaternionf().rotateY(turn));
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

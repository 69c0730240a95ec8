package io.github.ellavex.cratecinema.shows;

import io.github.ellavex.cratecinema.engine.Displays;
import io.github.ellavex.cratecinema.engine.RarityView;
import io.github.ellavex.cratecinema.engine.RewardView;
import io.github.ellavex.cratecinema.engine.ShowContext;

import java.util.Locale;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;

/**
 * Shared facilities for showing what was won: the label, the payoff burst, and the fanfare.
 */
final class Reveal {

    private Reveal() {}

    /** How big the item should stand, scaled with its tier. */
    static float itemScale(int tier) {
        // Tier 0 stands at 0.9 and tier 3 at 1.2.
        return 0.9F + 0.1F * tier;
    }

    static Color color(RewardView reward) {
        RarityView rarity = reward.rarity();
        // A reward without a rarity is drawn in white.
        return rarity == null ? Color.WHITE : rarity.color();
    }

    static Particle.DustOptions dust(RewardView reward, int tier) {
        // Particle size grows with tier: 1.0 at tier 0, 1.9 at tier 3.
        return new Particle.DustOptions(color(reward), 1.0F + 0.3F * tier);
    }

    private static final float LABEL_SCALE = 0.6F;
    private static final float LINE_HEIGHT = 0.25F;
    private static final float LABEL_GAP = 0.12F;
    private static final float BURST_RADIUS = 1.2F;

    /**
     * A floating label that can grow in one place and shrink in the same place.
     *
     * <p>The vertical offset puts the label below the item and is computed from the label's
     * number of lines; growing and shrinking both reuse that one offset.
     *
     * @param itemY the vertical offset the item itself floats at
     * @param itemScale the item's size, used to put the label below the item rather than through it
     */
    static Label label(ShowContext context, Location center, RewardView reward, float itemY, float itemScale) {
        String text = labelText(reward);
        int lines = (int) text.lines().count();
        // The offset clears half the item and a gap, then drops by the label's own height. For
        // example, itemY 0, itemScale 1.2 and two lines give 0 - 0.6 - 0.12 - 2 × 0.25 × 0.6 =
        // -1.02. A one-line label sits higher.
        float y = itemY - itemScale / 2F - LABEL_GAP - lines * LINE_HEIGHT * LABEL_SCALE;
        TextDisplay display = context.spawn(center, TextDisplay.class, entity -> {
            Displays.setText(entity, text);
            entity.setBillboard(Display.Billboard.CENTER);
            entity.setAlignment(TextDisplay.TextAlignment.CENTER);
            entity.setBackgroundColor(Color.fromARGB(0x60, 0, 0, 0));
            entity.setShadowed(true);
            // Spawned at scale zero and stays invisible until grow() is called.
            entity.setTransformation(Displays.at(0, y, 0, 0));
        });
        return new Label(display, y);
    }

    /**
     * Keeps the offset computed at spawn so that shrinking collapses the label where it grew, not
     * toward the item.
     */
    record Label(TextDisplay display, float y) {
        void grow() {
            Displays.animate(display, Displays.at(0, y, 0, LABEL_SCALE), 5);
        }

        void shrink() {
            Displays.animate(display, Displays.at(0, y, 0, 0), 6);
        }
    }

    /** The burst on landing — bigger and more elaborate the higher the tier. */
    static void burst(ShowContext context, Location center, float itemY, RewardView reward, int tier) {
        Particle.DustOptions dust = dust(reward, tier);
        // a ring in the rarity colour, in the viewing plane so it faces the player
        int points = 24 + 12 * tier;
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            Location at = context.inViewPlane(center, Math.cos(angle) * BURST_RADIUS, itemY + Math.sin(angle) * BURST_RADIUS);
            context.particle(Particle.DUST, at, 1, 0, 0, dust);
        }
        Location itemAt = context.inViewPlane(center, 0, itemY);
        // Effects stack: tier 2 adds fireworks, and tier 3 adds the totem burst on top.
        if (tier >= 2) {
            context.particle(Particle.FIREWORK, itemAt, 30 + 15 * tier, 0.1, 0.15);
        }
        if (tier >= 3) {
            context.particle(Particle.TOTEM_OF_UNDYING, itemAt, 60, 0.2, 0.5);
        }
    }

    /** A slow sparkle while the player is meant to be staring at the item. */
    static void sparkle(ShowContext context, Location center, float itemY, float itemScale, RewardView reward, int tier) {
        // Tier 0 gets no sparkle at all.
        if (tier >= 1) {
            context.particle(Particle.DUST, context.inViewPlane(center, 0, itemY + itemScale / 2), 2, 0.25, 0, dust(reward, tier));
        }
    }

    /** The sound of arrival, scaled to the tier. */
    static void fanfare(ShowContext context, int tier) {
        switch (tier) {
            case 0 -> {
                context.sound(Sound.ENTITY_ITEM_PICKUP, 1F, 0.8F);
                context.sound(Sound.BLOCK_AMETHYST_CLUSTER_BREAK, 0.8F, 1.2F);
            }
            case 1 -> context.sound(Sound.ENTITY_PLAYER_LEVELUP, 0.7F, 1.4F);
            case 2 -> {
                context.sound(Sound.ENTITY_PLAYER_LEVELUP, 0.9F, 1F);
                context.sound(Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1F, 1F);
            }
            // Every tier other than 0, 1 or 2 gets the loudest fanfare.
            default -> {
                context.sound(Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.9F, 1F);
                context.sound(Sound.ENTITY_FIREWORK_ROCKET_LARGE_BLAST, 1F, 0.9F);
                context.sound(Sound.ENTITY_FIREWORK_ROCKET_TWINKLE, 0.8F, 1F);
            }
        }
    }

    /** The reward's name, with its rarity and odds on a second line when known. */
    static String labelText(RewardView reward) {
        StringBuilder lines = new StringBuilder(reward.name());
        String details = "";
        RarityView rarity = reward.rarity();
        if (rarity != null) {
            details = rarity.name();
        }
        // A NaN chance means the odds are unknown, and they are left out.
        if (!Double.isNaN(reward.chance())) {
            String chance = "\u00a77" + percent(reward.chance());
            // The separator is only added when a rarity name is already there.
            details = details.isEmpty() ? chance : details + " \u00a78\u00b7 " + chance;
        }
        // With neither rarity nor odds the label stays a single line, which also changes the
        // offset in label().
        if (!details.isEmpty()) {
            lines.append('\n').append(details);
        }
        return lines.toString();
    }

    /** A probability as a percentage, with more decimals for small odds. */
    static String percent(double chance) {
        double value = chance * 100.0;
        // For example, 0.25 gives "25%", 0.034 gives "3.4%" and 0.0012 gives "0.12%". Locale.ROOT
        // keeps the decimal point a dot whatever the server's locale.
        String pattern = value >= 10 ? "%.0f%%" : value >= 1 ? "%.1f%%" : "%.2f%%";
        return String.format(Locale.ROOT, pattern, value);
    }
}

// Stand-in for the Paper server API (see README): the particles the plugin plays.
package org.bukkit;

public enum Particle {
    CLOUD, DUST, END_ROD, EXPLOSION, FIREWORK, FLAME, LARGE_SMOKE, LAVA, POOF, PORTAL, REVERSE_PORTAL, SMOKE,
    TOTEM_OF_UNDYING;

    /** The colour and size of a DUST particle. */
    public record DustOptions(Color color, float size) {
    }
}

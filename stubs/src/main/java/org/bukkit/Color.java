// Stand-in for the Paper server API (see README): an ARGB colour.
package org.bukkit;

public final class Color {

    public static final Color WHITE = fromRGB(0xFFFFFF);

    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    public static Color fromRGB(int rgb) {
        if ((rgb >>> 24) != 0) {
            throw new IllegalArgumentException("Not an RGB value: " + Integer.toHexString(rgb));
        }
        return new Color(0xFF000000 | rgb);
    }

    /**
     * Out-of-range components are cut to their low eight bits here, where Bukkit throws
     * IllegalArgumentException.
     */
    public static Color fromARGB(int alpha, int red, int green, int blue) {
        return new Color((alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF));
    }

    public int asRGB() {
        return argb & 0xFFFFFF;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Color color && color.argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }

    @Override
    public String toString() {
        return String.format("#%06X", asRGB());
    }
}

// Stand-in for the Paper server API (see README): an axis-aligned box.
package org.bukkit.util;

public record BoundingBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {

    public double getHeight() {
        return maxY - minY;
    }
}

// Stand-in for the Paper server API (see README): one block position of a world and what is placed there.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;

public final class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return world.getTypeAt(x, y, z);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /** A full cube for any placed block; an empty box for air. */
    public BoundingBox getBoundingBox() {
        double top = getType().isAir() ? y : y + 1;
        return new BoundingBox(x, y, z, x + 1, top, z + 1);
    }
}

// Stand-in for the Paper server API (see README): block data that lies along one of its axes.
package org.bukkit.block.data;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Axis;
import org.bukkit.Material;

public class Orientable extends BlockData {

    private final Set<Axis> axes;

    public Orientable(Material material, Axis first, Axis... others) {
        super(material);
        this.axes = EnumSet.of(first, others);
    }

    public Set<Axis> getAxes() {
        return Set.copyOf(axes);
    }

    /** Refuses an axis the block does not lie along; no run reads the axis back. */
    public void setAxis(Axis axis) {
        if (!axes.contains(axis)) {
            throw new IllegalArgumentException(getMaterial() + " has no axis " + axis);
        }
    }
}

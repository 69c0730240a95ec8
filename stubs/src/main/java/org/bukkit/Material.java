// Stand-in for the Paper server API (see README): the materials the plugin and its runs name.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Orientable;

public enum Material {
    AIR(true, false),
    STONE(true, true),
    CHEST(true, true),
    MAGMA_BLOCK(true, true),
    NETHER_PORTAL(true, false),
    MAP(false, true),
    NETHER_STAR(false, true),
    IRON_INGOT(false, true),
    GOLD_INGOT(false, true),
    EMERALD(false, true),
    DIAMOND(false, true),
    BREAD(false, true),
    GOLDEN_APPLE(false, true),
    EXPERIENCE_BOTTLE(false, true),
    ENDER_PEARL(false, true);

    private final boolean block;
    private final boolean item;

    Material(boolean block, boolean item) {
        this.block = block;
        this.item = item;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /** "diamond", "minecraft:diamond" and " Golden Apple " all match; anything else is null. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        key = key.replaceAll("\\s+", "_");
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }

    public BlockData createBlockData() {
        if (!block) {
            throw new IllegalArgumentException(this + " is not a block");
        }
        // A portal stands along the X or the Z axis.
        return this == NETHER_PORTAL ? new Orientable(this, Axis.X, Axis.Z) : new BlockData(this);
    }
}

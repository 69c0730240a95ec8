// Stand-in for the Paper server API (see README): a display entity showing a block.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Display {

    private BlockData block;

    public BlockDisplay(Location location) {
        super(location);
    }

    public BlockData getBlock() {
        return block;
    }

    public void setBlock(BlockData block) {
        this.block = block;
    }

    @Override
    public String toString() {
        return "BlockDisplay[" + (block == null ? "empty" : block.getMaterial()) + "]";
    }
}

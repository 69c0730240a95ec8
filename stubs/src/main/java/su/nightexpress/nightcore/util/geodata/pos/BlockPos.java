// Stand-in for ExcellentCrates (see README): block coordinates without a world.
package su.nightexpress.nightcore.util.geodata.pos;

import org.bukkit.Location;
import org.bukkit.block.Block;

public record BlockPos(int x, int y, int z) {

    public static BlockPos from(Block block) {
        return new BlockPos(block.getX(), block.getY(), block.getZ());
    }

    public static BlockPos from(Location location) {
        return new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}

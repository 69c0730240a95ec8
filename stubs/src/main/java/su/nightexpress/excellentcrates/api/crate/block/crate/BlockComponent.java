// Stand-in for ExcellentCrates (see README): the blocks a crate is placed at.
package su.nightexpress.excellentcrates.api.crate.block.crate;

import java.util.List;

import org.bukkit.Location;

import su.nightexpress.nightcore.bridge.BukkitKeys;
import su.nightexpress.nightcore.bridge.key.AdaptedKey;

public final class BlockComponent {

    private final List<Location> positions;

    public BlockComponent(List<Location> positions) {
        this.positions = positions.stream().map(Location::clone).toList();
    }

    /** Copies of the positions in the world with that key. */
    public List<Location> getBlockPositions(AdaptedKey worldKey) {
        return positions.stream().filter(position -> BukkitKeys.getKey(position.getWorld()).equals(worldKey))
                .map(Location::clone).toList();
    }
}

// Stand-in for ExcellentCrates (see README): the keys of server objects.
package su.nightexpress.nightcore.bridge;

import org.bukkit.World;

import su.nightexpress.nightcore.bridge.key.AdaptedKey;

public final class BukkitKeys {

    private BukkitKeys() {
    }

    public static AdaptedKey getKey(World world) {
        return new AdaptedKey("minecraft", world.getName());
    }
}

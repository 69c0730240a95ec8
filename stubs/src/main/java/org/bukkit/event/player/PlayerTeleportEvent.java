// Stand-in for the Paper server API (see README): a player is about to be moved.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class PlayerTeleportEvent extends PlayerEvent {

    private final Location to;

    public PlayerTeleportEvent(Player player, Location to) {
        super(player);
        this.to = to.clone();
    }

    public Location getTo() {
        return to.clone();
    }
}

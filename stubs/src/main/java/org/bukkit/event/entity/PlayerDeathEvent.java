// Stand-in for the Paper server API (see README): a player died.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public final class PlayerDeathEvent extends PlayerEvent {

    public PlayerDeathEvent(Player player) {
        super(player);
    }
}

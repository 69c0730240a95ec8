// Stand-in for the Paper server API (see README): a player died.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public final class PlayerDeathEvent extends PlayerEvent implements Cancellable {

    private boolean cancelled;

    public PlayerDeathEvent(Player player) {
        super(player);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}

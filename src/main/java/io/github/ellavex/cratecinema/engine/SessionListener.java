/*
 * Every handler runs at MONITOR priority, after all other listeners, and passes only the player's
 * UUID on to the SessionManager. Only death and teleport set ignoreCancelled, so a death or
 * teleport that another listener has cancelled never reaches the manager. A teleport also passes
 * its destination.
 */
package io.github.ellavex.cratecinema.engine;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Hands the viewer's quit, death, world change and teleport to the session manager; a death or
 * teleport that another plugin cancelled is not one.
 */
public final class SessionListener implements Listener {

  private final SessionManager sessions;

  public SessionListener(SessionManager sessions) {
    this.sessions = sessions;
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void onQuit(PlayerQuitEvent event) {
    sessions.handleQuit(event.getPlayer().getUniqueId());
  }

  /**
   * With ignoreCancelled, a death that an earlier listener cancelled skips this handler entirely.
   */
  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onDeath(PlayerDeathEvent event) {
    sessions.handleDeath(event.getPlayer().getUniqueId());
  }

  /**
   * There is no ignoreCancelled flag here, because this event fires after the world has already
   * changed.
   */
  @EventHandler(priority = EventPriority.MONITOR)
  public void onWorldChange(PlayerChangedWorldEvent event) {
    sessions.handleWorldChange(event.getPlayer().getUniqueId());
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onTeleport(PlayerTeleportEvent event) {
    // The manager also gets getTo(), the destination, so it can decide based on where the player
    // lands.
    sessions.handleTeleport(event.getPlayer().getUniqueId(), event.getTo());
  }
}

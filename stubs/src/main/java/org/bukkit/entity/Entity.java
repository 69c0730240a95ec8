// Stand-in for the Paper server API (see README): an entity of a world, with the flags the plugin sets.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final UUID uniqueId;
    private Location location;
    private boolean valid = true;
    private boolean visibleByDefault = true;
    private boolean glowing;

    protected Entity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location.clone();
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        this.location = to.clone();
        return true;
    }

    public boolean isValid() {
        return valid;
    }

    public void remove() {
        valid = false;
    }

    /** Display entities here are never saved, so nothing of it is kept. */
    public void setPersistent(boolean persistent) {
    }

    public boolean isVisibleByDefault() {
        return visibleByDefault;
    }

    public void setVisibleByDefault(boolean visibleByDefault) {
        this.visibleByDefault = visibleByDefault;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }
}

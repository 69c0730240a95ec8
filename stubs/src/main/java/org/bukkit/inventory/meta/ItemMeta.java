// Stand-in for the Paper server API (see README): an item's extra data (its display name).
package org.bukkit.inventory.meta;

import java.util.Objects;

/**
 * This is a final class here, while in Bukkit ItemMeta is an interface.
 */
public final class ItemMeta implements Cloneable {

    private String displayName;

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && Objects.equals(meta.displayName, displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(displayName);
    }
}

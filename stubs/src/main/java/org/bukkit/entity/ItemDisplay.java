// Stand-in for the Paper server API (see README): a display entity showing an item.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemDisplay extends Display {

    public enum ItemDisplayTransform { NONE, FIXED }

    private ItemStack itemStack;

    public ItemDisplay(Location location) {
        super(location);
    }

    public ItemStack getItemStack() {
        return itemStack == null ? null : itemStack.clone();
    }

    public void setItemStack(ItemStack item) {
        this.itemStack = item == null ? null : item.clone();
    }

    /** Only a client renders it; nothing of it is kept. */
    public void setItemDisplayTransform(ItemDisplayTransform transform) {
    }

    @Override
    public String toString() {
        return "ItemDisplay[" + (itemStack == null ? "empty" : itemStack.getType()) + "]";
    }
}

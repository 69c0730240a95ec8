// Stand-in for the Paper server API (see README): a display entity showing an item.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemDisplay extends Display {

    public enum ItemDisplayTransform { NONE, FIXED }

    private ItemStack itemStack;
    private ItemDisplayTransform itemDisplayTransform = ItemDisplayTransform.NONE;

    public ItemDisplay(Location location) {
        super(location);
    }

    public ItemStack getItemStack() {
        return itemStack == null ? null : itemStack.clone();
    }

    public void setItemStack(ItemStack item) {
        this.itemStack = item == null ? null : item.clone();
    }

    public ItemDisplayTransform getItemDisplayTransform() {
        return itemDisplayTransform;
    }

    public void setItemDisplayTransform(ItemDisplayTransform transform) {
        this.itemDisplayTransform = transform;
    }

    @Override
    public String toString() {
        return "ItemDisplay[" + (itemStack == null ? "empty" : itemStack.getType()) + "]";
    }
}

// Stand-in for the Paper server API (see README): a player's held item and what the player was given.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public final class PlayerInventory {

    private ItemStack mainHand = new ItemStack(Material.AIR);
    private final List<ItemStack> contents = new ArrayList<>();

    public ItemStack getItemInMainHand() {
        return mainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        this.mainHand = item == null ? new ItemStack(Material.AIR) : item;
    }

    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            contents.add(item.clone());
        }
    }

    /** Every stack added, in order. */
    public List<ItemStack> getContents() {
        return List.copyOf(contents);
    }
}

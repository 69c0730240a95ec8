// Stand-in for ExcellentCrates (see README): an item reward of a crate, drawn by weight.
package su.nightexpress.excellentcrates.api.reward;

import org.bukkit.inventory.ItemStack;

import su.nightexpress.engine.entity.EntityComponentKey;
import su.nightexpress.excellentcrates.api.rarity.reward.RarityComponent;
import su.nightexpress.excellentcrates.api.reward.component.RewardComponentKeys;

public final class Reward {

    private final String id;
    private final double weight;
    private final ItemStack item;
    private final String name;
    private final String rarityId;

    /** A null rarityId gives the reward no rarity component. */
    public Reward(String id, double weight, ItemStack item, String name, String rarityId) {
        this.id = id;
        this.weight = weight;
        this.item = item.clone();
        this.name = name;
        this.rarityId = rarityId;
    }

    public double getWeight() {
        return weight;
    }

    /** A copy of the reward's item. */
    public ItemStack getItem() {
        return item.clone();
    }

    public String getName() {
        return name;
    }

    public <T> T getComponentOrNull(EntityComponentKey<T> key) {
        return key.equals(RewardComponentKeys.RARITY) && rarityId != null
                ? key.type().cast(new RarityComponent(true, rarityId)) : null;
    }
}

// Stand-in for ExcellentCrates (see README): how rewards are shown before they are granted.
package su.nightexpress.excellentcrates.api.reward.preview;

import org.bukkit.inventory.ItemStack;

import su.nightexpress.excellentcrates.api.reward.Reward;

public final class RewardPreviewAPI {

    /** The reward's display name, which may hold colour tags. */
    public record DisplayInfo(String name) {
    }

    public DisplayInfo getDisplayInfo(Reward reward) {
        return new DisplayInfo(reward.getName());
    }

    public ItemStack createPreviewItem(Reward reward) {
        return reward.getItem();
    }
}

/*
 * Builds the engine's single-round show request from an ExcellentCrates animation context. The
 * granted reward becomes the target and every available reward a filler. Each is turned into a
 * RewardView with a legacy-formatted name, a preview item, an optional rarity and a chance taken
 * from weights against the whole pool. The anchor picks where the show plays, preferring the top
 * of a linked crate block.
 */
package io.github.ellavex.cratecinema.integration.excellentcrates;

import io.github.ellavex.cratecinema.engine.RarityView;
import io.github.ellavex.cratecinema.engine.RewardView;
import io.github.ellavex.cratecinema.engine.ShowRequest;
import io.github.ellavex.cratecinema.engine.ShowRound;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.jspecify.annotations.Nullable;

import su.nightexpress.excellentcrates.api.animation.AnimationContext;
import su.nightexpress.excellentcrates.api.crate.block.crate.BlockComponent;
import su.nightexpress.excellentcrates.api.crate.component.CrateComponentKeys;
import su.nightexpress.excellentcrates.api.crate.pipeline.reward.PipelineReward;
import su.nightexpress.excellentcrates.api.rarity.Rarity;
import su.nightexpress.excellentcrates.api.rarity.registry.RarityResolver;
import su.nightexpress.excellentcrates.api.rarity.reward.RarityComponent;
import su.nightexpress.excellentcrates.api.reward.Reward;
import su.nightexpress.excellentcrates.api.reward.component.RewardComponentKeys;
import su.nightexpress.excellentcrates.api.reward.preview.RewardPreviewAPI;
import su.nightexpress.nightcore.bridge.BukkitKeys;
import su.nightexpress.nightcore.util.geodata.pos.BlockPos;
import su.nightexpress.nightcore.util.text.night.NightMessage;

/**
 * Turns an {@link AnimationContext} into a {@link ShowRequest}.
 */
final class ShowRequests {

    private final RewardPreviewAPI preview;
    /**
     * When null, no reward gets a rarity view.
     */
    private final @Nullable RarityResolver rarities;

    ShowRequests(RewardPreviewAPI preview, @Nullable RarityResolver rarities) {
        this.preview = preview;
        this.rarities = rarities;
    }

    ShowRequest create(AnimationContext context) {
        ShowRound round = this.round(context.reward(), context.availableRewards());

        return new ShowRequest(
            context.player(),
            anchor(context),
            List.of(round)
        );
    }

    private ShowRound round(PipelineReward target, List<Reward> pool) {
        // One total for the whole pool, used for the target and every filler alike.
        double totalWeight = pool.stream().mapToDouble(Reward::getWeight).sum();
        RewardView targetView = this.view(target.getGranted(), totalWeight);

        List<RewardView> fillers = pool.stream()
            .map(reward -> this.view(reward, totalWeight))
            .toList();

        return new ShowRound(targetView, fillers);
    }

    private RewardView view(Reward reward, double poolWeight) {
        String name = NightMessage.asLegacy(this.preview.getDisplayInfo(reward).name());

        // Example: pool weights 10, 30 and 60 sum to 100, so a weight of 30 gives 0.3. A zero
        // total or a non-positive weight gives NaN instead of a division.
        double chance = poolWeight > 0D && reward.getWeight() > 0D
            ? reward.getWeight() / poolWeight
            : Double.NaN;

        return new RewardView(this.preview.createPreviewItem(reward), name, this.rarity(reward), chance);
    }

    private @Nullable RarityView rarity(Reward reward) {
        RarityComponent component = reward.getComponentOrNull(RewardComponentKeys.RARITY);
        // Any of no resolver, no rarity component or a disabled component yields no rarity.
        if (this.rarities == null || component == null || !component.isEnabled()) return null;

        Rarity rarity = this.rarities.resolveRarity(component.getRarityId());
        // A rarity id the resolver does not know also yields no rarity.
        if (rarity == null) return null;

        return new RarityView(rarity.idString(), NightMessage.asLegacy(rarity.getName()), rarity.getColor());
    }

    /**
     * Where the show plays from: above the block when it is one of the crate's linked blocks,
     * otherwise the animation's own location.
     */
    private static Location anchor(AnimationContext context) {
        Location location = context.location();
        Block block = location.getBlock();

        BlockComponent linked = context.crate().getComponentOrNull(CrateComponentKeys.BLOCK);
        if (linked != null) {
            // Positions are compared within the block's own world, using the linked positions
            // stored under that world's key.
            BlockPos position = BlockPos.from(block);

            boolean isCrateBlock = linked.getBlockPositions(BukkitKeys.getKey(block.getWorld())).stream()
                .anyMatch(linkedPosition -> BlockPos.from(linkedPosition).equals(position));

            if (isCrateBlock) {
                return above(block);
            }
        }

        // Returns a copy, so changes to the result don't reach the location the context returned.
        return location.clone();
    }

    private static Location above(Block block) {
        // Example: a full block of height 1.0 gives an offset of (0.5, 1.5, 0.5), centred and half
        // a block above its top; a slab of height 0.5 gives y plus 1.0.
        double height = block.getBoundingBox().getHeight();
        return block.getLocation().add(0.5D, height + 0.5D, 0.5D);
    }
}

// Stand-in for ExcellentCrates (see README): the keys of a reward's components.
package su.nightexpress.excellentcrates.api.reward.component;

import su.nightexpress.engine.entity.EntityComponentKey;
import su.nightexpress.excellentcrates.api.rarity.reward.RarityComponent;

public final class RewardComponentKeys {

    public static final EntityComponentKey<RarityComponent> RARITY = EntityComponentKey.of("rarity", RarityComponent.class);

    private RewardComponentKeys() {
    }
}

// Stand-in for ExcellentCrates (see README): the rarity service.
package su.nightexpress.excellentcrates.api.rarity;

import su.nightexpress.excellentcrates.api.rarity.registry.RarityResolver;

public record RarityService(RarityResolver getResolver) {
}

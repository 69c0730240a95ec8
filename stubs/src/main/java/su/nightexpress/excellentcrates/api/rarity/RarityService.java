// Stand-in for ExcellentCrates (see README): the rarity service.
package su.nightexpress.excellentcrates.api.rarity;

import su.nightexpress.excellentcrates.api.rarity.registry.RarityResolver;

public final class RarityService {

    private final RarityResolver resolver;

    public RarityService(RarityResolver resolver) {
        this.resolver = resolver;
    }

    public RarityResolver getResolver() {
        return resolver;
    }
}

// Stand-in for ExcellentCrates (see README): the known rarities by id.
package su.nightexpress.excellentcrates.api.rarity.registry;

import java.util.HashMap;
import java.util.Map;

import su.nightexpress.excellentcrates.api.rarity.Rarity;

public final class RarityResolver {

    private final Map<String, Rarity> rarities = new HashMap<>();

    public void register(Rarity rarity) {
        rarities.put(rarity.idString(), rarity);
    }

    /** The rarity with that id, or null. */
    public Rarity resolveRarity(String id) {
        return rarities.get(id);
    }
}

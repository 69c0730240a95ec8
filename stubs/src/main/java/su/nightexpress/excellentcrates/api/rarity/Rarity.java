// Stand-in for ExcellentCrates (see README): a reward rarity; its name may hold colour tags.
package su.nightexpress.excellentcrates.api.rarity;

import org.bukkit.Color;

public record Rarity(String idString, String getName, Color getColor) {
}

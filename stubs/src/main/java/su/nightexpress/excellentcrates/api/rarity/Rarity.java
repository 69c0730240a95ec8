// Stand-in for ExcellentCrates (see README): a reward rarity; its name may hold colour tags.
package su.nightexpress.excellentcrates.api.rarity;

import org.bukkit.Color;

public final class Rarity {

    private final String id;
    private final String name;
    private final Color color;

    public Rarity(String id, String name, Color color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public String idString() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }
}

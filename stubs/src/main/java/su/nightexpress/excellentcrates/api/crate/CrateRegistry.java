// Stand-in for ExcellentCrates (see README): the crates by id.
package su.nightexpress.excellentcrates.api.crate;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CrateRegistry {

    private final Map<String, Crate> crates = new LinkedHashMap<>();

    /** Adds the crate, replacing one with the same id. */
    public void add(Crate crate) {
        crates.put(crate.idString(), crate);
    }

    public Collection<Crate> crates() {
        return List.copyOf(crates.values());
    }
}

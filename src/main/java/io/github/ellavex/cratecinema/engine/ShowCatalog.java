package io.github.ellavex.cratecinema.engine;

import java.util.List;
import java.util.Optional;

/**
 * The shows an adapter offers to its plugin's commands.
 */
public interface ShowCatalog {

    /** The selectable names. */
    List<String> names();

    /** The show registered under the name, or empty when unknown. */
    Optional<Show> get(String name);
}

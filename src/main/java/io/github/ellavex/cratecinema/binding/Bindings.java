package io.github.ellavex.cratecinema.binding;

import io.github.ellavex.cratecinema.engine.Show;
import io.github.ellavex.cratecinema.engine.ShowCatalog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The crate ↔ show table from {@code bindings.yml}: which crate triggers which show. The key is the
 * crate ID; the value is a show ID from {@link ShowCatalog}, e.g. {@code common: cards}.
 *
 * <p>A crate without an entry (or with an unknown show) gets <em>no</em> show and keeps its normal
 * opening. The file is read at startup and on {@code /cratecinema reload}.
 */
public final class Bindings {

  /**
   * Holds only crates whose show resolved, so showFor never returns an unknown show.
   */
  private final Map<String, Show> showsByCrate;

  private Bindings(Map<String, Show> showsByCrate) {
    // Immutable: entries that reference unknown shows are already filtered out in load().
    this.showsByCrate = Map.copyOf(showsByCrate);
  }

  /**
   * Reads {@code bindings.yml} and resolves the crates to their {@link Show}s. Unknown shows are
   * logged as warnings (a typo silently moves a crate back to the normal opening, so it needs to
   * be visible).
   */
  public static Bindings load(File file, ShowCatalog catalog, Logger logger) {
    // A missing or empty bindings section gives an empty table, so every crate keeps its normal
    // opening.
    YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
    ConfigurationSection section = config.getConfigurationSection("bindings");
    Map<String, Show> showsByCrate = new HashMap<>();
    if (section != null) {
      for (String crateId : section.getKeys(false)) {
        // A missing value is reported like an unknown show instead of failing the whole file.
        String showId = section.getString(crateId);
        var show = showId == null ? Optional.<Show>empty() : catalog.get(showId);
        if (show.isEmpty()) {
          logger.warning("bindings.yml: crate '" + crateId + "' is bound to unknown show '"
              + showId + "'; it keeps its normal opening. Known shows: " + catalog.names());
          continue;
        }
        showsByCrate.put(crateId, show.get());
      }
    }
    // The count covers only bindings that resolved; skipped ones were logged above.
    logger.info("Loaded " + showsByCrate.size() + " crate binding(s).");
    return new Bindings(showsByCrate);
  }

  /** The crate IDs that have a show. */
  public Set<String> crateIds() {
    // The key set of an immutable map, so callers cannot change it.
    return showsByCrate.keySet();
  }

  /** The show bound to a crate, or empty if the crate has no show. */
  public Optional<Show> showFor(String crateId) {
    return Optional.ofNullable(showsByCrate.get(crateId));
  }
}

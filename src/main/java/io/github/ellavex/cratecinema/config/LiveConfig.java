package io.github.ellavex.cratecinema.config;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.jspecify.annotations.Nullable;

/**
 * The bridge from {@code config.yml} to the engine. Every value is read into an immutable
 * {@link PluginSettings}. {@link #load()} swaps the snapshot in place only once the whole file
 * read cleanly, so a typo surfaces as an error rather than a half-applied configuration — and a
 * failed <em>re</em>load keeps the previous snapshot in effect instead of leaving the plugin
 * running with no settings.
 */
public final class LiveConfig {

    private final JavaPlugin plugin;
    private final Logger logger;
    /**
     * Null until the first successful load; a failed load never clears it.
     */
    private @Nullable PluginSettings current;

    public LiveConfig(final JavaPlugin plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
    }

    /** The snapshot callers should read; only valid after a successful {@link #load()}. */
    public PluginSettings settings() {
        // Read into a local so the null check and the return see the same snapshot.
        PluginSettings settings = current;
        if (settings == null) {
            throw new IllegalStateException("Configuration is not loaded");
        }
        return settings;
    }

    /** Re-reads {@code config.yml}; true when the new snapshot is now in effect. */
    public boolean load() {
        try {
            // Writes the bundled file only when none exists; reloadConfig then re-reads from disk
            // so edits are picked up.
            this.plugin.saveDefaultConfig();
            // reloadConfig reads a file that does not parse as empty, so it is parsed here first
            // to make that a failure.
            new YamlConfiguration().load(new File(this.plugin.getDataFolder(), "config.yml"));
            this.plugin.reloadConfig();
            // Assigned only after read() returns, so any exception leaves the previous snapshot in
            // place.
            this.current = PluginSettings.read(new SettingsFile("config.yml",
                    this.plugin.getConfig(), this.plugin.getConfig().getDefaults(), logger));
            return true;
        } catch (final RuntimeException | IOException | InvalidConfigurationException exception) {
            // A half-edited reload must not strand a working server: keep the last good snapshot.
            logger.log(Level.SEVERE,
                    "Could not load the configuration" + (current == null
                    ? "." : "; keeping the previous one."), exception);
            return false;
        }
    }
}

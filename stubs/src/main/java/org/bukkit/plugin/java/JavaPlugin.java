// Stand-in for the Paper server API (see README): the base class of a plugin's main class. The server
// hands it its description, its jar's files and a data folder named after it.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private static final String CONFIG = "config.yml";

    private Server server;
    private String name;
    private Path files;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;
    private YamlConfiguration config;
    private final LifecycleEventManager lifecycle = new LifecycleEventManager();

    /** Called once by the stand-in server right after it creates the plugin. */
    public final void init(Server server, String name, Path files, Logger logger) {
        this.server = server;
        this.name = name;
        this.files = files;
        this.dataFolder = server.getPluginsFolder().resolve(name).toFile();
        this.logger = logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** Called by the stand-in server; the flag changes before onEnable or onDisable runs. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public final LifecycleEventManager getLifecycleManager() {
        return lifecycle;
    }

    @Override
    public final InputStream getResource(String path) {
        Path file = files.resolve(path);
        try {
            return Files.isRegularFile(file) ? Files.newInputStream(file) : null;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Writes the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        Path target = dataFolder.toPath().resolve(CONFIG);
        if (Files.exists(target)) {
            return;
        }
        try (InputStream in = getResource(CONFIG)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + CONFIG + "' cannot be found");
            }
            Files.createDirectories(target.getParent());
            Files.copy(in, target);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Reads config.yml from the data folder over the jar's config.yml as its defaults layer. A file
     * that does not parse is logged and read as empty, as the server does.
     */
    public void reloadConfig() {
        YamlConfiguration loaded = YamlConfiguration.loadConfiguration(new File(dataFolder, CONFIG));
        try (InputStream in = getResource(CONFIG)) {
            if (in != null) {
                YamlConfiguration defaults = new YamlConfiguration();
                defaults.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                loaded.setDefaults(defaults);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (InvalidConfigurationException exception) {
            throw new IllegalArgumentException("Cannot load the jar's " + CONFIG + " of " + name, exception);
        }
        this.config = loaded;
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
}

package io.github.ellavex.cratecinema.integration.excellentcrates;

import io.github.ellavex.cratecinema.config.SettingsFile;
import io.github.ellavex.cratecinema.engine.Show;
import io.github.ellavex.cratecinema.shows.ShowType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import su.nightexpress.engine.id.Identifier;
import su.nightexpress.excellentcrates.api.animation.AnimationProvider;
import su.nightexpress.nightcore.bridge.key.AdaptedKey;
import su.nightexpress.nightcore.config.FileConfig;

/**
 * One bundled show exposed as an ExcellentCrates animation type, with its
 * profiles read from the host's animation files.
 */
final class CinemaAnimationProvider implements AnimationProvider<CinemaAnimationProfile> {

    /**
     * AnimationRegistration.profiles strips this prefix to recover the show id, so both must
     * agree.
     */
    static final String ID_PREFIX = "cratecinema_";

    private static final String NAME_PATH = "name";

    private final ShowType type;
    private final Identifier id;
    private final Plugin plugin;
    private final ShowRuntime runtime;

    /**
     * The bundled defaults, written into a fresh profile file and used as the
     * reference for this show's settings.
     */
    private final String defaultsText;
    /**
     * Parsed once here, so a broken bundled file fails at registration instead of on every profile
     * read.
     */
    private final YamlConfiguration defaults;

    CinemaAnimationProvider(final ShowType type, final Plugin plugin, final ShowRuntime runtime) {
        this.type = type;
        this.id = new Identifier(ID_PREFIX + type.id());
        this.plugin = plugin;
        this.runtime = runtime;
        this.defaultsText = readResource(plugin, type.defaultsResource());
        this.defaults = new YamlConfiguration();
        try {
            this.defaults.loadFromString(this.defaultsText);
        } catch (final InvalidConfigurationException exception) {
            throw new IllegalStateException("Invalid " + type.defaultsResource() + " in the plugin jar", exception);
        }
    }

    @Override
    public Identifier getId() {
        return this.id;
    }

    String showId() {
        return this.type.id();
    }

    @Override
    public CinemaAnimationProfile readProfile(final AdaptedKey key, final FileConfig file) {
        // Used only to label log messages and settings errors.
        final var fileName = "animation " + key.asString();
        Show show;
        try {
            show = this.type.create(new SettingsFile(fileName, file, this.defaults, this.runtime.logger()));
        } catch (final RuntimeException exception) {
            // A bad edit in one animation must not take the others down;
            // settle for the defaults and say exactly where to look.
            this.runtime.logger().log(
                Level.SEVERE, "Could not read " + fileName + "; using the default settings.", exception
            );
            // Defaults serve as both the file and the reference. If this create also throws, the
            // exception propagates.
            show = this.type.create(new SettingsFile(fileName, this.defaults, this.defaults, this.runtime.logger()));
        }
        // Name order: the profile file's name, then the bundled name, then the show id.
        final var name = file.getString(NAME_PATH, this.defaults.getString(NAME_PATH, this.type.id()));
        return new CinemaAnimationProfile(key, name, show, this.runtime);
    }

    @Override
    public void writeDefaultProfile(final AdaptedKey key, final FileConfig file) {
        // Copy a CrateCinema 1.x file over if one exists; otherwise start
        // from the defaults.
        final Path legacy = this.plugin.getDataFolder().toPath().resolve(this.type.defaultsResource());
        try {
            if (Files.isRegularFile(legacy)) {
                file.loadFromString(Files.readString(legacy, StandardCharsets.UTF_8));
                // The name is added only when the copied file lacks one; its other keys stay as
                // copied.
                if (!file.contains(NAME_PATH)) {
                    file.set(NAME_PATH, this.defaults.getString(NAME_PATH));
                }
                this.runtime.logger().info("Copied " + this.type.defaultsResource()
                    + " from CrateCinema 1.x into the ExcellentCrates animation " + key.asString()
                    + ". The old file is no longer read; edit the animation's file instead.");
                // A successful copy skips the bundled defaults.
                return;
            }
        } catch (final IOException | InvalidConfigurationException exception) {
            // Falling back to the defaults beats failing over one unreadable
            // leftover file.
            this.runtime.logger().log(
                Level.WARNING, "Could not copy " + legacy + "; starting " + key.asString() + " from the defaults.",
                exception
            );
        }
        try {
            file.loadFromString(this.defaultsText);
        } catch (final InvalidConfigurationException exception) {
            // Verified at construction time; unreachable barring corruption
            // of the plugin jar.
            throw new IllegalStateException("Invalid " + this.type.defaultsResource() + " in the plugin jar", exception);
        }
    }

    /**
     * Reads a bundled config template; a missing resource and a failed read
     * both surface as an {@link IllegalStateException}.
     */
    private static String readResource(final Plugin plugin, final String path) {
        // try-with-resources skips close on a null resource, so the null check inside is reached
        // safely.
        try (var stream = plugin.getResource(path)) {
            if (stream == null) {
                throw new IllegalStateException("Missing " + path + " in the plugin jar");
            }
            // Decoded as UTF-8, the same charset used for the copied 1.x file.
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (final IOException exception) {
            throw new IllegalStateException("Could not read " + path + " from the plugin jar", exception);
        }
    }
}

/*
 * Waits for ExcellentCrates to announce its modules, then builds one ShowRuntime and registers one
 * animation provider per bundled show type. It keeps the host's registry, clears it when
 * ExcellentCrates disables, and serves the catalog from it. The catalog methods rebuild a sorted
 * name-to-profile map from that registry on every call, so they return nothing before registration
 * and after the host goes away.
 */
package io.github.ellavex.cratecinema.integration.excellentcrates;

import io.github.ellavex.cratecinema.engine.SessionManager;
import io.github.ellavex.cratecinema.engine.Show;
import io.github.ellavex.cratecinema.engine.ShowCatalog;
import io.github.ellavex.cratecinema.platform.BedrockPlayers;
import io.github.ellavex.cratecinema.shows.ShowType;
import io.github.ellavex.cratecinema.shows.SimpleShow;

import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.Plugin;
import org.jspecify.annotations.Nullable;

import su.nightexpress.excellentcrates.api.CoreServices;
import su.nightexpress.excellentcrates.api.animation.AnimationRegistry;
import su.nightexpress.excellentcrates.api.engine.event.ExcellentCratesModulesRegisteredEvent;

/**
 * Exposes every bundled show as an ExcellentCrates animation type.
 */
public final class AnimationRegistration implements Listener, ShowCatalog {

    /** The host plugin's name. */
    private static final String PLUGIN_NAME = "ExcellentCrates";

    /** The profile file listed under the bare show id. */
    private static final String DEFAULT_PROFILE = "default";

    private final Plugin plugin;
    private final Logger logger;
    private final SessionManager sessions;
    private final BedrockPlayers bedrock;

    /**
     * Set only after the animation service is found, and cleared when ExcellentCrates disables;
     * while null the catalog is empty.
     */
    private @Nullable AnimationRegistry registry;

    public AnimationRegistration(final Plugin plugin, final SessionManager sessions, final BedrockPlayers bedrock) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.sessions = sessions;
        this.bedrock = bedrock;
    }

    /**
     * Only events fired after this call reach the handlers below, including the modules-registered
     * event that triggers provider registration.
     */
    public void start() {
        this.plugin.getServer().getPluginManager().registerEvents(this, this.plugin);
    }

    @EventHandler
    public void onModulesRegistered(final ExcellentCratesModulesRegisteredEvent event) {
        final var animations = event.getServices().get(CoreServices.ANIMATION);
        // Without the animation service nothing is registered and the registry stays null, so
        // names() stays empty.
        if (animations == null) {
            this.logger.severe("ExcellentCrates has no animation service; shows are not available.");
            return;
        }
        final var rarityApi = event.getServices().get(CoreServices.RARITY);
        // The rarity service is optional; when it is absent, every request factory receives a null
        // resolver.
        final var rarities = rarityApi == null ? null : rarityApi.getResolver();

        // One runtime is shared by every provider, so all shows use the same session manager,
        // fallback show and interrupted-openings tracker.
        final var runtime = new ShowRuntime(
            this.sessions,
            this.bedrock,
            new SimpleShow(),
            preview -> new ShowRequests(preview, rarities),
            new InterruptedOpenings(),
            this.logger
        );

        for (final var type : ShowType.ALL) {
            animations.getRegistry().registerProvider(new CinemaAnimationProvider(type, this.plugin, runtime));
        }
        // Stored after the loop, so the catalog sees the registry only once every provider has
        // been registered.
        this.registry = animations.getRegistry();
        this.logger.info("Registered " + ShowType.ALL.size() + " shows as ExcellentCrates animation types.");
    }

    /**
     * Forgets the registry when ExcellentCrates is disabled.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPluginDisable(final PluginDisableEvent event) {
        // Matched by plugin name; disabling any other plugin leaves the registry untouched.
        if (event.getPlugin().getName().equals(PLUGIN_NAME)) {
            this.registry = null;
        }
    }

    // Our profiles by name: the bare show id for the default file, otherwise
    // the show id and the file name joined by a colon.
    private TreeMap<String, CinemaAnimationProfile> profiles() {
        final var byName = new TreeMap<String, CinemaAnimationProfile>();
        final var current = this.registry;
        if (current == null) {
            return byName;
        }
        for (final var profile : current.getProfiles()) {
            // Profiles from other providers in the same registry are skipped.
            if (!(profile instanceof final CinemaAnimationProfile ours)) {
                continue;
            }
            // Stripping the prefix from the key's namespace leaves the show id. For example,
            // namespace cratecinema_spin with file default gives spin, and with file gold gives
            // spin:gold. When two profiles yield the same name, only the later one is kept.
            final var showId = ours.getKey().namespace().substring(CinemaAnimationProvider.ID_PREFIX.length());
            final var file = ours.getKey().value();
            byName.put(file.equals(DEFAULT_PROFILE) ? showId : showId + ':' + file, ours);
        }
        return byName;
    }

    /**
     * The registered profile names, sorted.
     */
    @Override
    public List<String> names() {
        // An immutable copy in the TreeMap's ascending key order.
        return List.copyOf(this.profiles().keySet());
    }

    /**
     * The show behind a registered name.
     */
    @Override
    public Optional<Show> get(final String name) {
        // Unknown names, and any name before registration or after the host disables, give an
        // empty Optional.
        return Optional.ofNullable(this.profiles().get(name)).map(CinemaAnimationProfile::show);
    }
}

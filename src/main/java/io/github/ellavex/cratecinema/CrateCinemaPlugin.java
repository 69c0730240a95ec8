/*
 * Starts the plugin: it loads the configuration, builds diagnostics and the session manager,
 * registers the session listener, starts the ExcellentCrates animation registration and
 * integration, and registers the command. Diagnostics and the session manager get suppliers rather
 * than values, so each call reads the current config snapshot and a reload takes effect without
 * rebuilding them. A failed config load or a LinkageError from ExcellentCrates disables the plugin
 * and returns before any later step runs. Shutdown stops the integration, shuts down sessions and
 * clears the fields.
 */
package io.github.ellavex.cratecinema;

import io.github.ellavex.cratecinema.command.CinemaCommand;
import io.github.ellavex.cratecinema.config.LiveConfig;
import io.github.ellavex.cratecinema.engine.Diagnostics;
import io.github.ellavex.cratecinema.engine.SessionListener;
import io.github.ellavex.cratecinema.engine.SessionManager;
import io.github.ellavex.cratecinema.integration.excellentcrates.AnimationRegistration;
import io.github.ellavex.cratecinema.integration.excellentcrates.ExcellentCratesIntegration;
import io.github.ellavex.cratecinema.integration.floodgate.FloodgateBedrockPlayers;
import io.github.ellavex.cratecinema.platform.BedrockPlayers;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;
import org.jspecify.annotations.Nullable;

/**
 * Wiring only: build the pieces with their collaborators, register listeners and the command,
 * and tear everything down on disable. No domain logic lives here.
 */
public final class CrateCinemaPlugin extends JavaPlugin {

    /** The Floodgate plugin's name. */
    private static final String FLOODGATE = "floodgate";

    /**
     * Each field is set only once its step succeeds and cleared on disable, so a null field means
     * that step never finished or has been torn down.
     */
    private @Nullable LiveConfig config;
    private @Nullable SessionManager sessions;
    private @Nullable ExcellentCratesIntegration integration;

    @Override
    public void onEnable() {
        LiveConfig liveConfig = new LiveConfig(this);
        if (!liveConfig.load()) {
            // The error is already logged; running half-configured helps no one.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        this.config = liveConfig;

        Diagnostics diagnostics = new Diagnostics(getLogger(),
                () -> liveConfig.settings().debug());
        SessionManager sessionManager =
                new SessionManager(this, diagnostics, () -> liveConfig.settings().engine());
        this.sessions = sessionManager;

        getServer().getPluginManager().registerEvents(new SessionListener(sessionManager), this);

        // Loading the ExcellentCrates classes fails with a LinkageError when a suitable
        // ExcellentCrates is missing; the plugin then disables itself.
        BedrockPlayers bedrock = bedrockPlayers();
        // Declared outside the try so the command can use it; the catch returns, so it is always
        // assigned past that block.
        final AnimationRegistration animations;
        try {
            animations = new AnimationRegistration(this, sessionManager, bedrock);
            animations.start();
            ExcellentCratesIntegration excellentCrates =
                    new ExcellentCratesIntegration(this, sessionManager, liveConfig);
            excellentCrates.start();
            // Stored only after start succeeds, so onDisable never stops an integration that did
            // not start.
            this.integration = excellentCrates;
        } catch (final LinkageError error) {
            getLogger().log(Level.SEVERE,
                    "Cannot load ExcellentCrates classes. Is ExcellentCrates 7.2 or newer installed?", error);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        CinemaCommand command = new CinemaCommand(animations, sessionManager, this::reload);
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event ->
                event.registrar().register(CinemaCommand.LABEL, CinemaCommand.DESCRIPTION, command));
    }

    @Override
    public void onDisable() {
        // onDisable also runs when onEnable disables the plugin early; after a LinkageError,
        // sessions is set but integration is still null.
        if (integration != null) {
            integration.stop();
            integration = null;
        }
        if (sessions != null) {
            sessions.shutdown();
            sessions = null;
        }
        config = null;
    }

    /** Re-reads the config; false (with running shows untouched) when it did not parse. */
    private boolean reload() {
        LiveConfig liveConfig = this.config;
        // After disable, config is null, so a reload then reports failure instead of throwing.
        if (liveConfig == null || !liveConfig.load()) {
            return false;
        }
        if (integration != null) {
            // Crates are checked again against the newly loaded settings.
            integration.checkCrates();
        }
        return true;
    }

    private BedrockPlayers bedrockPlayers() {
        if (!getServer().getPluginManager().isPluginEnabled(FLOODGATE)) {
            return BedrockPlayers.NONE;
        }
        try {
            // Only loaded once Floodgate is known to be enabled.
            BedrockPlayers floodgate = new FloodgateBedrockPlayers();
            getLogger().info("Floodgate found; Bedrock players get the text-only simple show.");
            return floodgate;
        } catch (LinkageError | RuntimeException error) {
            getLogger().log(Level.WARNING,
                    "Floodgate is installed but its API could not be used;"
                            + " treating everyone as a Java player.", error);
            return BedrockPlayers.NONE;
        }
    }
}

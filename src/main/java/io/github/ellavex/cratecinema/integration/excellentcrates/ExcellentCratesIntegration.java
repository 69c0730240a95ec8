/*
 * Connects this plugin to the ExcellentCrates API service and keeps that link current as the
 * service comes and goes. start registers this listener and attaches at once if the API is already
 * loaded; a later service registration attaches, while unregistering the attached provider or
 * disabling the ExcellentCrates plugin detaches and shuts down the session manager. Each attach
 * replaces the previous binding: the old Registration is deactivated, and a new one goes to a
 * guard stage in the PRE_ROLL pipeline. Crates are then checked for overlapping particle effects
 * and the legacy bindings file is reported. The Registration is the switch that stages built on it
 * consult, so a stage left in an old pipeline stops refusing openings.
 */
package io.github.ellavex.cratecinema.integration.excellentcrates;

import io.github.ellavex.cratecinema.config.LiveConfig;
import io.github.ellavex.cratecinema.engine.SessionManager;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.ServiceRegisterEvent;
import org.bukkit.event.server.ServiceUnregisterEvent;
import org.bukkit.plugin.Plugin;
import org.jspecify.annotations.Nullable;

import su.nightexpress.excellentcrates.api.ExcellentCratesAPI;
import su.nightexpress.excellentcrates.api.animation.component.AnimationComponent;
import su.nightexpress.excellentcrates.api.crate.Crate;
import su.nightexpress.excellentcrates.api.crate.component.CrateComponentKeys;
import su.nightexpress.excellentcrates.api.crate.pipeline.PipelinePhase;
import su.nightexpress.excellentcrates.api.effect.crate.EffectComponent;

public final class ExcellentCratesIntegration implements Listener {

    /**
     * Compared with the name of each disabled plugin in onPluginDisable.
     */
    private static final String PLUGIN_NAME = "ExcellentCrates";

    // Old binding file, only read to tell the admin how to migrate it.
    private static final String LEGACY_BINDINGS = "bindings.yml";

    private final Plugin plugin;
    private final Logger logger;
    private final SessionManager sessions;
    private final LiveConfig config;

    /**
     * Set together with registration in attach and cleared together in detach; null means not
     * attached.
     */
    private @Nullable ExcellentCratesAPI attachedApi;
    private @Nullable Registration registration;

    public ExcellentCratesIntegration(Plugin plugin, SessionManager sessions, LiveConfig config) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.sessions = sessions;
        this.config = config;
    }

    /**
     * Re-attaching the same API instance is a no-op, so a registration event that repeats the one
     * loaded here changes nothing.
     */
    public void start() {
        // Listen for the API service coming and going, then attach to it if it is already there.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        ExcellentCratesAPI api = plugin.getServer().getServicesManager().load(ExcellentCratesAPI.class);
        if (api != null) {
            attach(api);
        }
    }

    public void stop() {
        detach();
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onServiceRegister(ServiceRegisterEvent event) {
        // Matches only when the service class is exactly ExcellentCratesAPI and the provider
        // really implements it, which also binds it as api.
        if (event.getProvider().getService() == ExcellentCratesAPI.class
            && event.getProvider().getProvider() instanceof ExcellentCratesAPI api) {

            attach(api);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onServiceUnregister(ServiceUnregisterEvent event) {
        // Only the provider currently attached triggers teardown; unregistering any other provider
        // is ignored.
        if (event.getProvider().getService() == ExcellentCratesAPI.class
            && event.getProvider().getProvider() == this.attachedApi) {

            this.detachAndEndShows();
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPluginDisable(PluginDisableEvent event) {
        // If the unregister event already detached, detachAndEndShows returns early, so shows are
        // ended and logged only once.
        if (event.getPlugin().getName().equals(PLUGIN_NAME)) {
            this.detachAndEndShows();
        }
    }

    private void attach(ExcellentCratesAPI api) {
        // Skipping the same instance avoids deactivating a working guard and repeating the crate
        // and legacy reports.
        if (api == this.attachedApi) return;

        // Deactivating the old registration first makes a stage still sitting in the previous
        // API's pipeline let openings through.
        this.detach();

        Registration newRegistration = new Registration();

        try {
            api.getCratesAPI().pipeline().registerStage(
                PipelinePhase.PRE_ROLL,
                SessionGuardStage.ORDER,
                new SessionGuardStage(newRegistration, this.sessions, this.config)
            );
        }
        catch (IllegalStateException exception) {
            // The API refused the stage. The integration still attaches, but the guard stays inactive.
            newRegistration.deactivate();
            this.logger.severe("ExcellentCrates refused the registration (" + exception.getMessage()
                + "). Opening a crate while a preview is running will not be refused.");
        }

        // Assigned even when registration was refused, so the crate check, legacy report and
        // teardown still work with an inactive guard.
        this.attachedApi = api;
        this.registration = newRegistration;

        this.checkCrates();
        this.reportLegacyBindings();
    }

    /**
     * Does nothing while detached. A crate warns only when its animation is enabled with a profile
     * namespace starting with the plugin's prefix and its effect component is also enabled; each
     * such crate gets one warning.
     */
    public void checkCrates() {
        ExcellentCratesAPI api = this.attachedApi;
        if (api == null) return;

        for (Crate crate : api.getCratesAPI().registry().crates()) {
            AnimationComponent animation = crate.getComponentOrNull(CrateComponentKeys.ANIMATION);
            if (animation == null || !animation.isEnabled()) continue;
            if (!animation.getProfileKey().namespace().startsWith(CinemaAnimationProvider.ID_PREFIX)) continue;

            EffectComponent effect = crate.getComponentOrNull(CrateComponentKeys.EFFECT);
            if (effect == null || !effect.isEnabled()) continue;

            this.logger.warning("Crate '" + crate.idString() + "' has the ExcellentCrates particle effect '"
                + effect.getProfileKey().asString() + "' on. It is shown to everyone around the crate and "
                + "overlaps the show; consider turning it off for this crate.");
        }
    }

    /**
     * Tells the admin how to move entries of the old binding file to crate animation settings.
     */
    private void reportLegacyBindings() {
        // Runs on every attach, so the warning repeats until the file is deleted or its bindings
        // section is emptied.
        File file = new File(this.plugin.getDataFolder(), LEGACY_BINDINGS);
        if (!file.isFile()) return;

        ConfigurationSection bindings = YamlConfiguration.loadConfiguration(file).getConfigurationSection("bindings");
        // A missing or empty bindings section stays silent.
        if (bindings == null || bindings.getKeys(false).isEmpty()) return;

        this.logger.warning("bindings.yml is no longer used. A crate now plays a show when its ExcellentCrates "
            + "animation is set to it (crate editor, or 'animation' in the crate's file). For your old bindings:");

        for (String crateId : bindings.getKeys(false)) {
            // For an entry whose value is intro, this prints the profile as ID_PREFIX followed by
            // intro:default.
            this.logger.warning("  crate '" + crateId + "': animation enabled, profile "
                + CinemaAnimationProvider.ID_PREFIX + bindings.getString(crateId) + ":default");
        }

        this.logger.warning("Delete bindings.yml once that is done to stop this message.");
    }

    /**
     * Fields are cleared before deactivating. Unlike detachAndEndShows, this leaves the session
     * manager alone, which is all stop does.
     */
    private void detach() {
        Registration current = this.registration;
        this.registration = null;
        this.attachedApi = null;

        if (current != null) current.deactivate();
    }

    private void detachAndEndShows() {
        // Without this check, a plugin disable after an unregister would shut down sessions and
        // log a second time.
        if (this.attachedApi == null) return;

        this.detach();
        this.sessions.shutdown();
        this.logger.info("ExcellentCrates went away; ended running shows.");
    }
}

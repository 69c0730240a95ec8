// Stand-in for ExcellentCrates (see README): the plugin, which offers its API as a service, reports its
// modules once the server has loaded, and ticks the running crate animations.
package su.nightexpress.excellentcrates;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;

import su.nightexpress.excellentcrates.api.CoreServices;
import su.nightexpress.excellentcrates.api.ExcellentCratesAPI;
import su.nightexpress.excellentcrates.api.animation.AnimationRegistry;
import su.nightexpress.excellentcrates.api.animation.AnimationService;
import su.nightexpress.excellentcrates.api.crate.CrateRegistry;
import su.nightexpress.excellentcrates.api.crate.CratesAPI;
import su.nightexpress.excellentcrates.api.crate.pipeline.CratePipeline;
import su.nightexpress.excellentcrates.api.engine.event.ExcellentCratesModulesRegisteredEvent;
import su.nightexpress.excellentcrates.api.rarity.RarityService;
import su.nightexpress.excellentcrates.api.rarity.registry.RarityResolver;
import su.nightexpress.excellentcrates.api.reward.preview.RewardPreviewAPI;

public final class CratesPlugin extends JavaPlugin implements Listener {

    private CoreServices services;
    private CratePipeline pipeline;

    @Override
    public void onEnable() {
        AnimationRegistry animations = new AnimationRegistry(getDataFolder(), getLogger());
        services = new CoreServices(new AnimationService(animations), new RarityService(new RarityResolver()));
        pipeline = new CratePipeline(animations, new RewardPreviewAPI());
        ExcellentCratesAPI api = new ExcellentCratesAPI(new CratesAPI(pipeline, new CrateRegistry()), services);
        getServer().getServicesManager().register(ExcellentCratesAPI.class, api, this);
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getScheduler().runTaskTimer(this, pipeline::tick, 1, 1);
    }

    @Override
    public void onDisable() {
        if (pipeline != null) {
            pipeline.stopAll();
        }
    }

    @EventHandler
    public void onServerLoad(ServerLoadEvent event) {
        getServer().getPluginManager().callEvent(new ExcellentCratesModulesRegisteredEvent(services));
    }
}

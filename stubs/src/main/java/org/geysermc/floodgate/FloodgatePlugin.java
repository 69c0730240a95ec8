// Stand-in for the Floodgate API (see README): the plugin, which makes the API available while enabled.
package org.geysermc.floodgate;

import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.floodgate.api.FloodgateApi;

public final class FloodgatePlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        FloodgateApi.setInstance(new FloodgateApi());
    }

    @Override
    public void onDisable() {
        FloodgateApi.setInstance(null);
    }
}

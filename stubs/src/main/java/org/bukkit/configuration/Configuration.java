// Stand-in for the Paper server API (see README): a root section with an optional defaults layer.
package org.bukkit.configuration;

public class Configuration extends ConfigurationSection {

    private Configuration defaults;

    public Configuration getDefaults() {
        return defaults;
    }

    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    protected Configuration defaultsLayer() {
        return defaults;
    }
}

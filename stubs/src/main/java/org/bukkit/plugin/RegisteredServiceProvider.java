// Stand-in for the Paper server API (see README): one registered service provider.
package org.bukkit.plugin;

public record RegisteredServiceProvider<T>(Class<T> getService, T getProvider, Plugin getPlugin) {
}

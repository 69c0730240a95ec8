// Stand-in for the Paper server API (see README): services that plugins offer each other; registering
// and unregistering fire their events.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.server.ServiceRegisterEvent;
import org.bukkit.event.server.ServiceUnregisterEvent;

public final class ServicesManager {

    private final PluginManager events;
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    public ServicesManager(PluginManager events) {
        this.events = events;
    }

    /**
     * Unlike Bukkit, whose register also takes a ServicePriority, this stub has no priority, so
     * load returns the earliest registered provider rather than the highest-priority one.
     */
    public <T> void register(Class<T> service, T provider, Plugin plugin) {
        RegisteredServiceProvider<T> registered = new RegisteredServiceProvider<>(service, provider, plugin);
        providers.add(registered);
        events.callEvent(new ServiceRegisterEvent(registered));
    }

    public void unregister(Object provider) {
        for (RegisteredServiceProvider<?> registered : List.copyOf(providers)) {
            if (registered.getProvider() == provider && providers.remove(registered)) {
                events.callEvent(new ServiceUnregisterEvent(registered));
            }
        }
    }

    public void unregisterAll(Plugin plugin) {
        for (RegisteredServiceProvider<?> registered : List.copyOf(providers)) {
            if (registered.getPlugin() == plugin) {
                unregister(registered.getProvider());
            }
        }
    }

    /** The first provider of the service, or null when none is registered. */
    public <T> T load(Class<T> service) {
        return providers.stream().filter(registered -> registered.getService() == service)
                .map(registered -> service.cast(registered.getProvider())).findFirst().orElse(null);
    }
}

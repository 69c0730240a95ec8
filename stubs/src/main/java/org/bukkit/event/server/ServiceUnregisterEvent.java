// Stand-in for the Paper server API (see README): a service provider was unregistered.
package org.bukkit.event.server;

import org.bukkit.event.Event;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class ServiceUnregisterEvent extends Event {

    private final RegisteredServiceProvider<?> provider;

    public ServiceUnregisterEvent(RegisteredServiceProvider<?> provider) {
        this.provider = provider;
    }

    public RegisteredServiceProvider<?> getProvider() {
        return provider;
    }
}

// Stand-in for the Paper server API (see README): a service provider was registered.
package org.bukkit.event.server;

import org.bukkit.event.Event;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class ServiceRegisterEvent extends Event {

    private final RegisteredServiceProvider<?> provider;

    public ServiceRegisterEvent(RegisteredServiceProvider<?> provider) {
        this.provider = provider;
    }

    public RegisteredServiceProvider<?> getProvider() {
        return provider;
    }
}

// Stand-in for ExcellentCrates (see README): fired once the server has loaded, with the services.
package su.nightexpress.excellentcrates.api.engine.event;

import org.bukkit.event.Event;

import su.nightexpress.excellentcrates.api.CoreServices;

public final class ExcellentCratesModulesRegisteredEvent extends Event {

    private final CoreServices services;

    public ExcellentCratesModulesRegisteredEvent(CoreServices services) {
        this.services = services;
    }

    public CoreServices getServices() {
        return services;
    }
}

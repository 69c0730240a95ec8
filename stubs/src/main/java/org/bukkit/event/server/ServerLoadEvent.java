// Stand-in for the Paper server API (see README): every plugin has been enabled.
package org.bukkit.event.server;

import org.bukkit.event.Event;

public final class ServerLoadEvent extends Event {
}

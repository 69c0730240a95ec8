// Stand-in for the Paper server API (see README): a plugin as other code sees it.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {

    String getName();

    Logger getLogger();

    Server getServer();

    File getDataFolder();

    /** A file of the plugin's jar, or null when it has none. */
    InputStream getResource(String path);

    boolean isEnabled();
}

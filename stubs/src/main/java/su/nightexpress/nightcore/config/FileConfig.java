// Stand-in for ExcellentCrates (see README): a YAML configuration bound to its file.
package su.nightexpress.nightcore.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileConfig extends YamlConfiguration {

    private final File file;

    /** Reads the file when it exists; one that is no valid YAML is logged and read as empty. */
    public FileConfig(File file) {
        this.file = file;
        if (file.isFile()) {
            try {
                load(file);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } catch (InvalidConfigurationException exception) {
                Logger.getLogger("ExcellentCrates").log(Level.SEVERE, "Cannot read " + file, exception);
            }
        }
    }

    public void save() {
        try {
            save(file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}

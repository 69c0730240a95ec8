// Stand-in for the Paper server API (see README): a configuration read from and written as YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends Configuration {

    /** Replaces everything this configuration holds with the document's values. */
    public void loadFromString(String text) throws InvalidConfigurationException {
        Object document;
        try {
            // The file's comments are dropped when the YAML is read here, so a later save loses
            // them; Bukkit's YamlConfiguration keeps and writes back comments by default.
            document = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException("Invalid YAML: " + exception.getMessage(), exception);
        }
        if (document != null && !(document instanceof Map)) {
            throw new InvalidConfigurationException("The top level is not a map", null);
        }
        clear();
        if (document != null) {
            ((Map<?, ?>) document).forEach((key, value) -> set(String.valueOf(key), value));
        }
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Map<String, Object> map = toMap();
        return map.isEmpty() ? "" : new Yaml(options).dump(map);
    }

    public void save(File file) throws IOException {
        Files.createDirectories(file.toPath().toAbsolutePath().getParent());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** A missing or broken file gives an empty configuration; a broken one is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try {
                config.load(file);
            } catch (IOException | InvalidConfigurationException exception) {
                Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, exception);
            }
        }
        return config;
    }
}

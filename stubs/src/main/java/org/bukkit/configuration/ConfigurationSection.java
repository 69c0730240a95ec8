// Stand-in for the Paper server API (see README): a section of a configuration, read and written by
// dotted paths ("effects.sound-volume"), whose reads fall back to the root's defaults layer.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final ConfigurationSection root;
    /** This section's path from the root, "" for the root itself. */
    private final String path;

    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    /** The root's defaults; only a {@link Configuration} has them. */
    protected Configuration defaultsLayer() {
        return null;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection section) {
                section.getKeys(true).forEach(child -> keys.add(key + "." + child));
            }
        });
        return keys;
    }

    public Object get(String path) {
        Object own = getOwn(path);
        Configuration defaults = root.defaultsLayer();
        return own != null || defaults == null ? own : defaults.get(fullPath(path));
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /** With {@code ignoreDefault}, only what this file itself holds counts. */
    public boolean contains(String path, boolean ignoreDefault) {
        return ignoreDefault ? getOwn(path) != null : contains(path);
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** Sets a value, creating the sections on its path; a map becomes a section, null removes. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            ConfigurationSection child = values.get(head) instanceof ConfigurationSection section
                    ? section : new ConfigurationSection(root, fullPath(head));
            values.put(head, child);
            child.set(path.substring(dot + 1), value);
        } else if (value == null) {
            values.remove(path);
        } else if (value instanceof Map<?, ?> map) {
            ConfigurationSection child = new ConfigurationSection(root, fullPath(path));
            map.forEach((key, nested) -> child.set(String.valueOf(key), nested));
            values.put(path, child);
        } else {
            values.put(path, value);
        }
    }

    /** The values as plain nested maps, for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection s ? s.toMap() : value));
        return map;
    }

    protected void clear() {
        values.clear();
    }

    private Object getOwn(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection child
                ? child.getOwn(path.substring(dot + 1)) : null;
    }

    private String fullPath(String key) {
        return path.isEmpty() ? key : path + "." + key;
    }
}

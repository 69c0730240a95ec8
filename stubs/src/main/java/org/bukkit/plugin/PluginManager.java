// Stand-in for the Paper server API (see README): loads plugins from their plugin.yml, enables them in
// dependency order, disables them, and delivers events to their listeners by priority.
package org.bukkit.plugin;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {

    private record Handler(Plugin owner, Listener listener, Method method, int priority, boolean ignoreCancelled) {
    }

    private final Server server;
    /** Loaded plugins by name, with their plugin.yml. */
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, YamlConfiguration> descriptions = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Loads the plugin whose plugin.yml lies at the root of a folder or jar; its main class is created. */
    public JavaPlugin load(Path root) {
        try {
            Path files = Files.isRegularFile(root) ? FileSystems.newFileSystem(root).getPath("/") : root;
            YamlConfiguration description = new YamlConfiguration();
            description.loadFromString(Files.readString(files.resolve("plugin.yml"), StandardCharsets.UTF_8));
            String name = description.getString("name");
            ClassLoader loader = root.getFileSystem() == FileSystems.getDefault()
                    ? new URLClassLoader(new URL[] {root.toUri().toURL()}, Server.class.getClassLoader())
                    : Server.class.getClassLoader();
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader)
                    .getConstructor().newInstance();
            plugin.init(server, name, files, pluginLogger(name));
            plugins.put(name, plugin);
            descriptions.put(name, description);
            return plugin;
        } catch (IOException | InvalidConfigurationException | ReflectiveOperationException exception) {
            throw new IllegalArgumentException("Cannot load the plugin at " + root, exception);
        }
    }

    private static Logger pluginLogger(String name) {
        Logger logger = new Logger(name, null) { };
        logger.setParent(Logger.getLogger(""));
        return logger;
    }

    /** Enables every loaded plugin after its depend and softdepend plugins; a missing depend skips it. */
    public void enableAll() {
        // Only depend and softdepend are read; Bukkit also orders plugins by loadbefore and by
        // load, which enables some plugins before the worlds, and neither key has any effect here.
        List<String> order = new ArrayList<>();
        for (String name : plugins.keySet()) {
            visit(name, order, new ArrayList<>());
        }
        for (String name : order) {
            List<String> missing = dependencies(name, "depend").stream()
                    .filter(dependency -> !isPluginEnabled(dependency)).toList();
            if (missing.isEmpty()) {
                enablePlugin(plugins.get(name));
            } else {
                Logger.getLogger("Server").severe("Could not enable " + name + ": missing " + missing);
            }
        }
    }

    private void visit(String name, List<String> order, List<String> path) {
        if (order.contains(name) || path.contains(name) || !plugins.containsKey(name)) {
            return;
        }
        path.add(name);
        dependencies(name, "depend").forEach(dependency -> visit(dependency, order, path));
        dependencies(name, "softdepend").forEach(dependency -> visit(dependency, order, path));
        order.add(name);
    }

    private List<String> dependencies(String name, String key) {
        Object list = descriptions.get(name).get(key);
        return list instanceof List<?> names ? names.stream().map(String::valueOf).toList() : List.of();
    }

    /** Enables a plugin; one whose onEnable throws is logged and disabled. */
    public void enablePlugin(JavaPlugin plugin) {
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException | LinkageError error) {
            plugin.getLogger().log(Level.SEVERE, "Error enabling " + plugin.getName(), error);
            disablePlugin(plugin);
        }
    }

    /** onDisable, then the disable event; then the plugin's tasks, services and listeners go. */
    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin javaPlugin) || !plugin.isEnabled()) {
            return;
        }
        try {
            // Here onDisable runs first, so the plugin's own handlers are skipped for its
            // PluginDisableEvent. Bukkit fires that event while the plugin is still enabled, so
            // those handlers receive it there.
            javaPlugin.setEnabled(false);
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.SEVERE, "Error disabling " + plugin.getName(), exception);
        }
        callEvent(new PluginDisableEvent(plugin));
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        handlers.removeIf(handler -> handler.owner() == plugin);
    }

    /** Disables every plugin, the last enabled first. */
    public void disableAll() {
        List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
        for (int i = enabled.size() - 1; i >= 0; i--) {
            disablePlugin(enabled.get(i));
        }
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<JavaPlugin> getPlugins() {
        return List.copyOf(plugins.values());
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /** What a permission gives a player who has no setting of it: plugin.yml's default, else operators only. */
    public boolean permissionDefault(String permission, boolean op) {
        for (YamlConfiguration description : descriptions.values()) {
            ConfigurationSection permissions = description.getConfigurationSection("permissions");
            String value = permissions == null ? null : permissions.getString(permission + ".default");
            if (value != null) {
                // Here every other value counts as op. Bukkit also reads spellings such as notop
                // or !op as not-op, and it rejects unknown values.
                return switch (value.toLowerCase()) {
                    case "true" -> true;
                    case "false" -> false;
                    case "not op" -> !op;
                    default -> op;
                };
            }
        }
        return op;
    }

    /** Registers every method of the listener marked {@link EventHandler} that takes one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods the listener's own class declares are read, and a marked method of the
        // wrong shape is skipped silently; Bukkit also takes inherited public methods and logs a
        // wrong shape.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler marker = method.getAnnotation(EventHandler.class);
            if (marker != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, marker.priority().ordinal(),
                        marker.ignoreCancelled()));
            }
        }
        handlers.sort(Comparator.comparingInt(Handler::priority));
    }

    /** Hands the event to each handler of its type, LOWEST first; a handler that throws is logged. */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            // A handler whose parameter is a supertype such as PlayerEvent gets every subtype
            // here; Bukkit refuses to register a handler whose event type has no handler list.
            if (!handler.method().getParameterTypes()[0].isInstance(event) || !handler.owner().isEnabled()
                    || handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                handler.owner().getLogger().log(Level.SEVERE, "Could not pass "
                        + event.getClass().getSimpleName() + " to " + handler.owner().getName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}

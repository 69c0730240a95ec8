// Stand-in for the Paper server (see README): a small server in one process. It loads plugins from
// their plugin.yml, enables them, runs their tasks when the caller ticks it, and holds the worlds, the
// players, the services and the commands. It does no networking, physics or rendering.
package org.bukkit;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {

    private final Path folder;
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager(pluginManager);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Commands commands = new Commands();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();

    /** A server whose plugins keep their data folders under {@code folder/plugins}. */
    public Server(Path folder) {
        this.folder = folder;
    }

    /** The root of a plugin that the stand-ins bundle (ExcellentCrates, floodgate). */
    public static Path bundledPlugin(String name) {
        try {
            Path base = Path.of(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path files = Files.isRegularFile(base) ? FileSystems.newFileSystem(base).getPath("/") : base;
            return files.resolve("plugins").resolve(name);
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Cannot find the bundled plugin " + name, exception);
        }
    }

    public Path getPluginsFolder() {
        return folder.resolve("plugins");
    }

    /** Loads the plugin at a folder or jar whose root holds its plugin.yml. */
    public JavaPlugin load(Path pluginRoot) {
        return pluginManager.load(pluginRoot);
    }

    /** Enables the loaded plugins in dependency order, registers their commands, then reports it loaded. */
    public void start() {
        pluginManager.enableAll();
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            if (plugin.isEnabled()) {
                plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, new ReloadableRegistrarEvent<>(commands));
            }
        }
        pluginManager.callEvent(new ServerLoadEvent());
    }

    public void stop() {
        pluginManager.disableAll();
    }

    /** Advances the server by the given number of ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** The world of that name, made empty on first use. */
    public World getWorld(String name) {
        return worlds.computeIfAbsent(name, key -> new World(this, key));
    }

    /** A player joins at the location, which sets where they stand and look. */
    public Player join(String name, Location at) {
        Player player = new Player(this, name, at);
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Called by a player who quits. */
    public void removePlayer(Player player) {
        players.remove(player);
    }

    public List<Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    public Player getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /**
     * Runs a typed command line ("cratecinema preview cards 2") as the sender; refused with a message
     * when the command is unknown or the sender lacks its permission.
     */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.strip().split(" +");
        BasicCommand command = commands.get(words[0]);
        if (command == null || !allowed(sender, command)) {
            sender.sendMessage(command == null ? "Unknown command: " + words[0]
                    : "§cYou do not have permission to use this command.");
            return false;
        }
        command.execute(new CommandSourceStack(sender), Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** What tab completion offers for a partly typed line; a trailing space starts a new, empty word. */
    public List<String> suggest(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        BasicCommand command = commands.get(words[0]);
        if (command == null || !allowed(sender, command)) {
            return List.of();
        }
        return command.suggest(new CommandSourceStack(sender), Arrays.copyOfRange(words, 1, words.length));
    }

    private static boolean allowed(CommandSender sender, BasicCommand command) {
        String permission = command.permission();
        return permission == null || sender.hasPermission(permission.toLowerCase(Locale.ROOT));
    }
}

package io.github.ellavex.cratecinema;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

import su.nightexpress.excellentcrates.api.CoreServices;
import su.nightexpress.excellentcrates.api.ExcellentCratesAPI;
import su.nightexpress.excellentcrates.api.animation.component.AnimationComponent;
import su.nightexpress.excellentcrates.api.crate.Crate;
import su.nightexpress.excellentcrates.api.crate.block.crate.BlockComponent;
import su.nightexpress.excellentcrates.api.crate.component.CrateComponentKeys;
import su.nightexpress.excellentcrates.api.rarity.Rarity;
import su.nightexpress.excellentcrates.api.reward.Reward;
import su.nightexpress.nightcore.bridge.key.AdaptedKey;

/**
 * The stand-in server with ExcellentCrates, Floodgate and CrateCinema (from target/classes), started
 * as a server would, with a chest at (0, 64, 3) and the log records of the run.
 */
public final class TestServer implements AutoCloseable {

    public final Server server;
    public final World world;
    public final Block chest;
    private final List<LogRecord> records = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            records.add(record);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /** Starts with the bundled plugin. */
    public static TestServer start(Path dir) throws IOException {
        return start(dir, Map.of());
    }

    /** Starts after writing the given files (paths under the server folder, such as plugins/CrateCinema/config.yml). */
    public static TestServer start(Path dir, Map<String, String> files) throws IOException {
        return new TestServer(dir, Path.of("target/classes"), files);
    }

    public TestServer(Path dir, Path pluginRoot, Map<String, String> files) throws IOException {
        for (Map.Entry<String, String> file : files.entrySet()) {
            Path path = dir.resolve(file.getKey());
            Files.createDirectories(path.getParent());
            Files.writeString(path, file.getValue());
        }
        Logger.getLogger("").addHandler(handler);
        server = new Server(dir);
        server.load(Server.bundledPlugin("ExcellentCrates"));
        server.load(Server.bundledPlugin("floodgate"));
        server.load(pluginRoot);
        server.start();
        world = server.getWorld("world");
        world.setType(0, 64, 3, Material.CHEST);
        chest = world.getBlockAt(0, 64, 3);
        rarities().register(new Rarity("common", "<gray>Common", Color.fromRGB(0xAAAAAA)));
        rarities().register(new Rarity("legendary", "<gold>Legendary", Color.fromRGB(0xFFAA00)));
    }

    public ExcellentCratesAPI crates() {
        return server.getServicesManager().load(ExcellentCratesAPI.class);
    }

    public su.nightexpress.excellentcrates.api.rarity.registry.RarityResolver rarities() {
        return crates().getServices().get(CoreServices.RARITY).getResolver();
    }

    /** An operator standing three blocks from the chest, looking at it. */
    public Player join(String name) {
        Player player = server.join(name, new Location(world, 0.5, 64, 0.5, 0, 30));
        player.setOp(true);
        return player;
    }

    /** A crate linked to the chest whose animation is the profile, such as "cards:default". */
    public Crate crate(String profile, Reward... rewards) {
        String[] key = profile.split(":");
        Crate crate = new Crate("crate_" + crates().getCratesAPI().registry().crates().size(), List.of(rewards));
        crate.setComponent(CrateComponentKeys.ANIMATION,
                new AnimationComponent(true, new AdaptedKey("cratecinema_" + key[0], key[1])));
        crate.setComponent(CrateComponentKeys.BLOCK, new BlockComponent(List.of(chest.getLocation())));
        crates().getCratesAPI().registry().add(crate);
        return crate;
    }

    /** Opens the crate at the chest. */
    public void open(Player player, Crate crate) {
        crates().getCratesAPI().pipeline().open(player, crate, chest.getLocation());
    }

    /** Ticks until no show entity is left (at most max ticks); the number of ticks it took. */
    public int tickUntilIdle(int max) {
        int ticks = 0;
        do {
            server.tick(1);
            ticks++;
        } while (!world.getEntities().isEmpty() && ticks < max);
        return ticks;
    }

    /** The messages logged at the level so far. */
    public List<String> logs(Level level) {
        return records.stream().filter(record -> record.getLevel() == level).map(LogRecord::getMessage).toList();
    }

    @Override
    public void close() {
        server.stop();
        Logger.getLogger("").removeHandler(handler);
    }
}

// The start: runs CrateCinema on the stand-in server with the ExcellentCrates and Floodgate stand-ins.
// A player opens a crate whose animation is cratecinema_cards:default, then previews the orbit show;
// the run prints what the player was shown, heard and given. Run it as the README says.
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;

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
 * Plays one crate opening and one preview on an in-process server, then prints what each step
 * added to the player's recorded entities, sounds, particles, items and messages.
 */
public class CrateCinemaExample {

    /**
     * All three plugins are loaded before start() so that they are enabled together; the
     * CrateCinema jar comes from the first argument, or else from the built jar under target.
     */
    public static void main(String[] args) throws Exception {
        // Sets the java.util.logging SimpleFormatter pattern so that each log line reads "[logger]
        // level: message".
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        // A fresh temporary folder means each run starts with no data folder and no config left
        // over from an earlier run.
        Server server = new Server(Files.createTempDirectory("cratecinema-example"));
        server.load(Server.bundledPlugin("ExcellentCrates"));
        server.load(Server.bundledPlugin("floodgate"));
        server.load(Path.of(args.length > 0 ? args[0] : "target/cratecinema-2.0.0.jar"));
        server.start();

        // The rarities are registered before the crate is built, because its rewards refer to
        // "common" and "legendary" by id.
        ExcellentCratesAPI crates = server.getServicesManager().load(ExcellentCratesAPI.class);
        var rarities = crates.getServices().get(CoreServices.RARITY).getResolver();
        rarities.register(new Rarity("common", "<gray>Common", Color.fromRGB(0xAAAAAA)));
        rarities.register(new Rarity("legendary", "<gold>Legendary", Color.fromRGB(0xFFAA00)));

        World world = server.getWorld("world");
        world.setType(0, 64, 3, Material.CHEST);
        // Three rewards; the nether star is the only one with the "legendary" rarity.
        Crate crate = new Crate("vote", List.of(
                new Reward("bread", 6, new ItemStack(Material.BREAD, 8), "<white>Bread", "common"),
                new Reward("emeralds", 3, new ItemStack(Material.EMERALD, 4), "<green>Emeralds", "common"),
                new Reward("star", 1, new ItemStack(Material.NETHER_STAR), "<gold>Nether Star", "legendary")));
        // The animation key cratecinema_cards:default selects CrateCinema's cards show for this
        // crate, in the same cratecinema_<show>:default form that the plugin registers each show
        // under.
        crate.setComponent(CrateComponentKeys.ANIMATION,
                new AnimationComponent(true, new AdaptedKey("cratecinema_cards", "default")));
        // Links the crate to the chest; the open call below passes the location of the targeted
        // block, which is this same chest.
        crate.setComponent(CrateComponentKeys.BLOCK, new BlockComponent(List.of(new Location(world, 0, 64, 3))));
        crates.getCratesAPI().registry().add(crate);

        // Alex stands three blocks from the chest and looks down at it.
        Player alex = server.join("Alex", new Location(world, 0.5, 64, 0.5, 0, 30));
        // Operator status is needed for the /cratecinema command used later; a non-operator gets
        // no suggestions and the dispatch returns false.
        alex.setOp(true);
        System.out.println("\n== Alex looks at " + alex.getTargetBlockExact(8).getType() + " and opens the crate");
        // These counts are taken before each step so that report() prints only what that step
        // added.
        int[] before = counts(alex);
        crates.getCratesAPI().pipeline().open(alex, crate, alex.getTargetBlockExact(8).getLocation());
        report(server, alex, world, before);

        System.out.println("\n== Alex runs /cratecinema preview orbit 2");
        // A preview shows the item held in the main hand, so the orbit show here displays a
        // diamond.
        alex.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND));
        before = counts(alex);
        // Previews the orbit show at tier 2, played above the block the player is looking at.
        server.dispatchCommand(alex, "cratecinema preview orbit 2");
        report(server, alex, world, before);
        server.stop();
    }

    /** How many entities, sounds, particles and items the player has had so far. */
    private static int[] counts(Player player) {
        // The index order is entities, sounds, particles, inventory items; report() reads the
        // array back in this same order.
        return new int[] {player.shownEntities().size(), player.sounds().size(), player.particles().size(),
                player.getInventory().getContents().size()};
    }

    /** Ticks until the show's entities are gone, then prints what the player got since {@code before}. */
    private static void report(Server server, Player player, World world, int[] before) {
        int shown = before[0];
        int sounds = before[1];
        int particles = before[2];
        int given = before[3];
        int ticks = 0;
        // The label stays empty unless a multi-line text display appears during the show.
        String label = "";
        // The do-while ticks at least once so that the show gets going. It stops once the world
        // holds no entity, or after a cap of 2000 ticks.
        do {
            server.tick(1);
            ticks++;
            for (Entity entity : world.getEntities()) {
                // Only text displays whose text contains a newline count as the label. The last
                // one seen wins, so the label holds the final text shown before the cleanup.
                if (entity instanceof TextDisplay text && text.getText().contains("\n")) {
                    label = text.getText();
                }
            }
        } while (!world.getEntities().isEmpty() && ticks < 2000);
        // Entries from the earlier count onward are the ones this step added.
        List<Entity> newlyShown = player.shownEntities().subList(shown, player.shownEntities().size());
        // The TreeMap keeps the per-class counts sorted by simple class name.
        System.out.println("Played " + ticks + " ticks; entities spawned: " + newlyShown.stream()
                .collect(Collectors.groupingBy(e -> e.getClass().getSimpleName(), TreeMap::new, Collectors.counting()))
                + ", still in the world: " + world.getEntities().size());
        // Newlines become '|' so that the label prints on one line.
        System.out.println("Label: " + label.replace('\n', '|'));
        // Prints at most four distinct sound names as a sample.
        System.out.println("Heard " + (player.sounds().size() - sounds) + " sounds, e.g. "
                + player.sounds().subList(sounds, player.sounds().size()).stream()
                        .map(s -> s.sound().name()).distinct().limit(4).toList());
        System.out.println("Saw " + (player.particles().size() - particles) + " particle bursts");
        System.out.println("Given: " + player.getInventory().getContents().subList(given,
                player.getInventory().getContents().size()));
        // Prints every message the player has received so far, not only those from this step.
        player.messages().forEach(message -> System.out.println("Message: " + message));
    }
}

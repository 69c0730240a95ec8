/*
 * Runs whole crate openings on a TestServer that has ExcellentCrates loaded. It checks the profile
 * files written at start, what the opener sees and receives, refusals while the player is busy,
 * the fallback to the simple show, and what happens when the ExcellentCrates service goes away and
 * returns. Each test starts its own server in try-with-resources, so the server is closed even
 * when an assertion fails. star and bread build rewards with known weights and rarities; items and
 * given turn shown entities and inventories into lists of materials that the tests compare.
 */
package io.github.ellavex.cratecinema.integration.excellentcrates;

import static org.junit.jupiter.api.Assertions.*;

import io.github.ellavex.cratecinema.TestServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.geysermc.floodgate.api.FloodgateApi;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import su.nightexpress.excellentcrates.api.CoreServices;
import su.nightexpress.excellentcrates.api.ExcellentCratesAPI;
import su.nightexpress.excellentcrates.api.crate.Crate;
import su.nightexpress.excellentcrates.api.crate.component.CrateComponentKeys;
import su.nightexpress.excellentcrates.api.effect.crate.EffectComponent;
import su.nightexpress.excellentcrates.api.reward.Reward;
import su.nightexpress.nightcore.bridge.key.AdaptedKey;

/** J6-J10: crate openings through the stand-in server. */
class CrateOpeningTest {

    /**
     * Profile files sit in one folder per show, named with this prefix plus the show name, and
     * hold one YAML file per profile.
     */
    static final String ANIMATIONS = "plugins/ExcellentCrates/animations/cratecinema_";
    /**
     * The refusal text as the player receives it, with the section-sign colour code already
     * applied.
     */
    static final String BUSY = "§cYou are already watching a crate opening.";

    @TempDir
    Path dir;

    /**
     * star and bread take weights, so a crate with star(1) and bread(3) gives chances of 1/4 = 25%
     * and 3/4 = 75%.
     */
    static Reward star(double weight) {
        return new Reward("star", weight, new ItemStack(Material.NETHER_STAR), "<gold>Star", "legendary");
    }

    static Reward bread(double weight) {
        return new Reward("bread", weight, new ItemStack(Material.BREAD), "<white>Bread", "common");
    }

    /**
     * Keeps only ItemDisplay entities, in their shown order and with duplicates, which is why
     * callers add distinct() when checking the card item.
     */
    static List<Material> items(List<? extends Entity> shown) {
        return shown.stream().filter(ItemDisplay.class::isInstance)
                .map(e -> ((ItemDisplay) e).getItemStack().getType()).toList();
    }

    /**
     * The tests compare this to List.of() before any reward, so getContents here lists only the
     * stacks actually held.
     */
    static List<Material> given(Player player) {
        return player.getInventory().getContents().stream().map(ItemStack::getType).toList();
    }

    YamlConfiguration profile(String file) throws Exception {
        YamlConfiguration yaml = new YamlConfiguration();
        // Reads the profile file the server wrote into the temporary directory.
        yaml.loadFromString(Files.readString(dir.resolve(ANIMATIONS + file)));
        return yaml;
    }

    @Test
    void j6_defaultProfilesAreWrittenFromTheBundledOrThe1xFiles() throws Exception {
        // The 1.x show file sets swaps to 1, and that value is carried into the cards default
        // profile, while orbit gets the bundled values.
        try (TestServer test = TestServer.start(dir, Map.of("plugins/CrateCinema/shows/cards.yml", "swaps: 1\n"))) {
            assertEquals("Orbit", profile("orbit/default.yml").getString("name"));
            // getString returns the list in its string form, so all four spin ticks are compared
            // at once.
            assertEquals("[40, 50, 60, 70]", profile("orbit/default.yml").getString("spin-ticks"));
            assertEquals("1", profile("cards/default.yml").getString("swaps"));
            assertEquals("Cards", profile("cards/default.yml").getString("name"));
        }
    }

    @Test
    void j6_anotherProfileHasItsOwnNameAndSettingsAndBrokenValuesFallBack() throws IOException {
        // "lots" is not a valid swaps value; the test expects a warning naming the profile and the
        // setting, while the name and card item are still applied.
        String gold = "name: Gold Cards\ncard-item: GOLD_INGOT\nswaps: lots\n";
        try (TestServer test = TestServer.start(dir, Map.of(ANIMATIONS + "cards/gold.yml", gold))) {
            Player alex = test.join("Alex");
            test.server.dispatchCommand(alex, "cratecinema");
            // The second message of the bare command lists the registered profiles, including the
            // added cards:gold.
            assertTrue(alex.messages().get(1).contains("[cards:gold, cinema_test, orbit"), alex.messages().get(1));
            var registry = test.crates().getServices().get(CoreServices.ANIMATION).getRegistry();
            assertEquals("Gold Cards", registry.getProfile(new AdaptedKey("cratecinema_cards", "gold")).getName());
            assertTrue(test.logs(Level.WARNING).stream().anyMatch(
                    log -> log.contains("cratecinema_cards:gold") && log.contains("'swaps'")), test.logs(Level.WARNING).toString());

            test.open(alex, test.crate("cards:gold", star(1)));
            assertEquals(List.of(Material.GOLD_INGOT), items(alex.shownEntities()).stream().distinct().toList());
        }
    }

    @Test
    void j6_aBrokenProfileFileGetsAllDefaultsWithAnError() throws IOException {
        // The unclosed bracket makes the file unreadable: a SEVERE log names the file, yet the
        // profile is still registered with every default, including the MAP card item.
        try (TestServer test = TestServer.start(dir, Map.of(ANIMATIONS + "cards/broken.yml", "card-item: [GOLD_INGOT\n"))) {
            assertTrue(test.logs(Level.SEVERE).stream().anyMatch(log -> log.contains("broken.yml")));
            var registry = test.crates().getServices().get(CoreServices.ANIMATION).getRegistry();
            assertEquals("Cards", registry.getProfile(new AdaptedKey("cratecinema_cards", "broken")).getName());
            Player alex = test.join("Alex");
            test.open(alex, test.crate("cards:broken", star(1)));
            assertEquals(List.of(Material.MAP), items(alex.shownEntities()).stream().distinct().toList());
        }
    }

    @Test
    void j7_theOpenerSeesTheShowAboveTheCrateWithLabelAndFillersAndGetsTheRewardOnceAtTheEnd() throws IOException {
        try (TestServer test = TestServer.start(dir)) {
            Player alex = test.join("Alex");
            test.open(alex, test.crate("orbit:default", star(1), bread(3)));

            List<Entity> shown = alex.shownEntities();
            // Orbit stages 0.9 above its anchor, which is half a block over the chest's top.
            assertEquals("world(0.50, 66.40, 3.50)", shown.get(0).getLocation().toString());
            assertTrue(items(shown).containsAll(List.of(Material.NETHER_STAR, Material.BREAD)), items(shown).toString());
            // The label is read now because the displays are gone once the show ends.
            String label = shown.stream().filter(TextDisplay.class::isInstance).map(e -> ((TextDisplay) e).getText())
                    .findFirst().orElseThrow();
            // After 100 ticks the show is still running and nothing has been granted yet.
            test.server.tick(100);
            assertEquals(List.of(), given(alex));

            test.tickUntilIdle(2000);
            // The extra 40 ticks after the show goes idle allow for a grant after a delay; exactly
            // one item shows the reward was given once.
            test.server.tick(40);
            assertEquals(1, given(alex).size());
            // Whichever reward was rolled, the label named it with its rarity and its weight over the pool.
            assertEquals(Map.of(Material.NETHER_STAR, "§6Star\n§6Legendary §8· §725%",
                    Material.BREAD, "§fBread\n§7Common §8· §775%").get(given(alex).get(0)), label);
        }
    }

    @Test
    void j7_theTierComesFromTheConfigAndOpeningsAwayFromTheCrateAreAnchoredWhereTheyHappen() throws IOException {
        try (TestServer test = TestServer.start(dir)) {
            Player alex = test.join("Alex");
            Player bea = test.join("Bea");
            test.open(alex, test.crate("cards:default", star(1)));
            Location away = new Location(test.world, 5.25, 64, 7.75);
            // Bea's opening goes through the pipeline at a point that is not on the crate block,
            // so its show is anchored one block above that point.
            test.crates().getCratesAPI().pipeline().open(bea, test.crate("cards:default", bread(1)), away);
            assertEquals(away.clone().add(0, 1, 0).toString(), bea.shownEntities().get(0).getLocation().toString());
            test.tickUntilIdle(2000);

            // Only the legendary star gets the glow and the challenge sound; Bea's common bread
            // gets neither, which shows the tier comes from the rarity map in the config.
            assertTrue(alex.shownEntities().stream().anyMatch(Entity::isGlowing));
            assertTrue(alex.sounds().stream().anyMatch(s -> s.sound() == Sound.UI_TOAST_CHALLENGE_COMPLETE));
            assertFalse(bea.shownEntities().stream().anyMatch(Entity::isGlowing));
            assertFalse(bea.sounds().stream().anyMatch(s -> s.sound() == Sound.UI_TOAST_CHALLENGE_COMPLETE));
            assertEquals(List.of(Material.BREAD), given(bea));
        }
    }

    @Test
    void j8_openingWhileWatchingAShowOrAPreviewIsRefused() throws IOException {
        try (TestServer test = TestServer.start(dir)) {
            Player alex = test.join("Alex");
            Crate crate = test.crate("simple:default", star(1));
            test.open(alex, crate);
            // The second opening is refused with one message while the first show runs.
            test.open(alex, crate);
            assertEquals(List.of(BUSY), alex.messages());
            test.tickUntilIdle(2000);

            // A preview also marks Alex busy, so the next opening is refused as well; the single
            // star at the end shows the refused openings granted nothing.
            test.server.dispatchCommand(alex, "cratecinema preview simple");
            test.open(alex, crate);
            assertEquals(List.of(BUSY, BUSY), alex.messages());
            test.tickUntilIdle(2000);
            assertEquals(List.of(Material.NETHER_STAR), given(alex));
        }
    }

    @Test
    void j8_anEmptyMessageRefusesSilently() throws IOException {
        // An empty already-watching message still refuses the second opening but sends nothing,
        // and only one star is granted.
        String config = "messages:\n  already-watching: ''\n";
        try (TestServer test = TestServer.start(dir, Map.of("plugins/CrateCinema/config.yml", config))) {
            Player alex = test.join("Alex");
            Crate crate = test.crate("simple:default", star(1));
            test.open(alex, crate);
            test.open(alex, crate);
            test.tickUntilIdle(2000);
            assertEquals(List.of(), alex.messages());
            assertEquals(List.of(Material.NETHER_STAR), given(alex));
        }
    }

    @Test
    void j9_bedrockPlayersAndOpeningsPastTheLimitGetTheSimpleShow() throws IOException {
        // With one show allowed at a time, Bea gets the simple show for being a Bedrock player and
        // Alex because his opening is past the limit.
        String config = "limits:\n  max-concurrent-shows: 1\n";
        try (TestServer test = TestServer.start(dir, Map.of("plugins/CrateCinema/config.yml", config))) {
            Player bea = test.join("Bea");
            Player alex = test.join("Alex");
            FloodgateApi.getInstance().markBedrock(bea.getUniqueId());
            Crate crate = test.crate("cards:default", star(1));
            test.open(bea, crate);
            test.open(alex, crate);
            test.tickUntilIdle(2000);
            for (Player player : List.of(bea, alex)) {
                assertEquals(List.of(), items(player.shownEntities()), player.getName());
                // The simple show spawns no item displays, and its first shown entity is a text
                // display; the reward is granted all the same.
                assertTrue(player.shownEntities().get(0) instanceof TextDisplay, player.getName());
                assertEquals(List.of(Material.NETHER_STAR), given(player), player.getName());
            }
        }
    }

    @Test
    void j10_unregisteringTheServiceEndsShowsAndRegisteringItAgainAttachesIt() throws IOException {
        try (TestServer test = TestServer.start(dir)) {
            Player alex = test.join("Alex");
            Crate crate = test.crate("cards:default", star(1));
            Crate sparkly = test.crate("orbit:default", bread(1));
            // The effect on sparkly is checked only when the service is registered again.
            sparkly.setComponent(CrateComponentKeys.EFFECT, new EffectComponent(true, new AdaptedKey("excellentcrates", "helix")));
            ExcellentCratesAPI api = test.crates();
            test.open(alex, crate);
            test.server.tick(5);

            // Unregistering ends the running show at once: its entities are removed and the star
            // is granted without waiting for the show's end.
            test.server.getServicesManager().unregister(api);
            assertEquals(List.of(), test.world.getEntities());
            assertEquals(List.of(Material.NETHER_STAR), given(alex));
            assertFalse(test.logs(Level.WARNING).stream().anyMatch(log -> log.contains(sparkly.idString())));

            test.server.getServicesManager().register(ExcellentCratesAPI.class, api,
                    test.server.getPluginManager().getPlugin("ExcellentCrates"));
            // Attaching again logs a warning naming the crate and its effect, which had no warning
            // while detached.
            assertTrue(test.logs(Level.WARNING).stream().anyMatch(
                    log -> log.contains("'" + sparkly.idString() + "'") && log.contains("excellentcrates:helix")));
            test.open(alex, crate);
            // The busy guard works again after attaching, and the second item granted at the end
            // comes from the reopened crate.
            test.open(alex, crate);
            assertEquals(List.of(BUSY), alex.messages());
            test.tickUntilIdle(2000);
            assertEquals(2, given(alex).size());
        }
    }

    @Test
    void j10_disablingExcellentCratesEndsShowsWithTheirRewards() throws IOException {
        try (TestServer test = TestServer.start(dir)) {
            Player alex = test.join("Alex");
            test.open(alex, test.crate("cards:default", star(1)));
            test.server.tick(5);
            // Disabling ExcellentCrates mid-show removes the show and still grants the star, with
            // no opening left for it to complete later.
            test.server.getPluginManager().disablePlugin(test.server.getPluginManager().getPlugin("ExcellentCrates"));
            test.server.tick(400);
            assertEquals(List.of(), test.world.getEntities());
            assertEquals(List.of(Material.NETHER_STAR), given(alex));
        }
    }

    @Test
    void j10_anOldBindingsFileIsExplained() throws IOException {
        // A bindings file from the older format produces one warning line per crate, saying to
        // enable its animation with the matching cratecinema profile.
        String bindings = "bindings:\n  vote: cards\n  daily: orbit\n";
        try (TestServer test = TestServer.start(dir, Map.of("plugins/CrateCinema/bindings.yml", bindings))) {
            List<String> warnings = test.logs(Level.WARNING);
            assertTrue(warnings.contains("  crate 'vote': animation enabled, profile cratecinema_cards:default"), warnings.toString());
            assertTrue(warnings.contains("  crate 'daily': animation enabled, profile cratecinema_orbit:default"), warnings.toString());
        }
    }
}

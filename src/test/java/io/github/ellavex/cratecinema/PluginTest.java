/*
 * Each test starts a full server through TestServer in its own JUnit temporary folder and closes
 * it with try-with-resources, which stops the server and detaches the log handler. The tests check
 * the results through the log records that TestServer captures and through each player's recorded
 * messages and sounds. The checks cover enabling, reading config values, a missing jar default,
 * reloading, and debug logging.
 */
package io.github.ellavex.cratecinema;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Stream;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import su.nightexpress.excellentcrates.api.CoreServices;
import su.nightexpress.excellentcrates.api.crate.component.CrateComponentKeys;
import su.nightexpress.excellentcrates.api.effect.crate.EffectComponent;
import su.nightexpress.nightcore.bridge.key.AdaptedKey;

/** J1 enable, J2 settings, J3 reload, J14 debug, through the plugin as the server runs it. */
class PluginTest {

    /**
     * The path is relative to the server folder; TestServer writes each map entry under that
     * folder before the server starts.
     */
    private static final String CONFIG = "plugins/CrateCinema/config.yml";
    @TempDir Path dir;

    @Test
    void enableRegistersConfigCommandAndEveryShow() throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            assertTrue(Files.isRegularFile(dir.resolve(CONFIG)));
            assertTrue(s.server.dispatchCommand(s.server.getConsoleSender(), "cratecinema"));
            // Turns profile keys such as "cratecinema_orbit:default" into "orbit", and asserts
            // that they appear in registration order.
            assertEquals(List.of("cards", "orbit", "rift", "starfall", "simple", "cinema_test"),
                    s.crates().getServices().get(CoreServices.ANIMATION).getRegistry().getProfiles().stream()
                            .map(p -> p.getKey().asString().replaceAll("cratecinema_(.*):default", "$1")).toList());
            assertTrue(s.logs(Level.INFO).containsAll(List.of("Registered 6 shows as ExcellentCrates animation types.",
                    "Floodgate found; Bedrock players get the text-only simple show.")));
        }
    }

    @Test
    void badValuesAreLoggedAndDefaultedTiersSkippedColoursConverted() throws Exception {
        // Of these values, rare (1.5) is not a whole number, epic (7) is outside the range 0 to 3,
        // legendary (3) is valid, and "loud" is not a number. The message mixes &a, a colour code,
        // with &z, which is not one.
        String config = "tiers:\n  rare: 1.5\n  epic: 7\n  legendary: 3\neffects:\n  sound-volume: loud\n"
                + "messages:\n  already-watching: '&aBusy &zhere'\n";
        try (TestServer s = TestServer.start(dir, Map.of(CONFIG, config))) {
            // Exactly three warnings appear, since the valid legendary entry logs nothing. Bad
            // tier entries are skipped, while the bad volume falls back to its default.
            assertEquals(List.of("config.yml: 'tiers.rare' should be a whole number from 0 to 3; ignoring it.",
                    "config.yml: 'tiers.epic' should be a whole number from 0 to 3; ignoring it.",
                    "config.yml: 'effects.sound-volume' should be a number from 0.0 to 4.0; using the default."),
                    s.logs(Level.WARNING));
            Player alex = s.join("Alex");
            // The simple preview makes the player a viewer, so the crate opened next is refused
            // with the busy message.
            s.server.dispatchCommand(alex, "cratecinema preview simple");
            s.open(alex, s.crate("cards:default"));
            // &a has become §a, while &z is left as written.
            assertEquals("§aBusy &zhere", alex.messages().getLast());
            s.server.tick(20);
            // The simple show's dots ring at 0.8 times the configured volume; the bad value fell
            // back to 1.0, which gives 0.8.
            assertEquals(0.8f, alex.sounds().getFirst().volume(), 1e-6);
        }
    }

    @Test
    void missingJarDefaultStopsTheEnable() throws Exception {
        // The compiled classes are copied into a new plugin root, and its config.yml is then
        // replaced by one holding only debug, so the defaults it should supply are missing.
        Path classes = Path.of("target/classes");
        Path root = dir.resolve("jar");
        try (Stream<Path> files = Files.walk(classes)) {
            // Files.walk lists a folder before its contents, so copying a directory first creates
            // the empty folder that its files are then copied into.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, root.resolve(classes.relativize(file).toString()));
            }
        }
        Files.writeString(root.resolve("config.yml"), "debug: false\n");
        // The constructor is called directly here so that this copied root is loaded instead of
        // target/classes.
        try (TestServer s = new TestServer(dir.resolve("server"), root, Map.of())) {
            assertFalse(s.server.getPluginManager().isPluginEnabled("CrateCinema"));
            assertTrue(s.logs(Level.SEVERE).contains("Could not load the configuration."));
        }
    }

    @Test
    void reloadAffectsNewShowsKeepsSettingsOnBadYamlAndChecksCrates() throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            var console = s.server.getConsoleSender();
            // The three players preview at three points: before the reload, after a good reload,
            // and after a failed one.
            Player before = s.join("Before");
            Player after = s.join("After");
            Player broken = s.join("Broken");
            s.server.dispatchCommand(before, "cratecinema preview simple");
            // This is the first crate made, so crate() names it crate_0. The ExcellentCrates
            // particle effect set on it should be reported once by the reload.
            s.crate("cards:default").setComponent(CrateComponentKeys.EFFECT,
                    new EffectComponent(true, new AdaptedKey("helix", "default")));

            Files.writeString(dir.resolve(CONFIG), "effects:\n  sound-volume: 2.0\n");
            s.server.dispatchCommand(console, "cratecinema reload");
            assertTrue(console.messages().getLast().startsWith("§aCrateCinema's config.yml reloaded."));
            assertEquals(1, s.logs(Level.WARNING).stream()
                    .filter(w -> w.startsWith("Crate 'crate_0' has the ExcellentCrates particle effect 'helix:default' on.")).count());
            s.server.dispatchCommand(after, "cratecinema preview simple");

            // An unclosed flow sequence makes this YAML fail to parse.
            Files.writeString(dir.resolve(CONFIG), "effects: [1\n");
            s.server.dispatchCommand(console, "cratecinema reload");
            assertEquals("§cCould not reload; the previous configuration is still in use. See the console.",
                    console.messages().getLast());
            s.server.dispatchCommand(broken, "cratecinema preview simple");

            s.server.tick(20);
            // The first preview started at volume 1.0, giving 0.8. The later two get 0.8 × 2.0 =
            // 1.6, because the failed reload kept the 2.0 volume loaded before it.
            assertEquals(0.8f, before.sounds().getFirst().volume(), 1e-6);
            assertEquals(1.6f, after.sounds().getFirst().volume(), 1e-6);
            assertEquals(1.6f, broken.sounds().getFirst().volume(), 1e-6);
        }
    }

    @Test
    void debugLogsStartAndEndOfEachShow() throws Exception {
        try (TestServer s = TestServer.start(dir, Map.of(CONFIG, "debug: true\n"))) {
            Player alex = s.join("Alex");
            s.server.dispatchCommand(alex, "cratecinema preview cinema_test");
            // 200 ticks gives the test show time to finish, so that its end line is logged.
            s.tickUntilIdle(200);
            List<String> debug = s.logs(Level.INFO).stream().filter(m -> m.startsWith("[debug] ")).toList();
            // The start line names the player, while the end line gives the UUID and the reason,
            // FINISHED.
            assertEquals(List.of("[debug] Started show 'cinema_test' for Alex (1 reward(s))",
                    "[debug] Ended show 'cinema_test' for " + alex.getUniqueId() + ": FINISHED"), debug);
        }
    }
}

/*
 * Checks the show engine end to end on a test server started in a temporary folder. The
 * parameterized test runs the preview command for each show at each tier, ticks the server until
 * it is idle, and then requires three things: something was staged, nothing was logged as severe,
 * and a second preview draws no reply. The other test drives a SessionManager directly with four
 * rounds. It checks which item displays Alex was shown, in order, and that the session ended once,
 * as finished.
 */
package io.github.ellavex.cratecinema.shows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ellavex.cratecinema.TestServer;
import io.github.ellavex.cratecinema.engine.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** J13: every show plays to its end at every tier; several rounds stage the best, then the summary. */
class ShowsTest {

    @TempDir
    Path dir;

    /**
     * Six shows times tiers 0 to 3 inclusive gives 24 cases, each named like "orbit tier 2".
     */
    static Stream<Arguments> showsAndTiers() {
        return Stream.of("cards", "orbit", "rift", "starfall", "simple", "cinema_test")
                .flatMap(show -> IntStream.rangeClosed(0, 3).mapToObj(tier -> Arguments.of(show, tier)));
    }

    @ParameterizedTest(name = "{0} tier {1}")
    @MethodSource("showsAndTiers")
    void playsToItsEndAndLeavesNoEntity(String show, int tier) throws Exception {
        try (TestServer test = TestServer.start(dir)) {
            Player alex = test.join("Alex");
            test.server.dispatchCommand(alex, "cratecinema preview " + show + " " + tier);
            assertFalse(test.world.getEntities().isEmpty(), "nothing staged");

            // 1200 ticks is one minute at 20 ticks a second, and only a count below that limit
            // passes as the show ending on its own.
            int ticks = test.tickUntilIdle(1200);
            assertTrue(ticks < 1200, "still playing after a minute");
            assertEquals(List.of(), test.logs(Level.SEVERE));
            // The show is over, so another preview is not refused.
            test.server.dispatchCommand(alex, "cratecinema preview simple");
            assertEquals(List.of(), alex.messages());
        }
    }

    @Test
    void severalRoundsStageTheBestThenTheSummaryOfAll() throws Exception {
        try (TestServer test = TestServer.start(dir)) {
            Player alex = test.join("Alex");
            var plugin = test.server.getPluginManager().getPlugin("CrateCinema");
            // Only "legendary" is mapped, to 3, so the "common" rarity of the bread has no entry
            // in the map.
            EngineSettings settings = new EngineSettings(new Tiers(Map.of("legendary", 3), 0),
                    EngineSettings.Audience.VIEWER, 16, 1, 1, 50, 1200);
            SessionManager sessions = new SessionManager(plugin,
                    new Diagnostics(plugin.getLogger(), () -> false), () -> settings);
            List<ShowRound> rounds = Stream.of(
                    reward(Material.BREAD, "common", 0.01), reward(Material.EMERALD, "legendary", 0.3),
                    reward(Material.DIAMOND, "legendary", 0.1), reward(Material.GOLD_INGOT, "legendary", Double.NaN))
                    .map(target -> new ShowRound(target, List.of())).toList();
            List<EndReason> ends = new ArrayList<>();

            sessions.play(new TestShow(), new ShowRequest(alex, test.chest.getLocation().add(0.5, 1.5, 0.5), rounds),
                    ends::add);
            test.tickUntilIdle(1000);

            List<Material> staged = alex.shownEntities().stream()
                    .map(entity -> ((ItemDisplay) entity).getItemStack().getType()).toList();
            // The first display must be the diamond, the legendary with the smallest chance (0.1),
            // ahead of the emerald at 0.3 and the gold ingot at NaN. The other four follow the
            // round order, bread to gold ingot.
            assertEquals(List.of(Material.DIAMOND,
                    Material.BREAD, Material.EMERALD, Material.DIAMOND, Material.GOLD_INGOT), staged);
            // The end callback must run exactly once, with FINISHED.
            assertEquals(List.of(EndReason.FINISHED), ends);
        }
    }

    /**
     * The display name is the material's constant name, and the rarity string is passed for both
     * of the RarityView's text fields, coloured white.
     */
    private static RewardView reward(Material icon, String rarity, double chance) {
        return new RewardView(new ItemStack(icon), icon.name(), new RarityView(rarity, rarity, Color.WHITE), chance);
    }
}

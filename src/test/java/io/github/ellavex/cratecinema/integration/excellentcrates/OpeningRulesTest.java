/*
 * Tests the rules the crate openings rest on: completing exactly once, keeping a player marked
 * during nested completions, the busy guard after detaching, reward chances in ShowRequests, show
 * anchors, and the fallback for an unreadable 1.x show file. Most tests start a TestServer and
 * build AnimationContext objects directly with context(), so they can pass any location, granted
 * reward and pool without going through a real opening.
 */
package io.github.ellavex.cratecinema.integration.excellentcrates;

import static io.github.ellavex.cratecinema.integration.excellentcrates.CrateOpeningTest.bread;
import static io.github.ellavex.cratecinema.integration.excellentcrates.CrateOpeningTest.star;
import static org.junit.jupiter.api.Assertions.*;

import io.github.ellavex.cratecinema.TestServer;
import io.github.ellavex.cratecinema.engine.ShowRound;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import su.nightexpress.excellentcrates.api.CoreServices;
import su.nightexpress.excellentcrates.api.animation.AnimationContext;
import su.nightexpress.excellentcrates.api.animation.AnimationInstance;
import su.nightexpress.excellentcrates.api.crate.Crate;
import su.nightexpress.excellentcrates.api.crate.pipeline.reward.PipelineReward;
import su.nightexpress.excellentcrates.api.reward.Reward;
import su.nightexpress.excellentcrates.api.reward.preview.RewardPreviewAPI;
import su.nightexpress.nightcore.bridge.key.AdaptedKey;

/** The rules the openings rest on: completing once, the guard, chances, anchors, profile fallbacks. */
class OpeningRulesTest {

    @TempDir
    Path dir;

    /**
     * A null granted reward is how the first test builds a context whose show cannot be prepared.
     */
    static AnimationContext context(Player player, Crate crate, Location at, Reward granted, List<Reward> pool) {
        return new AnimationContext(player, crate, at, new PipelineReward(granted), pool, new RewardPreviewAPI());
    }

    @Test
    void anAnimationInstanceCompletesExactlyOnceHoweverItEnds() throws IOException {
        try (TestServer test = TestServer.start(dir)) {
            Player alex = test.join("Alex");
            Crate crate = test.crate("simple:default", star(1));
            var profile = test.crates().getServices().get(CoreServices.ANIMATION).getRegistry()
                    .getProfile(new AdaptedKey("cratecinema_simple", "default"));
            // One counter is shared by all three instances, so it should read 1, 2 and then 3 as
            // each one ends.
            AtomicInteger completed = new AtomicInteger();
            var opening = context(alex, crate, test.chest.getLocation(), star(1), crate.getRewards());

            AnimationInstance finished = profile.createInstance(opening, completed::incrementAndGet);
            finished.start();
            test.tickUntilIdle(2000);
            assertFalse(finished.tick());

            AnimationInstance stopped = profile.createInstance(opening, completed::incrementAndGet);
            stopped.start();
            // Stopping an opening that has already finished neither completes it again nor ends
            // the show now running for the same player.
            finished.stop(); // a finished opening leaves the player's next show alone
            assertTrue(stopped.isRunning());
            assertFalse(test.world.getEntities().isEmpty());
            assertEquals(1, completed.get());
            stopped.stop();
            // A second stop is ignored, so the count stays at 2.
            stopped.stop();
            assertEquals(2, completed.get());
            assertEquals(List.of(), test.world.getEntities());

            var unbuildable = context(alex, crate, test.chest.getLocation(), null, crate.getRewards());
            AnimationInstance failed = profile.createInstance(unbuildable, completed::incrementAndGet);
            // Preparing the show fails, so start completes at once, leaves the instance not
            // running and logs a SEVERE line.
            failed.start();
            assertEquals(3, completed.get());
            assertFalse(failed.isRunning());
            assertTrue(test.logs(Level.SEVERE).stream().anyMatch(log -> log.startsWith("Could not prepare a show")));
        }
    }

    @Test
    void aNestedCompletionKeepsThePlayerMarkedUntilTheOutermostEnds() {
        InterruptedOpenings openings = new InterruptedOpenings();
        UUID id = UUID.randomUUID();
        List<Boolean> marked = new ArrayList<>();
        // A completion nested inside another for the same player still sees the player marked, and
        // the mark is cleared only when the outer completion returns.
        openings.complete(id, () -> {
            openings.complete(id, () -> marked.add(openings.isCompleting(id)));
            marked.add(openings.isCompleting(id));
        });
        assertEquals(List.of(true, true), marked);
        assertFalse(openings.isCompleting(id));

        // The exception from the completion still reaches the caller, and the mark is cleared all
        // the same.
        assertThrows(IllegalStateException.class, () -> openings.complete(id, () -> {
            throw new IllegalStateException("completion failed");
        }));
        assertFalse(openings.isCompleting(id));
    }

    @Test
    void aGuardLeftBehindAfterDetachLetsOpeningsThrough() throws IOException {
        try (TestServer test = TestServer.start(dir)) {
            Player alex = test.join("Alex");
            Crate crate = test.crate("simple:default", star(1));
            var api = test.crates();
            // With the service unregistered, neither the preview nor the opening is treated as
            // busy: no message is sent and the reward is granted.
            test.server.getServicesManager().unregister(api);

            test.server.dispatchCommand(alex, "cratecinema preview simple");
            api.getCratesAPI().pipeline().open(alex, crate, test.chest.getLocation());
            assertEquals(List.of(), alex.messages());
            assertEquals(1, alex.getInventory().getContents().size());
        }
    }

    @Test
    void chancesAreWeightsOverThePoolAndUnknownWithoutPositiveWeights() throws IOException {
        try (TestServer test = TestServer.start(dir)) {
            Player alex = test.join("Alex");
            Crate crate = test.crate("simple:default", star(1), bread(3));
            ShowRequests requests = new ShowRequests(new RewardPreviewAPI(), test.rarities());
            Location at = test.chest.getLocation();

            ShowRound round = requests.create(context(alex, crate, at, bread(3), crate.getRewards())).rounds().get(0);
            // The chance is the granted reward's weight over the pool's total: bread 3 / (1 + 3) =
            // 0.75, and the fillers get 0.25 and 0.75 in pool order.
            assertEquals(0.75, round.target().chance());
            assertEquals(List.of(0.25, 0.75), round.fillers().stream().map(f -> f.chance()).toList());

            // The granted reward's own weight is used against the crate's pool: 2 / (1 + 3) = 0.5.
            assertEquals(0.5, chance(requests, context(alex, crate, at, star(2), crate.getRewards())));
            // A granted weight of zero, an empty pool, or a pool without positive weights gives
            // NaN, which the engine treats as an unknown chance.
            assertEquals(Double.NaN, chance(requests, context(alex, crate, at, star(0), crate.getRewards())));
            assertEquals(Double.NaN, chance(requests, context(alex, crate, at, star(1), List.of())));
            assertEquals(Double.NaN, chance(requests, context(alex, crate, at, star(1), List.of(bread(0)))));
        }
    }

    static double chance(ShowRequests requests, AnimationContext context) {
        return requests.create(context).rounds().get(0).target().chance();
    }

    @Test
    void showsAreAnchoredAboveALinkedBlockElseAtTheOpeningsLocation() throws IOException {
        try (TestServer test = TestServer.start(dir)) {
            Player alex = test.join("Alex");
            Crate crate = test.crate("simple:default", star(1));
            // No rarities are passed, since anchors do not use them.
            ShowRequests requests = new ShowRequests(new RewardPreviewAPI(), null);
            List<Location> cases = List.of(new Location(test.world, 0.7, 64.2, 3.9),
                    new Location(test.world, 1.7, 64.2, 3.9), new Location(test.server.getWorld("nether"), 0, 64, 3));
            List<String> anchors = cases.stream().map(at -> requests.create(
                    context(alex, crate, at, star(1), crate.getRewards())).anchor().toString()).toList();
            // A point inside the linked crate block is moved to that block's centre, 1.5 above its
            // base; a point on an unlinked block or in another world is used exactly as given.
            assertEquals(List.of("world(0.50, 65.50, 3.50)", "world(1.70, 64.20, 3.90)", "nether(0.00, 64.00, 3.00)"),
                    anchors);
        }
    }

    @Test
    void anUnreadable1xShowFileFallsBackToTheBundledDefaults() throws IOException {
        // The unclosed bracket makes the 1.x file unreadable, so the cards default profile is
        // written from the bundled defaults and a copy warning is logged.
        try (TestServer test = TestServer.start(dir, Map.of("plugins/CrateCinema/shows/cards.yml", "swaps: [1\n"))) {
            String written = Files.readString(dir.resolve(CrateOpeningTest.ANIMATIONS + "cards/default.yml"));
            assertTrue(written.contains("card-item: MAP") && written.contains("name: Cards"), written);
            assertTrue(test.logs(Level.WARNING).stream().anyMatch(log -> log.startsWith("Could not copy")));
        }
    }
}

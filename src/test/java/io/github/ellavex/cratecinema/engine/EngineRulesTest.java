/*
 * Tests the show engine on a TestServer: Timeline ordering, Tiers clamping, which round a request
 * of several rounds stages first, and every way SessionManager ends a session. start() builds a
 * fresh server and SessionManager for each test and registers a SessionListener, so player events
 * such as quitting, teleporting or dying reach the sessions; stop() closes the server. The Show
 * made by show() records each staged target in staged and spawns one text display, so a test can
 * read the staging order from staged and see leftovers by counting world entities. play() collects
 * every EndReason handed to the completion callback, so a list holding exactly one reason shows
 * the session completed once.
 */
package io.github.ellavex.cratecinema.engine;

import static io.github.ellavex.cratecinema.engine.EndReason.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ellavex.cratecinema.TestServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the engine rests on: Timeline, Tiers, the plan of several rounds, and SessionManager's ends. */
class EngineRulesTest {

    /**
     * JUnit gives each test a new empty directory, which start() hands to TestServer.start.
     */
    @TempDir
    Path dir;
    TestServer test;
    SessionManager sessions;
    /** The names of the targets the test shows were created for, in order. */
    final List<String> staged = new ArrayList<>();
    /**
     * A reward with no rarity, so the Tiers built in start() gives it the default tier 0.
     */
    static final RewardView STONE = reward("stone", null, 0.5);

    @BeforeEach
    void start() throws Exception {
        test = TestServer.start(dir);
        Plugin plugin = test.server.getPluginManager().getPlugin("CrateCinema");
        // Only "legendary" is mapped, to tier 3; every other rarity, and a missing one, falls back
        // to tier 0.
        EngineSettings settings = new EngineSettings(new Tiers(Map.of("legendary", 3), 0),
                EngineSettings.Audience.VIEWER, 16, 1, 1, 50, 20);
        // The diagnostics flag supplier always answers false, and the settings supplier returns
        // the same settings on every call.
        sessions = new SessionManager(plugin, new Diagnostics(plugin.getLogger(), () -> false), () -> settings);
        // Without this listener, the quit, teleport, world change, death and respawn cases below
        // would never reach the sessions.
        test.server.getPluginManager().registerEvents(new SessionListener(sessions), plugin);
    }

    @AfterEach
    void stop() {
        test.close();
    }

    /**
     * A null rarity yields a RewardView with no RarityView, which is the input that makes Tiers
     * use its default; otherwise the rarity string fills both text fields of the RarityView.
     */
    static RewardView reward(String name, String rarity, double chance) {
        return new RewardView(new ItemStack(Material.STONE), name,
                rarity == null ? null : new RarityView(rarity, rarity, Color.WHITE), chance);
    }

    /** Stages one text display, runs for length ticks and throws on tick throwAt (0: while it is created). */
    Show show(int length, int throwAt) {
        return new Show() {
            public String id() {
                return "test";
            }

            public ShowInstance create(ShowContext context, ShowRound round) {
                staged.add(round.target().name());
                context.spawn(context.anchor(), TextDisplay.class, display -> { });
                // The display is spawned before the throw, so a start that fails leaves an entity
                // behind for the engine to remove; the error test checks that only the other
                // player's entity remains.
                if (throwAt == 0) throw new IllegalStateException("broken start");
                // A one-element array, so the anonymous ShowInstance can change the count between
                // ticks.
                int[] age = {0};
                return new ShowInstance() {
                    public boolean tick() {
                        // age is 1 on the first tick, so a throwAt of -1 never matches and the
                        // show never throws.
                        if (++age[0] == throwAt) throw new IllegalStateException("broken tick");
                        // With length 5, ticks 1 to 4 return true and tick 5 returns false, so the
                        // show lasts five ticks.
                        return age[0] < length;
                    }

                    // Nothing to undo here; the empty-world checks depend on the engine removing
                    // what context.spawn created.
                    public void cleanup() { }
                };
            }
        };
    }

    /** Plays the show to the viewer, one round per target; the end reasons it completes with. */
    List<EndReason> play(Player viewer, Show show, RewardView... targets) {
        List<EndReason> ends = new ArrayList<>();
        // The anchor is the chest's block corner moved to the block's centre and 1.5 up, and each
        // target becomes a round with no fillers; the returned list keeps filling as sessions end,
        // so callers read it after ticking.
        sessions.play(show, new ShowRequest(viewer, test.chest.getLocation().add(0.5, 1.5, 0.5),
                Stream.of(targets).map(target -> new ShowRound(target, List.of())).toList()), ends::add);
        return ends;
    }

    @Test
    void timelineFiresCuesInTimeOrderAndRunsSpansUntilItsEnd() {
        List<String> log = new ArrayList<>();
        // The cues are added out of order, yet the log shows cue1 first; the span from 2 to 4
        // reports positions 0 and 1 between cue1 and cue5.
        Timeline timeline = new Timeline().at(5, () -> log.add("cue5")).at(1, () -> log.add("cue1"))
                .during(2, 4, position -> log.add("span" + position)).endAt(8);
        // ticks counts the calls to tick() up to and including the first one that returns false,
        // which is 8 for endAt(8).
        int ticks = 1;
        while (timeline.tick()) ticks++;
        assertEquals(List.of("cue1", "span0", "span1", "cue5"), log);
        assertEquals(8, ticks);
        assertFalse(new Timeline().tick(), "an empty timeline runs one tick");
    }

    @Test
    void tiersFallBackToTheDefaultAndClampToZeroToThree() {
        // 9 clamps down to 3 and -2 up to 0; the default 7 clamps to 3, which is what a null or
        // unmapped rarity receives.
        Tiers tiers = new Tiers(Map.of("rare", 1, "huge", 9, "negative", -2), 7);
        assertEquals(3, tiers.of(reward("none", null, 0.1)));
        assertEquals(3, tiers.of(reward("unknown", "unknown", 0.1)));
        assertEquals(1, tiers.of(reward("rare", "rare", 0.1)));
        assertEquals(3, tiers.of(reward("huge", "huge", 0.1)));
        assertEquals(0, tiers.of(reward("negative", "negative", 0.1)));
    }

    /** The target a request of these rounds stages first. */
    String best(RewardView... rounds) {
        // The name includes the current player count, so each call joins a player who has never
        // played before.
        Player viewer = test.join("Viewer" + test.server.getOnlinePlayers().size());
        staged.clear();
        // A show of 1000 ticks is still running when handleStop ends it, so staged holds just the
        // first target created.
        play(viewer, show(1000, -1), rounds);
        sessions.handleStop(viewer.getUniqueId());
        return staged.getFirst();
    }

    @Test
    void severalRoundsStageTheHighestTierThenTheLowestKnownChance() {
        // Tier wins over chance: legendary at 0.9 beats common at 0.01. Within one tier, the
        // lowest chance (0.1) wins, and an unknown NaN chance loses to a known one whichever order
        // they come in.
        assertEquals("legendary", best(reward("common", "common", 0.01), reward("legendary", "legendary", 0.9)));
        assertEquals("rarest", best(reward("a", "legendary", 0.3), reward("rarest", "legendary", 0.1),
                reward("b", "legendary", 0.2)));
        assertEquals("known", best(reward("unknown", "legendary", Double.NaN), reward("known", "legendary", 0.9)));
        assertEquals("known", best(reward("known", "legendary", 0.9), reward("unknown", "legendary", Double.NaN)));
    }

    @Test
    void eachWayOfEndingCompletesOnceWithItsReason() {
        Player alex = test.join("Alex");
        Player bob = test.join("Bob");
        Player carl = test.join("Carl");
        Player dave = test.join("Dave");
        Player erin = test.join("Erin");
        List<EndReason> quit = play(alex, show(1000, -1), STONE);
        List<EndReason> teleport = play(bob, show(1000, -1), STONE);
        List<EndReason> stopped = play(carl, show(1000, -1), STONE);
        List<EndReason> finished = play(dave, show(5, -1), STONE);
        List<EndReason> worldChange = play(erin, show(1000, -1), STONE);
        alex.quit();
        // Far from the anchor near the chest, so the move counts as a teleport away from the show.
        bob.teleport(new Location(test.world, 0.5, 64, 40));
        sessions.handleStop(carl.getUniqueId());
        // The event is fired directly, without moving Erin to another world.
        test.server.getPluginManager().callEvent(new PlayerChangedWorldEvent(erin));
        // Dave's five-tick show completes with FINISHED during these ticks, which frees him to
        // play again.
        test.server.tick(5);
        List<EndReason> timeout = play(dave, show(1000, -1), STONE);
        // Dave's second show lasts 1000 ticks, so the TIMEOUT seen after these 25 ticks comes from
        // the engine's time limit and not from the show.
        test.server.tick(25);
        sessions.shutdown();
        assertEquals(List.of(List.of(QUIT), List.of(TELEPORT), List.of(STOPPED), List.of(WORLD_CHANGE),
                List.of(FINISHED), List.of(TIMEOUT)), List.of(quit, teleport, stopped, worldChange, finished, timeout));
        // Every way of ending removes the show's entities.
        assertTrue(test.world.getEntities().isEmpty());
    }

    @Test
    void deathHoldsTheCompletionUntilRespawnQuitOrShutdown() {
        Player alex = test.join("Alex");
        Player bob = test.join("Bob");
        Player carl = test.join("Carl");
        List<EndReason> respawned = play(alex, show(1000, -1), STONE);
        List<EndReason> quit = play(bob, show(1000, -1), STONE);
        List<EndReason> shutdown = play(carl, show(1000, -1), STONE);
        Stream.of(alex, bob, carl).forEach(Player::die);
        test.server.tick(5);
        // Death removes the displays at once but completes nothing; each completion waits for a
        // respawn, quit or shutdown.
        assertTrue(test.world.getEntities().isEmpty());
        assertEquals(List.of(), Stream.of(respawned, quit, shutdown).flatMap(List::stream).toList());

        alex.respawn();
        // Right after the respawn Alex still counts as busy, so a new request is refused with
        // SKIPPED until the next tick delivers DEATH.
        assertEquals(List.of(SKIPPED), play(alex, show(1000, -1), STONE), "held until the next tick");
        test.server.tick(1);
        assertEquals(List.of(DEATH), respawned);
        bob.quit();
        // A quit while the completion is held releases it at once with DEATH and not QUIT.
        assertEquals(List.of(DEATH), quit);
        assertEquals(List.of(), shutdown);
        sessions.shutdown();
        test.server.tick(5);
        assertEquals(List.of(List.of(DEATH), List.of(DEATH), List.of(DEATH)), List.of(respawned, quit, shutdown));
    }

    @Test
    void busyOrDeadViewersAreSkippedAndAStartThatThrowsCompletesWithError() {
        Player alex = test.join("Alex");
        Player bob = test.join("Bob");
        Player carl = test.join("Carl");
        List<EndReason> playing = play(alex, show(1000, -1), STONE);
        // A second request from a viewer whose show is running is refused with SKIPPED and does
        // not disturb the first show.
        assertEquals(List.of(SKIPPED), play(alex, show(1000, -1), STONE));
        carl.die();
        assertEquals(List.of(SKIPPED), play(carl, show(1000, -1), STONE));

        // A start that throws completes with ERROR during play itself, leaves Bob free, and
        // removes the display it had spawned.
        assertEquals(List.of(ERROR), play(bob, show(1000, 0), STONE));
        assertFalse(sessions.isBusy(bob.getUniqueId()));
        assertEquals(1, test.world.getEntities().size(), "only Alex's show is left");
        assertEquals(List.of(), playing);
    }

    @Test
    void aShowThatThrowsEndsWithErrorWhileOthersKeepPlaying() {
        Player alex = test.join("Alex");
        Player bob = test.join("Bob");
        List<EndReason> broken = play(alex, show(1000, 3), STONE);
        List<EndReason> other = play(bob, show(10, -1), STONE);
        // Alex's show throws on its third tick, ending with ERROR, while Bob's ten-tick show keeps
        // running and ends after seven more ticks.
        test.server.tick(3);
        assertEquals(List.of(ERROR), broken);
        assertEquals(List.of(), other);
        assertEquals(1, test.world.getEntities().size());
        test.server.tick(7);
        assertEquals(List.of(FINISHED), other);
        assertTrue(test.world.getEntities().isEmpty());
    }
}

/*
 * start() edits the bundled config.yml by plain string replacement and starts a server with it.
 * watching() opens a cards crate with a single nether-star reward and ticks until its entities
 * exist. The tests then quit, move, kill, cancel, time out, or disable the plugin, and check
 * whether the show's entities are gone and whether the reward was handed over. The audience,
 * volume and density tests read what each player recorded.
 */
package io.github.ellavex.cratecinema.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ellavex.cratecinema.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import su.nightexpress.excellentcrates.api.reward.Reward;

/** J11 (how shows end) and J12 (audience and effects), through the plugin as the server runs it. */
class EngineJobsTest {

    @TempDir
    Path dir;
    /**
     * start() sets this field and the AfterEach hook closes it, so every test must call start()
     * first, or stop() throws a NullPointerException.
     */
    TestServer test;

    /** Starts with the bundled config.yml, each pair of strings replaced. */
    TestServer start(String... edits) throws Exception {
        String config = Files.readString(Path.of("src/main/resources/config.yml"));
        // The edits come as find/replace pairs. String.replace does nothing silently if the text
        // is not found, and an odd count throws an index error.
        for (int i = 0; i < edits.length; i += 2) {
            config = config.replace(edits[i], edits[i + 1]);
        }
        return test = TestServer.start(dir, Map.of("plugins/CrateCinema/config.yml", config));
    }

    @AfterEach
    void stop() {
        test.close();
    }

    /** Opens a cards crate (a common star, about 140 ticks) for a new player, who is now watching. */
    Player watching(String name) {
        Player player = test.join(name);
        test.open(player, test.crate("cards:default",
                new Reward("star", 1, new ItemStack(Material.NETHER_STAR), "Star", "common")));
        // Three ticks lets the show spawn its entities before the check.
        test.server.tick(3);
        assertFalse(test.world.getEntities().isEmpty());
        return player;
    }

    static List<Material> given(Player player) {
        return player.getInventory().getContents().stream().map(ItemStack::getType).toList();
    }

    @Test
    void finishedShowLeavesNoEntityAndGivesTheReward() throws Exception {
        start();
        Player alex = watching("Alex");
        // A count below 1000 means the show ended by itself rather than at the cap.
        assertTrue(test.tickUntilIdle(1000) < 1000);
        test.server.tick(5);
        assertEquals(List.of(Material.NETHER_STAR), given(alex));
    }

    @ParameterizedTest
    @CsvSource({"quit, true", "nether, true", "far, true", "near, false"})
    void leavingEndsTheShowAndAShortTeleportDoesNot(String move, boolean ends) throws Exception {
        start();
        Player alex = watching("Alex");
        // "far" lands 29.5 blocks from the start and "near" lands 3.5 blocks away along x; only
        // "near" keeps the show running.
        switch (move) {
            case "quit" -> alex.quit();
            case "nether" -> alex.teleport(new Location(test.server.getWorld("nether"), 0, 64, 0));
            case "far" -> alex.teleport(new Location(test.world, 0.5, 64, 30));
            default -> alex.teleport(new Location(test.world, 4, 64, 0.5));
        }
        test.server.tick(1);
        assertEquals(ends, test.world.getEntities().isEmpty());
        // Whenever the show ends, the reward is handed over at once.
        assertEquals(ends ? List.of(Material.NETHER_STAR) : List.of(), given(alex));
    }

    /** Cancels every teleport and death, as a region or minigame plugin may. */
    static final class Canceller implements Listener {
        @EventHandler
        public void onTeleport(PlayerTeleportEvent event) {
            event.setCancelled(true);
        }

        @EventHandler
        public void onDeath(PlayerDeathEvent event) {
            event.setCancelled(true);
        }
    }

    @Test
    void aCancelledTeleportOrDeathDoesNotEndTheShow() throws Exception {
        start();
        Player alex = watching("Alex");
        var plugins = test.server.getPluginManager();
        // The Canceller runs at the default NORMAL priority, before SessionListener's MONITOR
        // handlers, so those handlers see the events already cancelled.
        plugins.registerEvents(new Canceller(), plugins.getPlugin("CrateCinema"));
        alex.teleport(new Location(test.world, 0.5, 64, 30));
        alex.die();
        test.server.tick(1);
        assertFalse(test.world.getEntities().isEmpty());
        assertEquals(List.of(), given(alex));
    }

    @Test
    void showPastTheTimeLimitIsEndedAndTheRewardGiven() throws Exception {
        // The limit becomes 5 seconds, or 100 ticks. After 3 + 95 = 98 ticks nothing has been
        // given; after 5 more ticks, 103, the show has been ended.
        start("max-show-seconds: 60", "max-show-seconds: 5");
        Player alex = watching("Alex");
        test.server.tick(95);
        assertEquals(List.of(), given(alex));
        test.server.tick(5);
        assertTrue(test.world.getEntities().isEmpty());
        assertEquals(List.of(Material.NETHER_STAR), given(alex));
    }

    @Test
    void deathHoldsTheRewardUntilRespawn() throws Exception {
        start();
        Player alex = watching("Alex");
        // After death the show is gone within 200 ticks, but the reward is held until the player
        // respawns.
        alex.die();
        test.server.tick(200);
        assertTrue(test.world.getEntities().isEmpty());
        assertEquals(List.of(), given(alex));
        alex.respawn();
        test.server.tick(1);
        assertEquals(List.of(Material.NETHER_STAR), given(alex));
    }

    @Test
    void disablingThePluginEndsEveryShowAndGivesWhatIsHeld() throws Exception {
        start();
        Player alex = watching("Alex");
        Player bob = watching("Bob");
        // The second player is dead, yet disabling the plugin still hands over the reward held for
        // them.
        bob.die();
        test.server.getPluginManager().disablePlugin(test.server.getPluginManager().getPlugin("CrateCinema"));
        assertTrue(test.world.getEntities().isEmpty());
        assertEquals(List.of(Material.NETHER_STAR), given(alex));
        assertEquals(List.of(Material.NETHER_STAR), given(bob));
    }

    @ParameterizedTest
    @CsvSource({"viewer, false", "nearby, true"})
    void audienceIsTheViewerOrAlsoPlayersNearby(String audience, boolean nearbySees) throws Exception {
        start("audience: viewer", "audience: " + audience);
        Player alex = test.join("Alex");
        // Seen from the viewer at (0.5, 0.5), this player is about 10.6 blocks away and the far
        // one about 29.6, on either side of the bundled nearby radius of 16.
        Player near = test.server.join("Near", new Location(test.world, 8, 64, 8));
        Player far = test.server.join("Far", new Location(test.world, 30, 64, 3));
        test.server.dispatchCommand(alex, "cratecinema preview simple 3");
        test.tickUntilIdle(1000);
        // Show entities are hidden by default and shown to each audience member one by one.
        assertFalse(alex.shownEntities().getFirst().isVisibleByDefault());
        for (Player player : List.of(alex, near, far)) {
            boolean sees = player == alex || player == near && nearbySees;
            assertEquals(sees, !player.shownEntities().isEmpty(), player + " entities");
            assertEquals(sees, !player.sounds().isEmpty(), player + " sounds");
            assertEquals(sees, !player.particles().isEmpty(), player + " particles");
        }
    }

    @ParameterizedTest
    @CsvSource({"0.5, 2.0", "0.0, 0.0"})
    void soundVolumeAndParticleDensityScaleEffects(double volume, double density) throws Exception {
        start("sound-volume: 1.0", "sound-volume: " + volume, "particle-density: 1.0", "particle-density: " + density);
        Player alex = test.join("Alex");
        test.server.dispatchCommand(alex, "cratecinema preview simple 3");
        test.tickUntilIdle(1000);
        // The zero case sets both volume and density to 0, which leaves no sounds or particles at
        // all.
        if (volume == 0) {
            assertEquals(List.of(), alex.sounds());
            assertEquals(List.of(), alex.particles());
            return;
        }
        // The simple show's dots ring at volume 0.8; its tier-3 reveal sends one firework burst of 75.
        assertEquals(List.of((float) (0.8f * volume)), alex.sounds().stream()
                .filter(sound -> sound.sound() == Sound.BLOCK_NOTE_BLOCK_PLING).map(Player.SoundPlayed::volume)
                .distinct().toList());
        // The burst count scales with density: 75 × 2.0 gives 150.
        assertEquals(List.of((int) Math.round(75 * density)), alex.particles().stream()
                .filter(sent -> sent.particle() == Particle.FIREWORK).map(Player.ParticleSent::count).toList());
    }
}

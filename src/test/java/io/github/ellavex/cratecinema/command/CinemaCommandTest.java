/*
 * Each test gets a fresh server with one operator already joined, and the AfterEach hook closes
 * it. The tests drive /cratecinema through dispatchCommand and suggest, then read back the
 * player's messages, the entities shown to that player, and the world's entities.
 */
package io.github.ellavex.cratecinema.command;

import static org.junit.jupiter.api.Assertions.*;

import io.github.ellavex.cratecinema.TestServer;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J4 usage and tab completion, J5 previews and their refusals, through the registered /cratecinema. */
class CinemaCommandTest {

    /**
     * These ids are sorted by name, which is how the usage and unknown-show messages list them.
     * The registration order checked in PluginTest is different.
     */
    private static final String SHOWS = "[cards, cinema_test, orbit, rift, simple, starfall]";
    @TempDir Path dir;
    private TestServer s;
    private Player alex;

    @BeforeEach
    void start() throws Exception {
        s = TestServer.start(dir);
        alex = s.join("Alex");
    }

    @AfterEach
    void stop() {
        s.close();
    }

    @Test
    void usageListsShowsAndSuggestionsCompleteEachWord() {
        // A bare command, an unknown subcommand, and a preview with no show all end with the same
        // two usage lines, so the check reads the last two messages.
        for (String line : List.of("cratecinema", "cratecinema nonsense", "cratecinema preview")) {
            s.server.dispatchCommand(alex, line);
            assertEquals(List.of("§eUsage: /cratecinema preview <show> [tier 0-3] | /cratecinema reload",
                    "§eShows: " + SHOWS), alex.messages().subList(alex.messages().size() - 2, alex.messages().size()));
        }
        assertEquals(List.of("preview", "reload"), s.server.suggest(alex, "cratecinema "));
        // Subcommands complete and match regardless of case: "RE" gives reload, and "PREVIEW" is
        // accepted before the tier suggestions.
        assertEquals(List.of("reload"), s.server.suggest(alex, "cratecinema RE"));
        assertEquals(List.of("cards", "cinema_test"), s.server.suggest(alex, "cratecinema preview c"));
        assertEquals(List.of("0", "1", "2", "3"), s.server.suggest(alex, "cratecinema PREVIEW orbit "));
        assertEquals(List.of(), s.server.suggest(alex, "cratecinema reload "));

        // The guest is not an operator, so no suggestions appear and the dispatch returns false.
        Player guest = s.server.join("Guest", alex.getLocation());
        assertEquals(List.of(), s.server.suggest(guest, "cratecinema "));
        assertFalse(s.server.dispatchCommand(guest, "cratecinema reload"));
    }

    @Test
    void previewPlaysAboveTheTargetedBlockWithTheHeldItem() {
        alex.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND));
        // The show id is also matched regardless of case.
        s.server.dispatchCommand(alex, "cratecinema preview CINEMA_TEST 0");
        ItemDisplay item = (ItemDisplay) alex.shownEntities().getFirst();
        assertEquals(Material.DIAMOND, item.getItemStack().getType());
        // The chest block is at (0, 64, 3); one block up and centred gives (0.5, 65.5, 3.5).
        assertEquals("world(0.50, 65.50, 3.50)", item.getLocation().toString());
    }

    @Test
    void previewWithoutTargetPlaysAheadWithANetherStarInTheTierRarity() {
        // With yaw 180 the player faces negative z, away from the chest, so nothing is targeted
        // and the show plays three blocks ahead: z goes from 0.5 to -2.5.
        Player bo = s.server.join("Bo", new Location(s.world, 0.5, 64, 0.5, 180, 30));
        bo.setOp(true);
        s.server.dispatchCommand(bo, "cratecinema preview simple 1");
        TextDisplay label = (TextDisplay) bo.shownEntities().getFirst();
        assertEquals("world(0.50, 66.52, -2.50)", label.getLocation().toString()); // eye height + the show's 0.9
        s.server.tick(45);
        // Tier 1 shows the rarity as "Rare", and a preview with an empty hand reveals a nether
        // star.
        assertEquals("§fNether Star\n§9Rare §8· §75.0%", label.getText());
    }

    @Test
    void previewRefusals() {
        var console = s.server.getConsoleSender();
        s.server.dispatchCommand(console, "cratecinema preview cards");
        assertEquals(List.of("Only players can preview shows."), console.messages());

        s.server.dispatchCommand(alex, "cratecinema preview Nope");
        assertEquals("§cUnknown show 'Nope'. Shows: " + SHOWS, alex.messages().getLast());
        // "two" is not a number, so the tier is refused; the check below confirms that neither
        // refusal spawned anything.
        s.server.dispatchCommand(alex, "cratecinema preview cards two");
        assertEquals("§cTier must be a number from 0 to 3.", alex.messages().getLast());
        assertEquals(List.of(), s.world.getEntities());

        s.server.dispatchCommand(alex, "cratecinema preview simple 9"); // out of range: clamped to 3
        // The clamped preview is still running, so this second preview is refused and only its
        // single entity exists.
        s.server.dispatchCommand(alex, "cratecinema preview cards");
        assertEquals("§cYou are still watching a show.", alex.messages().getLast());
        assertEquals(1, s.world.getEntities().size());
        s.server.tick(70);
        // The clamped tier 3 shows as Legendary.
        assertTrue(((TextDisplay) alex.shownEntities().getFirst()).getText().contains("§6Legendary"));
    }
}

package io.github.ellavex.cratecinema.command;

import io.github.ellavex.cratecinema.engine.RarityView;
import io.github.ellavex.cratecinema.engine.RewardView;
import io.github.ellavex.cratecinema.engine.SessionManager;
import io.github.ellavex.cratecinema.engine.Show;
import io.github.ellavex.cratecinema.engine.ShowCatalog;
import io.github.ellavex.cratecinema.engine.ShowRequest;
import io.github.ellavex.cratecinema.engine.ShowRound;
import io.github.ellavex.cratecinema.engine.Tiers;
import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The {@code /cratecinema} command: previews of shows for players (tuning the look) and a
 * reload. Both entry points funnel into the session engine; nothing here plays its own frames.
 */
public final class CinemaCommand implements BasicCommand {

    /** The Brigadier label a lifecycle registration should use. */
    public static final String LABEL = "cratecinema";
    /** The one-line summary the server shows next to the command. */
    public static final String DESCRIPTION = "Preview shows and reload the configuration.";

    /**
     * Covers both preview and reload; the server checks it before execute or suggest run.
     */
    private static final String PERMISSION = "cratecinema.admin";

    // Fixed preview values, so a preview never draws from real ECrates configuration
    // (items, rarities, rounds).
    private static final String[] TIER_NAMES =
            {"§fCommon", "§9Rare", "§dEpic", "§6Legendary"};
    /**
     * Indexed by tier, like TIER_NAMES: four entries each, matching the preview_0 to preview_3
     * keys below.
     */
    private static final Color[] TIER_COLORS = {
            Color.WHITE, Color.fromRGB(0x5555FF), Color.fromRGB(0xAA00AA), Color.fromRGB(0xFFAA00)};
    private static final Material[] FILLERS = {
            Material.IRON_INGOT, Material.GOLD_INGOT, Material.EMERALD, Material.DIAMOND,
            Material.BREAD, Material.GOLDEN_APPLE, Material.EXPERIENCE_BOTTLE, Material.ENDER_PEARL};

    /** How far away the block the previewer looks at may be to anchor the show. */
    private static final int REACH = 8;

    /** Fixed valid vocabulary for previews: every tier reveal works on every show. */
    private static final Tiers PREVIEW_TIERS = new Tiers(
            Map.of("preview_0", 0, "preview_1", 1, "preview_2", 2, "preview_3", 3), 0);

    private final ShowCatalog shows;
    private final SessionManager sessions;
    private final BooleanSupplier reload;

    /**
     * @param reload re-reads the configuration and reports whether it took; not-taken errors
     *               are already logged, and running shows keep the settings they started with
     */
    public CinemaCommand(final ShowCatalog shows, final SessionManager sessions,
                         final BooleanSupplier reload) {
        this.shows = shows;
        this.sessions = sessions;
        this.reload = reload;
    }

    @Override
    public String permission() {
        return PERMISSION;
    }

    @Override
    public void execute(final CommandSourceStack source, final String[] args) {
        CommandSender sender = source.getSender();
        // Tested before preview; any extra arguments after "reload" are ignored.
        if (args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
            boolean applied = reload.getAsBoolean();
            sender.sendMessage(applied
                    ? "§aCrateCinema's config.yml reloaded. Shows already running are not"
                            + " affected. Use /ecrates reload for the shows' own settings."
                    : "§cCould not reload; the previous configuration is still in use."
                            + " See the console.");
            return;
        }
        // "preview" without a show name falls through to the usage text.
        if (args.length >= 2 && args[0].equalsIgnoreCase("preview")) {
            preview(sender, args);
            return;
        }
        sender.sendMessage("§eUsage: /cratecinema preview <show> [tier 0-3] | /cratecinema reload");
        sender.sendMessage("§eShows: " + shows.names());
    }

    private void preview(final CommandSender sender, final String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can preview shows.");
            return;
        }
        // Show names are looked up in lower case; the error echoes what the player typed.
        Optional<Show> show = shows.get(args[1].toLowerCase(Locale.ROOT));
        if (show.isEmpty()) {
            sender.sendMessage("§cUnknown show '" + args[1] + "'. Shows: " + shows.names());
            return;
        }
        // Without a tier argument the preview uses the top tier.
        int tier = Tiers.MAX;
        if (args.length >= 3) {
            try {
                // Only non-numbers are rejected; numbers go through Tiers.clamp before they index
                // the tier arrays.
                tier = Tiers.clamp(Integer.parseInt(args[2]));
            } catch (NumberFormatException invalidNumber) {
                sender.sendMessage("§cTier must be a number from 0 to 3.");
                return;
            }
        }
        // One show per player: a second preview is refused until the first one ends.
        if (sessions.isBusy(player.getUniqueId())) {
            sender.sendMessage("§cYou are still watching a show.");
            return;
        }
        ItemStack held = player.getInventory().getItemInMainHand();
        // A copy, so the show never holds the player's own stack; an empty hand shows a nether
        // star instead.
        ItemStack icon = held.getType().isAir() ? new ItemStack(Material.NETHER_STAR) : held.clone();
        RarityView rarity = new RarityView("preview_" + tier, TIER_NAMES[tier], TIER_COLORS[tier]);
        // The held item stands in for the reward a real round would give.
        RewardView target = new RewardView(icon, "§f" + displayName(icon), rarity, 0.05);
        List<RewardView> fillers = new ArrayList<>();
        for (Material material : FILLERS) {
            fillers.add(new RewardView(new ItemStack(material), "", null, Double.NaN));
        }
        ShowRequest request = new ShowRequest(player, anchor(player),
                List.of(new ShowRound(target, fillers)));
        // Played against the fixed preview tiers, never the live config.
        sessions.play(show.get(), request, reason -> { }, PREVIEW_TIERS);
    }

    private static String displayName(final ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            return meta.getDisplayName();
        }
        StringBuilder name = new StringBuilder();
        // A material without a display name is title-cased from its enum name, e.g. GOLDEN_APPLE
        // becomes "Golden Apple".
        for (String word : item.getType().name().toLowerCase(Locale.ROOT).split("_")) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    /** Where the show floats: on the targeted block, else out in front. */
    private static Location anchor(final Player player) {
        Block block = player.getTargetBlockExact(REACH);
        if (block != null) {
            // Centered on the block and half a block above its top: a full block gives y + 1.5, a
            // bottom slab y + 1.0.
            return block.getLocation().add(0.5, block.getBoundingBox().getHeight() + 0.5, 0.5);
        }
        // Flattened to the horizontal, so the show sits at eye height three blocks ahead whatever
        // the pitch.
        return player.getEyeLocation().add(player.getEyeLocation().getDirection()
                .setY(0).normalize().multiply(3));
    }

    @Override
    public List<String> suggest(final CommandSourceStack source, final String[] args) {
        if (args.length <= 1) {
            // No arguments yet: offer both subcommands unfiltered.
            if (args.length == 0) {
                return List.of("preview", "reload");
            }
            return List.of("preview", "reload").stream()
                    .filter(sub -> sub.startsWith(args[0].toLowerCase(Locale.ROOT)))
                    .toList();
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("preview")) {
            return shows.names().stream()
                    .filter(id -> id.startsWith(args[1].toLowerCase(Locale.ROOT))).toList();
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("preview")) {
            // Only the four tiers the preview arrays hold are suggested.
            return List.of("0", "1", "2", "3");
        }
        return List.of();
    }
}

/*
 * Each SettingsFile is built directly from a values YAML, a defaults YAML, and a Logger whose
 * log(LogRecord) override captures every message into warnings. The tests then check what each
 * getter returns and exactly which warnings it logged. Absent keys fall back silently, present bad
 * values warn and fall back, and a bad or missing default throws. The last two tests read the
 * bundled config.yml and show files as both values and defaults, and expect no warnings.
 */
package io.github.ellavex.cratecinema.config;

import static org.junit.jupiter.api.Assertions.*;

import io.github.ellavex.cratecinema.engine.EngineSettings;
import io.github.ellavex.cratecinema.engine.RarityView;
import io.github.ellavex.cratecinema.engine.RewardView;
import io.github.ellavex.cratecinema.shows.ShowType;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** SettingsFile's parsing and fallback rules, and the bundled config.yml and shows/*.yml as read. */
class SettingsFileTest {

    /**
     * The warning text lists CRATE_PLUGIN as "crate-plugin"; a value is matched after trimming
     * spaces and ignoring case, so "crate plugin" with a space does not match.
     */
    enum Mode { CRATE_PLUGIN, VIEWER }

    private final List<String> warnings = new ArrayList<>();
    /**
     * Overriding log(LogRecord) catches records of every level, not only warnings.
     */
    private final Logger logger = new Logger("test", null) {
        @Override
        public void log(LogRecord record) {
            warnings.add(record.getMessage());
        }
    };

    private static YamlConfiguration yaml(String text) throws Exception {
        YamlConfiguration config = new YamlConfiguration();
        config.loadFromString(text);
        return config;
    }

    /**
     * "t.yml" is the file name that each warning starts with.
     */
    private SettingsFile file(String values, String defaults) throws Exception {
        return new SettingsFile("t.yml", yaml(values), yaml(defaults), logger);
    }

    @Test
    void tierValuesAreOneNumberOrFourAndAnyBadEntryRejectsAllFour() throws Exception {
        // Results by key: "one" expands to four copies; "short" has three entries and falls back;
        // "half" has 2.5, which is not whole, so all four entries are rejected; "high" has 9,
        // above 5; "turns" is accepted as doubles; "nan" is rejected. That gives four warnings:
        // short, half, high and nan.
        SettingsFile f = file("one: 2\nshort: [1, 2, 3]\nhalf: [1, 2, 2.5, 3]\nhigh: [1, 2, 3, 9]\n"
                + "turns: [0.5, 1, 1.5, 2]\nnan: [1, .nan, 1, 1]\n", "one: 4\nshort: 4\nhalf: 4\n"
                + "high: [4, 5, 4, 5]\nturns: 3\nnan: 3\n");
        assertArrayEquals(new int[] {2, 2, 2, 2}, f.tierInts("one", 0, 5));
        assertArrayEquals(new int[] {4, 4, 4, 4}, f.tierInts("short", 0, 5));
        assertArrayEquals(new int[] {4, 4, 4, 4}, f.tierInts("half", 0, 5));
        assertArrayEquals(new int[] {4, 5, 4, 5}, f.tierInts("high", 0, 5));
        assertArrayEquals(new double[] {0.5, 1, 1.5, 2}, f.tierDoubles("turns", 0, 5));
        assertArrayEquals(new double[] {3, 3, 3, 3}, f.tierDoubles("nan", 0, 5));
        assertEquals(4, warnings.size());
    }

    @Test
    void integersAreRangeCheckedBeforeRoundingAndMapEntriesOutsideTheRangeSkipped() throws Exception {
        // "up" (2.6) passes the 0 to 3 range check and then rounds to 3. "over" (3.4) fails the
        // range check before it would round to 3, so it falls back to 1. In the map, c (2.5), d
        // (4) and e (x) are dropped, which with "over" makes four warnings.
        SettingsFile f = file("up: 2.6\nover: 3.4\ntiers: {a: 2, b: 2.0, c: 2.5, d: 4, e: x}\n",
                "up: 1\nover: 1\ntiers: {z: 1}\n");
        assertEquals(3, f.integer("up", 0, 3));
        assertEquals(1, f.integer("over", 0, 3));
        assertEquals(Map.of("a", 2, "b", 2), f.intMap("tiers", 0, 3));
        assertEquals(4, warnings.size());
    }

    @Test
    void choicesMaterialsAndColoursAreNormalisedOrFallBack() throws Exception {
        // The minecraft: prefix is accepted. DIAMOND is not a block, so MAGMA_BLOCK is used.
        // Lowercase hex is accepted, but three-digit hex is not.
        SettingsFile f = file("a: ' Crate-Plugin '\nb: crate plugin\ncard: minecraft:diamond\nblock: diamond\n"
                + "glow: '#aa3cff'\ndull: '#FFF'\n", "a: viewer\nb: viewer\ncard: MAP\nblock: MAGMA_BLOCK\n"
                + "glow: '#000000'\ndull: '#000000'\n");
        assertEquals(Mode.CRATE_PLUGIN, f.choice("a", Mode.class));
        assertEquals(Mode.VIEWER, f.choice("b", Mode.class));
        assertEquals(Material.DIAMOND, f.material("card", Material::isItem, "an item"));
        assertEquals(Material.MAGMA_BLOCK, f.material("block", Material::isBlock, "a block"));
        assertEquals(0xAA3CFF, f.color("glow").asRGB());
        assertEquals(0, f.color("dull").asRGB());
        assertEquals(List.of("t.yml: 'b' should be one of [crate-plugin, viewer]; using the default.",
                "t.yml: 'block' should be a block; using the default.",
                "t.yml: 'dull' should be a colour like \"#AA3CFF\"; using the default."), warnings);
    }

    @Test
    void absentKeysFallBackSilentlyPresentBadOnesWarnAndBrokenDefaultsThrow() throws Exception {
        // "flag: 1" is not a boolean and "high" is not a number, which gives the two warnings;
        // "name" and "tiers" are absent and fall back silently.
        SettingsFile f = file("flag: 1\nsection:\n  ratio: high\n",
                "flag: false\nsection: {ratio: 0.5}\nname: Cards\nbad: [1, 2]\ntiers: {z: 1}\n");
        assertEquals("Cards", f.text("name"));
        assertFalse(f.bool("flag"));
        assertEquals(0.5, f.decimal("section.ratio", 0, 1));
        assertEquals(Map.of("z", 1), f.intMap("tiers", 0, 3));
        assertEquals(2, warnings.size());
        // A key absent from both YAMLs, a two-entry tier default, and "Cards" read as a material
        // all throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> f.bool("missing"));
        assertThrows(IllegalStateException.class, () -> f.tierInts("bad", 0, 5));
        assertThrows(IllegalStateException.class, () -> f.material("name", Material::isItem, "an item"));
    }

    @Test
    void bundledConfigReadsIntoTheSettingsWithoutWarnings() throws Exception {
        YamlConfiguration bundled = yaml(resource("config.yml"));
        // Passing the same YAML as both values and defaults means every value is read from the
        // bundled file itself.
        PluginSettings settings = PluginSettings.read(new SettingsFile("config.yml", bundled, bundled, logger));
        EngineSettings engine = settings.engine();
        assertFalse(settings.debug());
        assertEquals("§cYou are already watching a crate opening.", settings.busyMessage());
        assertEquals(List.of(EngineSettings.Audience.VIEWER, 16.0, 1.0, 1.0, 50, 1200), List.of(engine.audience(),
                engine.nearbyRadius(), engine.soundVolume(), engine.particleDensity(), engine.maxConcurrentShows(),
                engine.maxShowTicks()));
        // The tier ids map to 0 through 3, and an unknown id such as "mythic" maps to 0.
        assertEquals(List.of(0, 1, 2, 3, 0), List.of("common", "rare", "epic", "legendary", "mythic").stream()
                .map(id -> engine.tiers().of(new RewardView(new ItemStack(Material.STONE), "",
                        new RarityView(id, id, Color.WHITE), 0.5))).toList());
        assertEquals(List.of(), warnings);
    }

    @Test
    void bundledShowFilesReadIntoTheirShowsWithoutWarnings() throws Exception {
        for (ShowType type : ShowType.ALL) {
            YamlConfiguration bundled = yaml(resource(type.defaultsResource()));
            // Each bundled show file builds its show, and the show's id matches its ShowType.
            assertEquals(type.id(), type.create(new SettingsFile(type.id(), bundled, bundled, logger)).id());
        }
        assertEquals(List.of(), warnings);
    }

    private static String resource(String path) throws Exception {
        // The leading "/" resolves the path from the root of the classpath.
        try (InputStream in = SettingsFileTest.class.getResourceAsStream("/" + path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

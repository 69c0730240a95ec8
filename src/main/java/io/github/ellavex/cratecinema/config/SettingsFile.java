package io.github.ellavex.cratecinema.config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Logger;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.jspecify.annotations.Nullable;

/**
 * One settings file (the global {@code config.yml} or a show's {@code shows/*.yml}) on a defaults
 * layer from the embedded resource: broken individual values are logged and replaced by the
 * defaults — a single typo never breaks the configuration. Only when the embedded defaults
 * themselves lack a key or are broken, {@link IllegalStateException} is thrown, and
 * {@link LiveConfig} keeps the previous good snapshot during reloads.
 */
public final class SettingsFile {

  private final String fileName;
  private final ConfigurationSection values;
  private final Configuration defaults;
  private final Logger logger;

  public SettingsFile(String fileName, ConfigurationSection values, Configuration defaults,
      Logger logger) {
    this.fileName = fileName;
    this.values = values;
    this.defaults = defaults;
    this.logger = logger;
  }

  /**
   * Four per-tier whole numbers: one number applies to all four tiers, a YAML list sets all four
   * explicitly, and each value must be a whole number from {@code min} to {@code max}.
   */
  public int[] tierInts(String key, int min, int max) {
    // A value that fails in any way replaces all four tiers with the default, never just one.
    int[] raw = parseTierInts(values.get(key), min, max);
    if (raw == null) {
      warnInvalid(key, "4 whole numbers from " + min + " to " + max);
      raw = parseTierInts(defaults.get(key), min, max);
    }
    return requireDefault(raw, key);
  }

  /**
   * Four per-tier numbers: a single number applies to all four tiers, a YAML list sets all four
   * explicitly, and each value must lie between {@code min} and {@code max}.
   */
  public double[] tierDoubles(String key, double min, double max) {
    double[] raw = parseTierDoubles(values.get(key), min, max);
    if (raw == null) {
      warnInvalid(key, "4 numbers from " + min + " to " + max);
      raw = parseTierDoubles(defaults.get(key), min, max);
    }
    return requireDefault(raw, key);
  }

  public boolean bool(String key) {
    Object raw = values.get(key);
    if (raw instanceof Boolean flag) {
      return flag;
    }
    warnInvalid(key, "true or false");
    if (defaults.get(key) instanceof Boolean flag) {
      return flag;
    }
    throw missingDefault(key);
  }

  public String text(String key) {
    Object raw = values.get(key);
    if (raw instanceof String text) {
      return text;
    }
    warnInvalid(key, "text");
    if (defaults.get(key) instanceof String text) {
      return text;
    }
    throw missingDefault(key);
  }

  /** A string from a fixed set, normalised lowercase-with-dashes → an enum constant. */
  public <E extends Enum<E>> E choice(String key, Class<E> type) {
    E value = parseChoice(values.get(key), type);
    if (value == null) {
      warnInvalid(key, "one of " + Arrays.stream(type.getEnumConstants())
          .map(option -> option.name().toLowerCase(Locale.ROOT).replace('_', '-')).toList());
      value = parseChoice(defaults.get(key), type);
    }
    return requireDefault(value, key);
  }

  public int integer(String key, int min, int max) {
    // The range check runs before rounding, so with max 3 the value 3.4 is rejected while 2.6
    // becomes 3.
    double value = decimal(key, min, max);
    return (int) Math.round(value);
  }

  /**
   * A name → int map: entry order follows the file, non-integers and values outside
   * {@code min}..{@code max} are logged and skipped. An absent key means an empty map.
   */
  public Map<String, Integer> intMap(String key, int min, int max) {
    // Entries are not merged: when the file has this section, only its entries are used.
    ConfigurationSection section = values.getConfigurationSection(key);
    if (section == null) {
      section = defaults.getConfigurationSection(key);
    }
    Map<String, Integer> result = new LinkedHashMap<>();
    if (section == null) {
      return result;
    }
    for (String name : section.getKeys(false)) {
      Object raw = section.get(name);
      // Whole-valued numbers only: 2.0 is accepted as 2, while 2.5 or a string is skipped.
      if (raw instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())
          && n.intValue() >= min && n.intValue() <= max) {
        result.put(name, n.intValue());
      } else {
        logger.warning(fileName + ": '" + key + "." + name + "' should be a whole number from "
            + min + " to " + max + "; ignoring it.");
      }
    }
    return result;
  }

  public double decimal(String key, double min, double max) {
    Object raw = values.get(key);
    // NaN fails both comparisons, so it is rejected like any out-of-range number.
    if (raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max) {
      return n.doubleValue();
    }
    warnInvalid(key, "a number from " + min + " to " + max);
    Object fallback = defaults.get(key);
    if (fallback instanceof Number n) {
      return n.doubleValue();
    }
    throw missingDefault(key);
  }

  /** A {@link Material} passing {@code valid}, falling back to the default (which must be valid). */
  public Material material(String key, Predicate<Material> valid, String expectation) {
    Material value = parseMaterial(values.get(key), valid);
    if (value == null) {
      warnInvalid(key, expectation);
      value = parseMaterial(defaults.get(key), valid);
    }
    return requireDefault(value, key);
  }

  /** A {@code #RRGGBB} hex colour (e.g. {@code "#AA3CFF"}). */
  public Color color(String key) {
    Color value = parseColor(values.get(key));
    if (value == null) {
      warnInvalid(key, "a colour like \"#AA3CFF\"");
      value = parseColor(defaults.get(key));
    }
    return requireDefault(value, key);
  }

  // ── Warning + parsing ────────────────────────────────────────────────────────────────────────

  /** Warns about a present but unusable value; absent keys silently fall back to the default. */
  private void warnInvalid(String key, String expectation) {
    // contains(key, true) ignores the defaults layer, so a key that is simply absent logs nothing.
    if (values.contains(key, true)) {
      logger.warning(fileName + ": '" + key + "' should be " + expectation
          + "; using the default.");
    }
  }

  private static int @Nullable [] parseTierInts(@Nullable Object raw, int min, int max) {
    double[] doubles = parseTierDoubles(raw, min, max);
    if (doubles == null) {
      return null;
    }
    int[] result = new int[doubles.length];
    for (int i = 0; i < doubles.length; i++) {
      // Rejects the whole list instead of truncating any value.
      if (doubles[i] != Math.rint(doubles[i])) {
        return null; // "3.5" must not silently truncate to 3
      }
      result[i] = (int) doubles[i];
    }
    return result;
  }

  private static double @Nullable [] parseTierDoubles(@Nullable Object raw, double min, double max) {
    // Always four tiers, matching tiers 0 to 3.
    int tierCount = 4;
    double[] result = new double[tierCount];
    // A single number fills every tier, for example 2 becomes [2, 2, 2, 2].
    if (raw instanceof Number n) {
      Arrays.fill(result, n.doubleValue());
    } else if (raw instanceof List<?> list && list.size() == tierCount) {
      for (int i = 0; i < tierCount; i++) {
        if (!(list.get(i) instanceof Number n)) {
          return null;
        }
        result[i] = n.doubleValue();
      }
    } else {
      return null;
    }
    // One value out of range rejects all four, so the caller falls back to the default for every
    // tier. NaN fails both comparisons, so it is rejected too.
    for (double value : result) {
      if (!(value >= min && value <= max)) {
        return null;
      }
    }
    return result;
  }

  /** Case-insensitive, dash-tolerant match of a trimmed name against the enum constants. */
  private static <E extends Enum<E>> @Nullable E parseChoice(@Nullable Object raw, Class<E> type) {
    if (!(raw instanceof String name)) {
      return null;
    }
    // For example " crate-plugin " becomes CRATE_PLUGIN.
    String wanted = name.trim().toUpperCase(Locale.ROOT).replace('-', '_');
    for (E option : type.getEnumConstants()) {
      if (option.name().equals(wanted)) {
        return option;
      }
    }
    return null;
  }

  private static @Nullable Material parseMaterial(@Nullable Object raw, Predicate<Material> valid) {
    if (!(raw instanceof String name)) {
      return null;
    }
    // matchMaterial accepts names such as "diamond" or "minecraft:diamond"; the predicate then
    // limits which ones count.
    Material found = Material.matchMaterial(name.trim());
    return found != null && valid.test(found) ? found : null;
  }

  /** A {@code #RRGGBB} string as a {@link Color}, or {@code null} for anything else. */
  private static @Nullable Color parseColor(@Nullable Object raw) {
    if (!(raw instanceof String text)) {
      return null;
    }
    String hex = text.trim().toUpperCase(Locale.ROOT);
    // Exactly six hex digits are required, so "#FFF", colour names or a missing "#" all fall back
    // to the default.
    if (!hex.matches("#[0-9A-F]{6}")) {
      return null;
    }
    // For example "#AA3CFF" becomes the RGB value 0xAA3CFF.
    return Color.fromRGB(Integer.parseInt(hex.substring(1), 16));
  }

  private <T> T requireDefault(@Nullable T value, String key) {
    if (value == null) {
      throw missingDefault(key);
    }
    return value;
  }

  /**
   * Returned rather than thrown, so that callers can write "throw missingDefault(key)" and the
   * compiler knows the method ends there.
   */
  private IllegalStateException missingDefault(String key) {
    return new IllegalStateException(
        "Default for '" + key + "' in " + fileName + " is missing or invalid");
  }
}

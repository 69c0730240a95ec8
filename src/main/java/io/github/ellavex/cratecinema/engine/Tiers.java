package io.github.ellavex.cratecinema.engine;

import java.util.Map;

/**
 * Maps rarities to a celebration tier.
 *
 * <p>Shows measure intensity in tiers, never in "rare rarity" or "epic rarity". The mapping is
 * server config; this type only applies it.
 */
public final class Tiers {

  /** The top tier. */
  public static final int MAX = 3;

  private final Map<String, Integer> tierByRarity;
  private final int defaultTier;

  public Tiers(Map<String, Integer> tierByRarity, int defaultTier) {
    this.tierByRarity = Map.copyOf(tierByRarity);
    // The default is clamped once here and mapped tiers on each lookup, so no tier outside 0 to
    // MAX escapes this type.
    this.defaultTier = clamp(defaultTier);
  }

  /** The tier of a reward. Unknown or absent rarity falls back to the configured default. */
  public int of(RewardView reward) {
    RarityView rarity = reward.rarity();
    if (rarity == null) return defaultTier;

    Integer tier = tierByRarity.get(rarity.id());
    return tier == null ? defaultTier : clamp(tier);
  }

  /** Limits a tier to the range 0 to {@link #MAX}. */
  public static int clamp(int tier) {
    return Math.max(0, Math.min(MAX, tier));
  }
}

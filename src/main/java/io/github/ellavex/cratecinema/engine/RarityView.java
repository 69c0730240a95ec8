package io.github.ellavex.cratecinema.engine;

import org.bukkit.Color;

/** The plain-Bukkit slice of a rarity. No Adventure type on the boundary. */
public record RarityView(String id, String name, Color color) {}

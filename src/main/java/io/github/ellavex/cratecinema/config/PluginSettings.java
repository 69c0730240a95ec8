package io.github.ellavex.cratecinema.config;

import io.github.ellavex.cratecinema.engine.EngineSettings;
import io.github.ellavex.cratecinema.engine.Tiers;

/** Everything {@code config.yml} controls, read once and validated. */
public record PluginSettings(boolean debug, EngineSettings engine, String busyMessage) {

    static PluginSettings read(final SettingsFile config) {
        // Tier values and the default tier must both lie in 0 to Tiers.MAX.
        Tiers tiers = new Tiers(
                config.intMap("tiers", 0, Tiers.MAX),
                config.integer("default-tier", 0, Tiers.MAX));
        EngineSettings engine = new EngineSettings(tiers,
                config.choice("audience", EngineSettings.Audience.class),
                config.decimal("nearby-radius", 1.0, 64.0),
                config.decimal("effects.sound-volume", 0.0, 4.0),
                config.decimal("effects.particle-density", 0.0, 4.0),
                config.integer("limits.max-concurrent-shows", 1, 10_000),
                config.integer("limits.max-show-seconds", 5, 300) * 20);
        return new PluginSettings(config.bool("debug"), engine,
                colorize(config.text("messages.already-watching")));
    }

    /**
     * Config strings are written for humans: {@code &} stands for the section sign of the
     * legacy Minecraft color and format codes.
     */
    private static String colorize(final String text) {
        // Only valid code characters are replaced, in either case: "&aHi" becomes "§aHi", "&zHi"
        // stays as is.
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}

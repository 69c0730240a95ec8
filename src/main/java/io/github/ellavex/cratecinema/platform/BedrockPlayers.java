package io.github.ellavex.cratecinema.platform;

import org.bukkit.entity.Player;

/**
 * Whether a player is connected through a Bedrock client.
 */
@FunctionalInterface
public interface BedrockPlayers {

    /** A registry that treats every player as Java Edition. */
    BedrockPlayers NONE = player -> false;

    /**
     * Whether the player is connected through Bedrock Edition.
     *
     * @param player the player to classify
     * @return {@code true} if the player is a Bedrock client
     */
    boolean isBedrock(Player player);
}

/*
 * Answers the Bedrock check by asking Floodgate's API, fetched once when this object is built,
 * whether the player's UUID belongs to a Floodgate player.
 */
package io.github.ellavex.cratecinema.integration.floodgate;

import io.github.ellavex.cratecinema.platform.BedrockPlayers;

import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * {@link BedrockPlayers} backed by Floodgate.
 */
public final class FloodgateBedrockPlayers implements BedrockPlayers {

    private final FloodgateApi api = FloodgateApi.getInstance();

    @Override
    public boolean isBedrock(Player player) {
        return api.isFloodgatePlayer(player.getUniqueId());
    }
}

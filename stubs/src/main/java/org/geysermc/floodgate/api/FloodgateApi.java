// Stand-in for the Floodgate API (see README): tells which players joined from Bedrock.
package org.geysermc.floodgate.api;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class FloodgateApi {

    private static FloodgateApi instance;

    private final Set<UUID> bedrockPlayers = new HashSet<>();

    /** The API of the enabled floodgate plugin. */
    public static FloodgateApi getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Floodgate is not enabled");
        }
        return instance;
    }

    /** Set by the floodgate plugin: its fresh API when enabled, null when disabled. */
    public static void setInstance(FloodgateApi api) {
        instance = api;
    }

    public boolean isFloodgatePlayer(UUID playerId) {
        return bedrockPlayers.contains(playerId);
    }

    /** Makes the player count as a Bedrock player. */
    public void markBedrock(UUID playerId) {
        bedrockPlayers.add(playerId);
    }
}

package io.github.ellavex.cratecinema.integration.excellentcrates;

import io.github.ellavex.cratecinema.engine.SessionManager;
import io.github.ellavex.cratecinema.engine.Show;
import io.github.ellavex.cratecinema.platform.BedrockPlayers;

import java.util.function.Function;
import java.util.logging.Logger;

import su.nightexpress.excellentcrates.api.reward.preview.RewardPreviewAPI;

/**
 * The services needed to play shows for ExcellentCrates openings, in one handle.
 *
 * {@link #requests()} is a function because the {@code RewardPreviewAPI} it needs is only given
 * when a request is built.
 */
record ShowRuntime(
    SessionManager sessions,
    BedrockPlayers bedrock,
    Show fallback,
    Function<RewardPreviewAPI, ShowRequests> requests,
    InterruptedOpenings interrupted,
    Logger logger
) {
}

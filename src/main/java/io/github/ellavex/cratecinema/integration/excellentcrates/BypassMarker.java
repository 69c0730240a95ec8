package io.github.ellavex.cratecinema.integration.excellentcrates;

import su.nightexpress.engine.entity.EntityComponentKey;
import su.nightexpress.excellentcrates.api.crate.pipeline.context.PipelineComponent;

/**
 * PipelineContext marker: this opening must not be turned into a show. The session guard stage
 * sets it for Bedrock players under {@code bedrock-mode: crate-plugin}, and the processor then
 * leaves the opening to ExcellentCrates.
 */
final class BypassMarker implements PipelineComponent {

    static final EntityComponentKey<BypassMarker> KEY = EntityComponentKey.of("cratecinema_bypass", BypassMarker.class);
    /**
     * Stateless, so one shared instance serves every opening. The processor only checks that
     * something is present under KEY.
     */
    static final BypassMarker INSTANCE = new BypassMarker();

    private BypassMarker() {}
}

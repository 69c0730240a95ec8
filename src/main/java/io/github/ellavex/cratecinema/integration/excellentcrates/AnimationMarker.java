package io.github.ellavex.cratecinema.integration.excellentcrates;

import su.nightexpress.excellentcrates.api.crate.pipeline.component.AnimationProfileComponent;
import su.nightexpress.nightcore.bridge.key.AdaptedKey;

/**
 * Animation component put on openings of bound crates, so the opening carries CrateCinema's
 * profile key instead of one of ExcellentCrates' own animations.
 */
final class AnimationMarker implements AnimationProfileComponent {

    /**
     * Mutable because the interface exposes setProfileKey. The stage supplies the initial
     * cratecinema:show key.
     */
    private AdaptedKey profileKey;

    AnimationMarker(AdaptedKey profileKey) {
        this.profileKey = profileKey;
    }

    @Override
    public AdaptedKey getProfileKey() {
        return this.profileKey;
    }

    @Override
    public void setProfileKey(AdaptedKey profileKey) {
        this.profileKey = profileKey;
    }
}

// Stand-in for ExcellentCrates (see README): a crate's animation setting.
package su.nightexpress.excellentcrates.api.animation.component;

import su.nightexpress.nightcore.bridge.key.AdaptedKey;

public final class AnimationComponent {

    private final boolean enabled;
    private final AdaptedKey profileKey;

    public AnimationComponent(boolean enabled, AdaptedKey profileKey) {
        this.enabled = enabled;
        this.profileKey = profileKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AdaptedKey getProfileKey() {
        return profileKey;
    }
}

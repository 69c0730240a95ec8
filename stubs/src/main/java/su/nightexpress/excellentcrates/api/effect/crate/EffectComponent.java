// Stand-in for ExcellentCrates (see README): a crate's particle effect setting.
package su.nightexpress.excellentcrates.api.effect.crate;

import su.nightexpress.nightcore.bridge.key.AdaptedKey;

public final class EffectComponent {

    private final boolean enabled;
    private final AdaptedKey profileKey;

    public EffectComponent(boolean enabled, AdaptedKey profileKey) {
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

// Stand-in for ExcellentCrates (see README): a crate's animation setting.
package su.nightexpress.excellentcrates.api.animation.component;

import su.nightexpress.nightcore.bridge.key.AdaptedKey;

public record AnimationComponent(boolean isEnabled, AdaptedKey getProfileKey) {
}

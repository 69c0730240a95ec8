// Stand-in for ExcellentCrates (see README): a crate's particle effect setting.
package su.nightexpress.excellentcrates.api.effect.crate;

import su.nightexpress.nightcore.bridge.key.AdaptedKey;

public record EffectComponent(boolean isEnabled, AdaptedKey getProfileKey) {
}

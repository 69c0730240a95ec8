// Stand-in for ExcellentCrates (see README): an opening's choice of animation profile.
package su.nightexpress.excellentcrates.api.crate.pipeline.component;

import su.nightexpress.nightcore.bridge.key.AdaptedKey;

public interface AnimationProfileComponent {

    AdaptedKey getProfileKey();

    void setProfileKey(AdaptedKey profileKey);
}

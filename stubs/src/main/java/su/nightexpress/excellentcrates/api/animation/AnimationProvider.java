// Stand-in for ExcellentCrates (see README): a kind of animation, whose profiles are read from files.
package su.nightexpress.excellentcrates.api.animation;

import su.nightexpress.engine.id.Identifier;
import su.nightexpress.nightcore.bridge.key.AdaptedKey;
import su.nightexpress.nightcore.config.FileConfig;

public interface AnimationProvider<P extends AnimationProfile> {

    Identifier getId();

    P readProfile(AdaptedKey key, FileConfig config);

    /** Fills a fresh profile file, which the registry then saves. */
    void writeDefaultProfile(AdaptedKey key, FileConfig config);
}

// Stand-in for ExcellentCrates (see README): the services handed out with the modules event.
package su.nightexpress.excellentcrates.api;

import java.util.HashMap;
import java.util.Map;

import su.nightexpress.excellentcrates.api.animation.AnimationService;
import su.nightexpress.excellentcrates.api.rarity.RarityService;

public final class CoreServices {

    public static final Class<AnimationService> ANIMATION = AnimationService.class;
    public static final Class<RarityService> RARITY = RarityService.class;

    private final Map<Class<?>, Object> services = new HashMap<>();

    /** Either service may be null, which leaves it absent. */
    public CoreServices(AnimationService animation, RarityService rarity) {
        services.put(ANIMATION, animation);
        services.put(RARITY, rarity);
    }

    /** The service under that key, or null when absent. */
    public <T> T get(Class<T> key) {
        return key.cast(services.get(key));
    }
}

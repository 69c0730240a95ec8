// Stand-in for ExcellentCrates (see README): the animation service.
package su.nightexpress.excellentcrates.api.animation;

public final class AnimationService {

    private final AnimationRegistry registry;

    public AnimationService(AnimationRegistry registry) {
        this.registry = registry;
    }

    public AnimationRegistry getRegistry() {
        return registry;
    }
}

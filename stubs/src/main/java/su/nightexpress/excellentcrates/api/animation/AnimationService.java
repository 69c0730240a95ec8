// Stand-in for ExcellentCrates (see README): the animation service.
package su.nightexpress.excellentcrates.api.animation;

public record AnimationService(AnimationRegistry getRegistry) {
}

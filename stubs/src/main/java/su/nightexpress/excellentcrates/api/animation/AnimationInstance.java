// Stand-in for ExcellentCrates (see README): one opening's running animation.
package su.nightexpress.excellentcrates.api.animation;

public interface AnimationInstance {

    boolean isRunning();

    void start();

    /** Called every server tick; false once the animation is over. */
    boolean tick();

    void stop();
}

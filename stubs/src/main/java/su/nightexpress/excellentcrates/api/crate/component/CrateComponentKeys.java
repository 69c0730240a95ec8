// Stand-in for ExcellentCrates (see README): the keys of a crate's components.
package su.nightexpress.excellentcrates.api.crate.component;

import su.nightexpress.engine.entity.EntityComponentKey;
import su.nightexpress.excellentcrates.api.animation.component.AnimationComponent;
import su.nightexpress.excellentcrates.api.crate.block.crate.BlockComponent;
import su.nightexpress.excellentcrates.api.effect.crate.EffectComponent;

public final class CrateComponentKeys {

    public static final EntityComponentKey<AnimationComponent> ANIMATION =
            EntityComponentKey.of("animation", AnimationComponent.class);
    public static final EntityComponentKey<EffectComponent> EFFECT = EntityComponentKey.of("effect", EffectComponent.class);
    public static final EntityComponentKey<BlockComponent> BLOCK = EntityComponentKey.of("block", BlockComponent.class);

    private CrateComponentKeys() {
    }
}

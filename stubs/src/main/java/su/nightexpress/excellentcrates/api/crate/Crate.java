// Stand-in for ExcellentCrates (see README): a crate with its rewards and components.
package su.nightexpress.excellentcrates.api.crate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import su.nightexpress.engine.entity.EntityComponentKey;
import su.nightexpress.excellentcrates.api.reward.Reward;

public final class Crate {

    private final String id;
    private final List<Reward> rewards;
    private final Map<EntityComponentKey<?>, Object> components = new HashMap<>();

    public Crate(String id, List<Reward> rewards) {
        this.id = id;
        this.rewards = List.copyOf(rewards);
    }

    public String idString() {
        return id;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public <T> T getComponentOrNull(EntityComponentKey<T> key) {
        return key.type().cast(components.get(key));
    }

    public <T> void setComponent(EntityComponentKey<T> key, T component) {
        components.put(key, component);
    }
}

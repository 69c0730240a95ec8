// Stand-in for ExcellentCrates (see README): names a component of a crate, reward or opening, with its type.
package su.nightexpress.engine.entity;

public record EntityComponentKey<T>(String id, Class<T> type) {

    public static <T> EntityComponentKey<T> of(String id, Class<T> type) {
        return new EntityComponentKey<>(id, type);
    }
}

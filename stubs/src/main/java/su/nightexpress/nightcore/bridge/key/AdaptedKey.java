// Stand-in for ExcellentCrates (see README): a namespaced key, such as an animation profile's.
package su.nightexpress.nightcore.bridge.key;

public record AdaptedKey(String namespace, String value) {

    public String asString() {
        return namespace + ":" + value;
    }
}

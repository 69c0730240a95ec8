// Stand-in for ExcellentCrates (see README): the id of an animation provider.
package su.nightexpress.engine.id;

public record Identifier(String value) {
}

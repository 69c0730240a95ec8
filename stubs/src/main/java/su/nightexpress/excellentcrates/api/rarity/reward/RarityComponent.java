// Stand-in for ExcellentCrates (see README): a reward's rarity setting.
package su.nightexpress.excellentcrates.api.rarity.reward;

public record RarityComponent(boolean isEnabled, String getRarityId) {
}

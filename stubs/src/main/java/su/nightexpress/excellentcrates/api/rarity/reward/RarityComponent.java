// Stand-in for ExcellentCrates (see README): a reward's rarity setting.
package su.nightexpress.excellentcrates.api.rarity.reward;

public final class RarityComponent {

    private final boolean enabled;
    private final String rarityId;

    public RarityComponent(boolean enabled, String rarityId) {
        this.enabled = enabled;
        this.rarityId = rarityId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getRarityId() {
        return rarityId;
    }
}

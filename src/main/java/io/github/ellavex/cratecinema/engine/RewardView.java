package io.github.ellavex.cratecinema.engine;

import org.bukkit.inventory.ItemStack;
import org.jspecify.annotations.Nullable;

/**
 * The plain-data slice of a reward that shows are allowed to see.
 *
 * @param icon what to render. The stored stack is never handed back out, so a show cannot mutate
 *     the catalog.
 * @param name the reward display name.
 * @param rarity the reward's rarity, or null when it has none.
 * @param chance its chance, or NaN when it is unknown.
 */
public record RewardView(
    ItemStack icon, String name, @Nullable RarityView rarity, double chance) {

  public RewardView {
    // Copying on the way in as well keeps later edits to the caller's stack out of the view.
    icon = icon.clone();
  }

  /** A fresh copy per caller, so handing items to players can never change the displayed icon. */
  @Override
  public ItemStack icon() {
    return icon.clone();
  }
}

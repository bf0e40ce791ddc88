/*
 * Abstract contract for pushing merchant trade offers to a player along with villager experience
 * and level values.
 */
package ru.tellabex.raidexchange.inventoryframework.abstraction;

import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.MerchantRecipe;
import org.jetbrains.annotations.NotNull;

public abstract class MerchantInventory {
    /**
     * Each list entry pairs a recipe with an Integer; implementations receive the list as given,
     * in its order.
     */
    public abstract void sendMerchantOffers(
            @NotNull Player player,
            @NotNull List<? extends Map.Entry<? extends MerchantRecipe, ? extends Integer>> merchantOffers,
            int villagerExperience,
            int villagerLevel
    );
}

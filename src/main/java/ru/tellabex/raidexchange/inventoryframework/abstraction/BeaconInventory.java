/*
 * Abstract base for showing a beacon-style inventory to a player; subclasses open it with an
 * optional item, send an item and clear the cursor, using the holder given at construction.
 */
package ru.tellabex.raidexchange.inventoryframework.abstraction;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BeaconInventory {
    @NotNull
    protected InventoryHolder inventoryHolder;

    public BeaconInventory(@NotNull InventoryHolder inventoryHolder) {
        this.inventoryHolder = inventoryHolder;
    }

    /**
     * The item may be null, so implementations must handle opening with no item.
     */
    public abstract void openInventory(@NotNull Player player, @Nullable ItemStack item);

    public abstract void sendItem(@NotNull Player player, @Nullable ItemStack item);

    public abstract void clearCursor(@NotNull Player player);
}

// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract String getTitle();

    /** The inventory that a raw slot lies in, or null outside the window. */
    public Inventory getInventory(int rawSlot) {
        int top = getTopInventory().getSize();
        if (rawSlot < 0 || rawSlot >= top + getBottomInventory().getSize()) {
            return null;
        }
        return rawSlot < top ? getTopInventory() : getBottomInventory();
    }
}

// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);
}

// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
// Only a type here: the libraries' listeners have handlers for it, which the host never calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(InventoryView transaction) {
        super(transaction);
    }
}

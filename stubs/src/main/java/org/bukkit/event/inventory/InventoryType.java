// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, DISPENSER, WORKBENCH, HOPPER, BREWING, PLAYER;

    public enum SlotType {
        CONTAINER
    }
}

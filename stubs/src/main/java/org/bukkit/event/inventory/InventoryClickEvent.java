// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;

public class InventoryClickEvent extends Event {
    private final int slot;
    private final boolean rightClick;
    private boolean cancelled;

    public InventoryClickEvent(int slot, boolean rightClick) {
        this.slot = slot;
        this.rightClick = rightClick;
    }

    public int getSlot() {
        return slot;
    }

    public boolean isLeftClick() {
        return !rightClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}

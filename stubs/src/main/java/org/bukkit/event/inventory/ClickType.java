// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT;

    public boolean isLeftClick() {
        return this == LEFT;
    }

    public boolean isRightClick() {
        return this == RIGHT;
    }
}

// Stand-in for the server's inventories (stubs/, never in the plug-in jar): a window's slots, or a
// player's own inventory.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HostInventory implements PlayerInventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;
    private final InventoryType type;
    private final List<HumanEntity> viewers = new ArrayList<>();
    private ItemStack offHand;

    public HostInventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public void clear() {
        // Empties the numbered slots only and leaves the off-hand item in place, whereas clearing
        // a Bukkit player inventory also empties the off hand.
        Arrays.fill(items, null);
    }

    /** The players who have this inventory open; the player adds and removes itself. */
    @Override
    public List<HumanEntity> getViewers() {
        return viewers;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItemInOffHand() {
        return offHand;
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }
}

// Stand-in for the server's player (stubs/, never in the plug-in jar): prints what the player sees.
package host;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class HostPlayer implements Player {
    private final String name;
    private final UUID uuid;
    private final HostInventory inventory = new HostInventory(null, 36, null, InventoryType.PLAYER);
    private View openView;
    private ItemStack cursor;
    private String shown;

    public HostPlayer(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
        this.shown = render();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    /** Players join without op, so they hold no permission whose default is op. */
    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(name + " chat: " + ChatColor.stripColor(message));
    }

    @Override
    public void sendActionBar(Component message) {
        System.out.println(name + " action bar: " + ChatColor.stripColor(((TextComponent) message).content()));
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open window, or null (the host has no view of the player's own inventory alone). */
    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Closes the open window first, as the server does, then opens this one. */
    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        View view = new View((HostInventory) top);
        top.getViewers().add(this);
        openView = view;
        Bukkit.getPluginManager().callEvent(new InventoryOpenEvent(view));
        return view;
    }

    @Override
    public void closeInventory() {
        View view = openView;
        if (view != null) {
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
            view.getTopInventory().getViewers().remove(this);
            openView = null;
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    @Override
    public boolean isSleeping() {
        return false;
    }

    /** The host shows the window after each line and tick; nothing to send here. */
    @Override
    public void updateInventory() {
    }

    /** A left click picks the stack up, a right click half of it; the host moves no items itself. */
    public void click(int rawSlot, boolean right) {
        if (openView == null) {
            System.out.println(name + " has no inventory open");
            return;
        }
        Bukkit.getPluginManager().callEvent(new InventoryClickEvent(openView, InventoryType.SlotType.CONTAINER, rawSlot,
                right ? ClickType.RIGHT : ClickType.LEFT, right ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL));
    }

    /** Prints the open window (title and non-empty slots) when it has changed since last shown. */
    public void show() {
        String now = render();
        if (!now.equals(shown)) {
            shown = now;
            System.out.print(now);
        }
    }

    private String render() {
        if (openView == null) {
            return name + " has no inventory open\n";
        }
        StringBuilder text = new StringBuilder(name + " sees \"" + ChatColor.stripColor(openView.getTitle()) + "\"\n");
        HostInventory top = openView.getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            text.append("  ").append(slot).append(": ").append(item.getType());
            ItemMeta meta = item.getItemMeta();
            if (meta.getDisplayName() != null) {
                text.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
            }
            if (meta.getLore() != null) {
                meta.getLore().forEach(line -> text.append(" | ").append(ChatColor.stripColor(line)));
            }
            text.append('\n');
        }
        return text.toString();
    }

    private class View extends InventoryView {
        private final HostInventory top;

        View(HostInventory top) {
            this.top = top;
        }

        @Override
        public HostInventory getTopInventory() {
            return top;
        }

        @Override
        public Inventory getBottomInventory() {
            return inventory;
        }

        @Override
        public HumanEntity getPlayer() {
            return HostPlayer.this;
        }

        @Override
        public String getTitle() {
            return top.getTitle();
        }
    }
}

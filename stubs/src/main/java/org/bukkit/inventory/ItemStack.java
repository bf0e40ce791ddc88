// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy: changes reach the item only through setItemMeta, as in Paper; air has none. */
    public ItemMeta getItemMeta() {
        return meta == null ? Bukkit.getItemFactory().getItemMeta(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        ItemMeta itemMeta = getItemMeta();
        consumer.accept(itemMeta);
        return setItemMeta(itemMeta);
    }

    public void setLore(List<String> lore) {
        editMeta(itemMeta -> itemMeta.setLore(lore));
    }

    @Override
    public ItemStack clone() {
        ItemStack stack = new ItemStack(type, amount);
        stack.setItemMeta(meta);
        return stack;
    }
}

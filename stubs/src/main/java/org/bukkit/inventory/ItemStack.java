// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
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

    /** A copy: changes reach the item only through setItemMeta, as in Paper. */
    public ItemMeta getItemMeta() {
        return meta == null ? new Meta() : meta.clone();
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

    private static class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;
        private Integer customModelData;
        private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
        private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String name) {
            this.displayName = name;
        }

        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        public void addItemFlags(ItemFlag... itemFlags) {
            flags.addAll(List.of(itemFlags));
        }

        public Set<ItemFlag> getItemFlags() {
            return EnumSet.copyOf(flags);
        }

        public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            return enchants.put(ench, level) == null;
        }

        public Map<Enchantment, Integer> getEnchants() {
            return new LinkedHashMap<>(enchants);
        }

        public void setCustomModelData(Integer data) {
            this.customModelData = data;
        }

        public Meta clone() {
            try {
                Meta copy = (Meta) super.clone();
                copy.flags = EnumSet.copyOf(flags);
                copy.enchants = new LinkedHashMap<>(enchants);
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

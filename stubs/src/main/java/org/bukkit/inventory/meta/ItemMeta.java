// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    String getDisplayName();

    void setDisplayName(String name);

    List<String> getLore();

    boolean hasLore();

    void setLore(List<String> lore);

    void addItemFlags(ItemFlag... itemFlags);

    Set<ItemFlag> getItemFlags();

    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    Map<Enchantment, Integer> getEnchants();

    void setCustomModelData(Integer data);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}

// Stand-in for the server's item meta (stubs/, never in the plug-in jar): name, lore, model data,
// flags, enchantments and persistent data. triumph-gui looks the class up by this name, in the
// package of the server's class, and its displayName and lore fields.
package host.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Data data = new Data();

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
        // Ignores ignoreLevelRestriction and returns true only for a new enchantment. Bukkit
        // rejects a level outside the enchantment's range unless told to ignore it, and also
        // returns true when the level changes.
        return enchants.put(ench, level) == null;
    }

    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.flags = EnumSet.copyOf(flags);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = new Data();
            copy.data.values.putAll(data.values);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps each value in its primitive form, as the server stores it. */
    private static class Data implements PersistentDataContainer {
        private final Map<NamespacedKey, Object> values = new HashMap<>();

        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            values.put(key, type.toPrimitive(value, null));
        }

        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object value = values.get(key);
            // A stored value of another primitive type gives null here, where Bukkit throws
            // IllegalArgumentException.
            return type.getPrimitiveType().isInstance(value) ? type.fromPrimitive(type.getPrimitiveType().cast(value), null) : null;
        }

        public void remove(NamespacedKey key) {
            values.remove(key);
        }
    }
}

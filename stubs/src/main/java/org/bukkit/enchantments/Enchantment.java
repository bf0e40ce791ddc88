// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.enchantments;

public final class Enchantment {
    public static final Enchantment DURABILITY = new Enchantment("unbreaking");

    private final String key;

    private Enchantment(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}

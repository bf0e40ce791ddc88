// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit;

public enum Material {
    AIR, BELL, EMERALD, HOPPER, LEATHER_BOOTS, LEATHER_CHESTPLATE, LEATHER_HELMET, LEATHER_LEGGINGS, LIME_CONCRETE,
    ORANGE_BED, PAPER, RED_CONCRETE, STONE
}

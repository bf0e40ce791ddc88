// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit;

public enum Material {
    AIR, BELL, EMERALD, HOPPER, LIME_CONCRETE, ORANGE_BED, PAPER, RED_CONCRETE, STONE
}

// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.entity;

import net.kyori.adventure.audience.Audience;

import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer, Audience {
    @Override
    String getName();

    void updateInventory();
}

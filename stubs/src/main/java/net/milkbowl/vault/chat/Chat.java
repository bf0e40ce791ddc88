// Stand-in for the Vault API (stubs/, never in the plug-in jar): only the members that are called.
package net.milkbowl.vault.chat;

import org.bukkit.World;
import org.bukkit.entity.Player;

public abstract class Chat {
    public abstract String getPlayerPrefix(World world, String player);

    public abstract String getPlayerPrefix(Player player);
}

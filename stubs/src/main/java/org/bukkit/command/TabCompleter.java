// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}

// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

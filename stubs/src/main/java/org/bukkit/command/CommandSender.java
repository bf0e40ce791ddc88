// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}

package ru.tellabex.raidExchange.utils;

import net.kyori.adventure.text.Component;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Colorize {

    /**
     * Translates '&' codes. The hex form &x&r&r&g&g&b&b becomes §x§r§r§g§g§b§b, which the client
     * reads as one colour.
     */
    public static String format(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static void sendMessage(CommandSender sender, String message) {
        sender.sendMessage(format(message));
    }

    public static void sendActionBar(Player player, String message) {
        player.sendActionBar(Component.text(format(message)));
    }
}

/*
 * Builds colored player names from the Vault chat prefix and caches each name's result for an hour
 * after its last access.
 */
package ru.tellabex.raidExchange.utils;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;

import ru.tellabex.raidExchange.RaidExchange;

public class PlayerUtil {

    /**
     * Both fields are resolved when the class loads, so the plugin's Chat hook and the world named
     * "world" must be available by then; either may be null.
     */
    private static final Chat chat = RaidExchange.getInstance().getChat();
    private static final World world = Bukkit.getWorld("world");

    private static final Cache<String, String> cacheDisplayNames = CacheBuilder.newBuilder()
            .expireAfterAccess(1, TimeUnit.HOURS)
            .build();

    public static String getPrefix(Player player) {
        if (chat == null || player == null)
            return "";
        return chat.getPlayerPrefix(player);
    }

    /**
     * Falls back to one fixed color-code string when chat or name is null and to another if the
     * prefix lookup throws.
     */
    public static String getPrefix(String name) {
        if (chat == null || name == null) {
            return "\u00a74";
        }

        try {
            // Converts '&'-style color codes in the stored prefix into the section-sign form the
            // client renders.
            return ChatColor.translateAlternateColorCodes('&', chat.getPlayerPrefix(world, name));
        } catch (Exception ignored) {
            return "\u00a77";
        }
    }

    /**
     * Prefix changes are not seen until the cached entry expires after an hour without access.
     */
    public static String getDisplayName(String name) {
        String cachedDisplayName = cacheDisplayNames.getIfPresent(name);
        if (cachedDisplayName != null) return cachedDisplayName;
        String displayName = getPrefix(name) + name;
        cacheDisplayNames.put(name, displayName);
        return displayName;
    }
}

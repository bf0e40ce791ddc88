package ru.tellabex.raidExchange.utils;

import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;

/**
 * The server's coins, through Vault's Economy. The reason, when given, is printed like the rest of
 * the plugin's log lines.
 */
public class Currency {

    private final Economy economy;

    public Currency(Economy economy) {
        this.economy = economy;
    }

    public boolean has(UUID uuid, double amount) {
        return economy.has(Bukkit.getOfflinePlayer(uuid), amount);
    }

    public void withdrawPlayer(UUID uuid, String playerName, double amount, String reason) {
        System.out.println(reason);
        economy.withdrawPlayer(Bukkit.getOfflinePlayer(uuid), amount);
    }

    public void depositPlayer(String playerName, double amount, String reason) {
        System.out.println(reason);
        depositPlayer(playerName, amount);
    }

    public void depositPlayer(String playerName, double amount) {
        economy.depositPlayer(Bukkit.getOfflinePlayer(playerName), amount);
    }
}

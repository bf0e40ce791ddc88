/*
 * Plugin entry point: onEnable builds the shared services in a fixed order and keeps them in
 * fields that Lombok exposes through getters. The order is config, then Vault chat and economy,
 * then two pooled SQL databases, then Redis, the exchange manager and the command. The static
 * instance serves code that holds no reference to the plugin. onDisable shuts Redis and both
 * pools, checking each for null because onEnable may have thrown before assigning it.
 */
package ru.tellabex.raidExchange;

import java.text.DecimalFormat;

import lombok.Getter;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tellabex.raidExchange.commands.ExchangeCommand;
import ru.tellabex.raidExchange.config.ConfigManager;
import ru.tellabex.raidExchange.config.Settings;
import ru.tellabex.raidExchange.database.Database;
import ru.tellabex.raidExchange.database.SqlDatabase;
import ru.tellabex.raidExchange.exchange.ExchangeManager;
import ru.tellabex.raidExchange.redis.RedisManager;
import ru.tellabex.raidExchange.utils.Currency;

@Getter
public final class RaidExchange extends JavaPlugin {

    @Getter
    private static RaidExchange instance;

    private final DecimalFormat DF = new DecimalFormat("#,###");

    private ConfigManager configManager;
    private RedisManager redisManager;
    private Database griefLuckPerms;
    private Database anarchyLuckPerms;
    private Currency currency;
    /**
     * Null when no chat plugin serves Vault's Chat; PlayerUtil copes with that.
     */
    private Chat chat;
    private ExchangeManager exchangeManager;

    @Override
    public void onEnable() {
        // Assigned first, so getInstance() already returns this plugin while the services below
        // are being built.
        instance = this;

        // Settings come first: DataKey reads the clusterId when it is first used.
        configManager = new ConfigManager(this);
        Settings settings = configManager.getSettings();

        chat = Bukkit.getServicesManager().load(Chat.class);
        currency = new Currency(Bukkit.getServicesManager().load(Economy.class));

        // Two separate pools, one per cluster's LuckPerms database, each built from its own
        // settings block.
        griefLuckPerms = new SqlDatabase(settings.getGriefLuckPerms());
        anarchyLuckPerms = new SqlDatabase(settings.getAnarchyLuckPerms());

        // ExchangeManager loads the orders and subscribes through Redis as it is built.
        redisManager = new RedisManager(settings.getRedis());
        exchangeManager = new ExchangeManager(this);

        // The command is set up last, once the manager it acts on exists.
        new ExchangeCommand(this);
    }

    @Override
    public void onDisable() {
        // Each field is still null if onEnable threw before reaching it, so each close is guarded
        // on its own.
        if (redisManager != null) {
            redisManager.close();
        }
        if (griefLuckPerms != null) {
            griefLuckPerms.close();
        }
        if (anarchyLuckPerms != null) {
            anarchyLuckPerms.close();
        }
    }
}

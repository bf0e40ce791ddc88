/*
 * Handles the admin-facing "exchange" command and its tab completion. With no arguments it opens
 * the main exchange menu for a player. Otherwise the first argument picks a subcommand that works
 * on the exchange manager's shared order map, publishes over Redis, or queries LuckPerms SQL. The
 * shared order map is changed in place by the finish and clear subcommands, and each change is
 * followed by pushing the new state to Redis.
 */
package ru.tellabex.raidExchange.commands;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.tellabex.raidExchange.RaidExchange;
import ru.tellabex.raidExchange.exchange.Order;
import ru.tellabex.raidExchange.guis.MainMenu;
import ru.tellabex.raidExchange.redis.DataKey;
import ru.tellabex.raidExchange.utils.Colorize;
import ru.tellabex.raidExchange.utils.TimeUtils;

public class ExchangeCommand implements CommandExecutor, TabCompleter {

    /**
     * Plugin handle used to reach the exchange, Redis and config managers and both LuckPerms data
     * sources.
     */
    private RaidExchange plugin;

    public ExchangeCommand(RaidExchange plugin) {
        this.plugin = plugin;
        // Binds this instance as the executor of the "exchange" command declared by the plugin.
        this.plugin.getCommand("exchange").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Without arguments the command opens the menu, but only for a player; any other sender
        // gets no reply and the command still counts as handled.
        if (args.length == 0) {
            if (!(sender instanceof Player player))
                return true;

            MainMenu menu = new MainMenu(player);
            menu.open(player);
        } else if (args[0].equalsIgnoreCase("complete")) {
            if (!sender.hasPermission("raidexchange.admin"))
                return true;

            // Expects the player name, order type and required count in args[1] to args[3].
            String playerName = args[1];
            String orderType = args[2];
            int count = Integer.parseInt(args[3]);

            // Picks the first order whose player name and type match case-insensitively and that
            // has been taken (tookBy set).
            Order ord = plugin.getExchangeManager().getOrders().values().stream()
                    .filter(order -> order.getPlayerName().equalsIgnoreCase(playerName) && order.getTookBy() != null && order.getType().equalsIgnoreCase(orderType)).findFirst().orElse(null);

            if (ord == null) {
                System.out.println("ord == null true");
                return true;
            }

            // The order's count must not exceed the given count: an order of 5 is refused for a
            // count of 3 but goes ahead for 5 or more.
            if (ord.getCount() > count) {
                System.out.println("[RaidExchange] ord.getCount() > count true");
                return true;
            }

            System.out.println("[RaidExchange] FINISH REQUEST SENT " + ord);

            plugin.getRedisManager().getConnectionAsync(commands -> {
                // The finish request is sent as "<cluster>-main;<order id>", for example
                // "anarchy-main;" followed by the UUID, on the FINISH_ORDER channel. The local
                // order is left unchanged.
                commands.publish(DataKey.FINISH_ORDER.toString(), ord.getCluster() + "-main;" + ord.getId());
                return null;
            });
        } else if (args[0].equalsIgnoreCase("finish")) {
            if (!sender.hasPermission("raidexchange.admin"))
                return true;

            String id = args[1];
            // UUID.fromString runs once for each order checked, so a malformed id throws only if
            // the map holds at least one order.
            Order ord = plugin.getExchangeManager().getOrders().values().stream().filter(order -> order.getId().equals(UUID.fromString(id))).findFirst().orElse(null);
            if (ord == null)
                return true;

            System.out.println("[RaidExchange] FINISH " + ord);

            ord.finish();
            // Pushes the order map to Redis after finishing so other servers see the change.
            plugin.getExchangeManager().updateDataOnRedis();
        } else if (args[0].equalsIgnoreCase("clear")) {
            if (!sender.hasPermission("raidexchange.admin"))
                return true;

            // Empties the shared map, then publishes that empty state.
            plugin.getExchangeManager().getOrders().clear();
            plugin.getExchangeManager().updateDataOnRedis();
        } else if (args[0].equalsIgnoreCase("list")) {
            if (!sender.hasPermission("raidexchange.admin"))
                return true;

            // Prints one framed block of fields for each order; the remaining times are formatted
            // by TimeUtils.prettyTime.
            plugin.getExchangeManager().getOrders().forEach((uuid, order) -> {
                Colorize.sendMessage(sender, "============");
                Colorize.sendMessage(sender, "player " + order.getPlayerName());
                Colorize.sendMessage(sender, "reward " + order.getReward());
                Colorize.sendMessage(sender, "type " + order.getType());
                Colorize.sendMessage(sender, "rubles " + order.getRubles());
                Colorize.sendMessage(sender, "count " + order.getCount());
                Colorize.sendMessage(sender, "tookby " + order.getTookBy());
                Colorize.sendMessage(sender, "time to donate " + TimeUtils.prettyTime(order.getRemainingSecondsToDonate()));
                Colorize.sendMessage(sender, "time to expire " + TimeUtils.prettyTime(order.getRemainingTimeSeconds()));
                Colorize.sendMessage(sender, "id " + order.getId());
                Colorize.sendMessage(sender, "============");
            });
        } else if (args[0].equalsIgnoreCase("currentgroup")) {
            if (!sender.hasPermission("raidexchange.admin"))
                return true;

            String cluster = args[1];
            String playerName = args[2];

            // Runs the SQL lookup off the calling thread. The query is chosen by the cluster key
            // from config. The cluster "anarchy" (any case) uses the anarchy LuckPerms database
            // and every other value uses the grief one.
            CompletableFuture.runAsync(() -> {
                String query = plugin.getConfigManager().getSettings().getCurrentGroupQuery().get(cluster);
                try (Connection c = (cluster.equalsIgnoreCase("anarchy") ? plugin.getAnarchyLuckPerms() : plugin.getGriefLuckPerms()).connect();
                     PreparedStatement st = c.prepareStatement(query)) {
                    st.setString(1, playerName);

                    try (ResultSet set = st.executeQuery()) {
                        while (set.next()) {
                            // Sends one line per returned row from the "maingroup" column;
                            // String.valueOf turns a SQL NULL into "null".
                            sender.sendMessage(String.valueOf(set.getString("maingroup")));
                        }
                    }
                } catch (SQLException e) {
                    // Wrapped so the failure reaches the exceptionally handler, which prints the
                    // stack trace.
                    throw new RuntimeException(e);
                }
            }).exceptionally(e -> {
                e.printStackTrace();
                return null;
            });
        } else {
            // An unknown subcommand gets the command's usage message.
            return false;
        }

        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Only the subcommand name is completed, by case-insensitive prefix: "c" yields complete,
        // clear and currentgroup.
        if (args.length == 1) {
            String input = args[0].toLowerCase();
            return Stream.of("complete", "finish", "clear", "list", "currentgroup")
                    .filter(suggestion -> suggestion.toLowerCase().startsWith(input))
                    .toList();
        }
        // An empty list rather than null, since Bukkit falls back to suggesting player names on
        // null.
        return new ArrayList<>();
    }

}

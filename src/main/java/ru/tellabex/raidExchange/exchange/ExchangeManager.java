/*
 * Keeps the exchange's order list in memory and mirrors it through Redis across servers. The
 * constructor loads the orders, subscribes to the refresh and finish-order channels, and starts
 * Bukkit timers. On servers whose cluster id ends with "-main", a per-second pass releases taken
 * orders whose donate time has run out and expires stale ones. It then writes the whole list back
 * with updateDataOnRedis, which makes the other servers call refreshData. Lookup, sorting and
 * pricing read the same map and the configured categories, and prices also use the player's group,
 * fetched by SQL and cached.
 */
package ru.tellabex.raidExchange.exchange;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ru.tellabex.raidExchange.RaidExchange;
import ru.tellabex.raidExchange.config.Settings;
import ru.tellabex.raidExchange.guis.MainMenu;
import ru.tellabex.raidExchange.redis.DataKey;
import ru.tellabex.raidExchange.redis.RedisListener;
import ru.tellabex.raidExchange.redis.RedisManager;
import ru.tellabex.raidExchange.utils.Colorize;
import ru.tellabex.raidExchange.utils.TimeUtils;

/**
 * Lombok generates getters for every field, plus toString, equals and hashCode.
 */
@Data
public class ExchangeManager {

    private final RaidExchange plugin;
    private final RedisManager redisManager;
    private final List<Settings.Category> categories;
    /**
     * Keyed by order id. Timer tasks on the server thread and Redis callbacks both touch it, which
     * is why it is a concurrent map.
     */
    private final ConcurrentHashMap<UUID, Order> orders = new ConcurrentHashMap<>();

    /**
     * Maps "player;cluster" to that player's group. An entry expires five minutes after it is
     * written, so a group change shows up within that window.
     */
    private final Cache<String, String> currentGroups = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();

    public ExchangeManager(RaidExchange plugin) {
        this.plugin = plugin;
        this.redisManager = this.plugin.getRedisManager();

        // The categories are read once here, so a settings reload after construction does not
        // reach the lookups below.
        this.categories = this.plugin.getConfigManager().getSettings().getCategories();

        // The map is filled asynchronously, so the print below may still show it empty.
        refreshData();

        registerRefreshDataListener();
        registerFinishOrderListener();

        System.out.println(orders);

        // Only servers whose cluster id ends with "-main" change order state and write it back.
        // The other servers only read it and remind players.
        if (plugin.getConfigManager().getSettings().clusterId.endsWith("-main")) {
            Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                boolean updated = false;

                for (Order order : orders.values()) {
                    // Skips orders from other clusters by prefix. For example, an order with
                    // cluster "grief" is handled by the server with cluster id "grief-main".
                    if (!plugin.getConfigManager().getSettings().clusterId.startsWith(order.getCluster())) {
                        continue;
                    }

                    // A taken order whose deadline has passed goes back to the pool. Clearing
                    // tookBy and setting tookAt to 0 lets another player take it.
                    if (order.getTookBy() != null && order.getRemainingSecondsToDonate() <= 0) {
                        System.out.println("[RaidExchange] НЕ УСПЕЛ ЗАДОНАТИТЬ " + order.getId() + " " + order.getTookBy());
                        Player player = Bukkit.getPlayerExact(order.getTookBy());
                        if (player != null) {
                            Colorize.sendMessage(player, "&f");
                            Colorize.sendMessage(player, "&8 ┃ &cВы не успели выполнить заказ " + order.getItem().displayName());
                            Colorize.sendMessage(player, "&f");
                        }

                        // Возобновляем заказ
                        order.setTookBy(null);
                        order.setTookAt(0);

                        updated = true;
                    } else if (!order.isExpired() && order.shouldBeExpired()) {
                        System.out.println("[RaidExchange] EXPIRED " + order.getId());
                        order.setExpired(true);
                        order.cancel();

                        updated = true;
                    }
                }

                // A pass writes to Redis once at most, and only when some order changed. This
                // keeps idle seconds from publishing refreshes.
                if (updated) {
                    updateDataOnRedis();
                }
            }, 20L, 20L);
            // Logs all orders every 6000 ticks, which is five minutes at 20 ticks per second.
            Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                System.out.println(orders.values());
            }, 0L, 20L * 60 * 5);
        }

        // Runs on every server each second and shows the taker an action-bar countdown. Orders
        // with no time left are skipped.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Order order : orders.values()) {
                if (order.getRemainingSecondsToDonate() <= 0) {
                    continue;
                }

                Player player = Bukkit.getPlayerExact(order.getTookBy());
                if (player == null) {
                    continue;
                }

                Colorize.sendActionBar(player, "&cВыполните заказ в течение &x&f&d&b&e&3&9" + TimeUtils.prettyTime(order.getRemainingSecondsToDonate()) + "&c, подробнее в чате.");
            }
        }, 0L, 20L);
        // Sends a chat reminder every 1200 ticks, starting one minute in. It names the item and
        // the nickname that the purchase must be made for.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Order order : orders.values()) {
                if (order.getRemainingSecondsToDonate() <= 0) {
                    continue;
                }

                Player player = Bukkit.getPlayerExact(order.getTookBy());
                if (player == null) {
                    continue;
                }

                Colorize.sendMessage(player, "&f");
                Colorize.sendMessage(player, "&8 ┃ &fУ Вас &x&f&d&b&e&3&9" + TimeUtils.prettyTime(order.getRemainingSecondsToDonate()) + "&f, чтобы выполнить заказ.");
                Colorize.sendMessage(player, "&8 ┃ &fЗайдите на сайт &x&f&8&9&d&5&7shop.example&f,");
                Colorize.sendMessage(player, "&8 ┃ &fи совершите покупку " + order.getItem().displayName());
                Colorize.sendMessage(player, "&8 ┃ &fна никнейм - &x&f&d&b&e&3&9" + order.getPlayerName());

                // A leading dot in the order's player name gets one warning. A taker whose UUID
                // has zero most-significant bits, with no dot in the name, gets the other warning.
                if (order.getPlayerName().startsWith(".")) {
                    Colorize.sendMessage(player, "&8 ┃ &cПОСТАВЬТЕ ТОЧКУ В НИКНЕЙМЕ, ИГРОК С ТЕЛЕФОНА.");
                } else if (player.getUniqueId().getMostSignificantBits() == 0 && !order.getPlayerName().startsWith(".")) {
                    Colorize.sendMessage(player, "&8 ┃ &cНЕ СТАВЬТЕ ТОЧКУ В НИКНЕЙМЕ, ИГРОК С КОМПЬЮТЕРА.");
                }

                Colorize.sendMessage(player, "&f");
            }
        }, 60 * 20L, 60 * 20L);
    }

    /**
     * Scans all values rather than using a keyed lookup, and returns null when no order has this
     * id.
     */
    public Order getOrder(UUID id) {
        for (Order order : orders.values()) {
            if (order.getId().equals(id)) {
                return order;
            }
        }

        return null;
    }

    /**
     * The name must match exactly, while the type ignores case. The map has no fixed order, so
     * when several orders match, any one of them may be returned.
     */
    public Order getOrder(String playerName, String type) {
        for (Order order : orders.values()) {
            if (order.getPlayerName().equals(playerName) && order.getType().equalsIgnoreCase(type)) {
                return order;
            }
        }

        return null;
    }

    /**
     * The raid count picks a tier, and the result is truncated by the int cast. For example, 1000
     * raids falls in the 950 tier: 1000 × 0.591 = 591. 8000 raids gives 8000 × 0.451 = 3608.
     */
    public int convertRaidsToRubles(int raids) {
        if (raids >= 8000) {
            return (int) (raids * 0.451);
        } else if (raids >= 4000) {
            return (int) (raids * 0.4981);
        } else if (raids >= 2000) {
            return (int) (raids * 0.5591);
        } else if (raids >= 950) {
            return (int) (raids * 0.591);
        } else if (raids >= 360) {
            return (int) (raids * 0.6090);
        } else if (raids >= 170) {
            return (int) (raids * 0.6148);
        } else if (raids >= 80) {
            return (int) (raids * 0.6176);
        } else {
            return (int) (raids * 0.62);
        }
    }

    public List<Order> getOrders(String playerName) {
        List<Order> result = new ArrayList<>();

        for (Order order : orders.values()) {
            if (order.getPlayerName().equals(playerName)) {
                result.add(order);
            }
        }

        return result;
    }

    /**
     * Orders with no taker are skipped before the comparison, so tookBy is never compared against
     * null.
     */
    public List<Order> getTookOrders(String tookBy) {
        List<Order> result = new ArrayList<>();

        for (Order order : orders.values()) {
            if (order.getTookBy() == null) {
                continue;
            }

            if (order.getTookBy().equals(tookBy)) {
                result.add(order);
            }
        }

        return result;
    }

    /**
     * Searches the categories in config order and returns the first item whose name matches,
     * ignoring case. Returns null when none matches.
     */
    public Settings.Item getItem(String name) {
        for (Settings.Category category : categories) {
            for (Settings.Item item : category.items()) {
                if (item.name().equalsIgnoreCase(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Items without a group or cluster are skipped. A match needs the group and cluster (ignoring
     * case) and the permanent flag to agree.
     */
    public Settings.Item getItem(String group, String cluster, boolean permanent) {
        System.out.println("getItem " + group + " " + cluster + " " + permanent);
        for (Settings.Category category : categories) {
            for (Settings.Item item : category.items()) {
                if (item.group() == null || item.cluster() == null) {
                    continue;
                }

                if (item.group().equalsIgnoreCase(group) && item.cluster().equalsIgnoreCase(cluster) && item.permanent() == permanent) {
                    return item;
                }
            }
        }
        return null;
    }

    public String getTypeDisplayName(String name) {
        for (Settings.Category category : categories) {
            for (Settings.Item item : category.items()) {
                if (item.name().equalsIgnoreCase(name)) {
                    return item.displayName();
                }
            }
        }
        // "?" is the display name used for a type that no configured item has.
        return "?";
    }

    /**
     * TYPE sorts by ascending item priority, EXPENSIVE by ascending rate and CHEAP by descending
     * rate. OLDEST and NEWEST sort by createdAt, ascending and descending. The default case
     * returns the live values view without sorting it.
     */
    public Collection<Order> getSortedOrders(MainMenu.SortingMethod sorting) {
        return switch (sorting) {
            case TYPE -> orders.values().stream().sorted(Comparator.comparingInt((order) -> order.getItem().priority())).toList();
            case EXPENSIVE -> orders.values().stream().sorted(Comparator.comparingDouble(Order::getRate)).toList();
            case CHEAP -> orders.values().stream().sorted(Comparator.comparingDouble((Order order) -> order.getRate()).reversed()).toList();
            case OLDEST -> orders.values().stream().sorted(Comparator.comparingLong(Order::getCreatedAt)).toList();
            case NEWEST -> orders.values().stream().sorted(Comparator.comparingLong((Order order) -> order.getCreatedAt()).reversed()).toList();
            default -> orders.values();
        };
    }

    /**
     * One more than the highest rate among current orders, or 0 when there are none. For example,
     * rates 3 and 5 give 6.
     */
    public int getProfitRate() {
        Order order = orders.values().stream().max(Comparator.comparingDouble(Order::getRate)).orElse(null);
        if (order == null) {
            return 0;
        }
        return order.getRate() + 1;
    }

    public int getProfitReward(int rubles) {
        // For example, with a profit rate of 6, 100 rubles gives a reward of 600.
        return getProfitRate() * rubles;
    }

    /**
     * Readers see the orders they had until the load completes, which then puts the loaded ones
     * and drops the rest. If it fails, the map stays as it was.
     */
    public CompletionStage<Void> refreshData() {
        return redisManager.getOrdersJson().thenAccept(json -> {
            System.out.println("LOADED " + json);
            Map<UUID, Order> loaded = new HashMap<>();
            for (Order order : Order.deserializeList(json)) {
                loaded.put(order.getId(), order);
            }
            // Puts come before the removal so that an id present in both the old and the loaded
            // sets is never missing in between.
            orders.putAll(loaded);
            orders.keySet().retainAll(loaded.keySet());
        });
    }

    /**
     * The Redis write finishes first. Then "serverId;refresh" is published, so only the other
     * servers reload what was just written.
     */
    public CompletionStage<Void> updateDataOnRedis() {
        return redisManager.updateOrdersJson(Order.serializeList(orders.values()))
                .thenRunAsync(() -> {
                    plugin.getRedisManager().getConnectionAsync(commands -> {
                        commands.publish(DataKey.REFRESH_DATA_CHANNEL.toString(), plugin.getConfigManager().getSettings().serverId + ";refresh");
                        return null;
                    });
                });
    }


    public void registerRefreshDataListener() {
        StatefulRedisPubSubConnection<String, String> connection = plugin.getRedisManager().getPubSubConnection();
        connection.addListener(new RedisListener() {
            @Override
            public void message(String channel, String message) {
                System.out.println("RECEIVED REFRESH DATA REQUEST " + message);

                // Expects the "serverId;..." form that updateDataOnRedis publishes. The sender's
                // own message is ignored, because its map already holds that data.
                String server = message.substring(0, message.indexOf(';'));

                if (server.equalsIgnoreCase(plugin.getConfigManager().getSettings().serverId)) {
                    return;
                }

                refreshData();
                System.out.println("DATA REFRESHED");
            }
        });

        connection.async().subscribe(DataKey.REFRESH_DATA_CHANNEL.toString());
    }

    public void registerFinishOrderListener() {
        StatefulRedisPubSubConnection<String, String> connection = plugin.getRedisManager().getPubSubConnection();
        connection.addListener(new RedisListener() {
            @Override
            public void message(String channel, String message) {
                // Splits a "cluster;orderId" message at the first ';'. The order id is everything
                // after it.
                int firstSeparatorIndex = message.indexOf(';');
                String cluster = message.substring(0, firstSeparatorIndex);
                String orderId = message.substring(firstSeparatorIndex + 1);

                System.out.println("RECEIVED FINISH ORDER REQUEST " + message);

                // A server acts only on messages for its exact cluster id, ignoring case.
                if (!cluster.equalsIgnoreCase(plugin.getConfigManager().getSettings().clusterId)) {
                    return;
                }

                System.out.println("ACCEPTED FINISH ORDER REQUEST " + message);

                // runTask moves the dispatch onto the server's main thread, where Bukkit expects
                // commands to run.
                Bukkit.getScheduler().runTask(plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "exchange finish " + orderId));
            }
        });

        connection.async().subscribe(DataKey.FINISH_ORDER.toString());
    }

    /**
     * Returns the full price when the player has no known permanent group item, and 0 when the
     * current group's priority already equals or beats the target. A temporary target also costs
     * the full price. A permanent upgrade costs the difference: current item 300, target 500 gives
     * 200.
     */
    public int getFinalPrice(String playerName, String cluster, Settings.Item toGroupItem) {
        String currentGroup = getCurrentGroup(playerName, cluster);

        Settings.Item currentGroupItem = getItem(currentGroup, cluster, true);

        if (currentGroupItem == null) {
            return toGroupItem.rubles();
        } else if (currentGroupItem.groupPriority() >= toGroupItem.groupPriority()) {
            return 0;
        } else if (!toGroupItem.permanent()) {
            return toGroupItem.rubles();
        } else {
            return toGroupItem.rubles() - currentGroupItem.rubles();
        }
    }

    /**
     * Returns null when there are no rows. With several rows, the last one wins. A SQL error is
     * printed and thrown, so that no price is made without the player's group.
     */
    public String getCurrentGroup(String playerName, String cluster) {
        // Only a non-null group is cached. A player with no rows is queried again on every call.
        String currentGroup = currentGroups.getIfPresent(playerName + ";" + cluster);

        if (currentGroup == null) {
            // The query comes from settings by cluster, and its first parameter is the player
            // name. The cluster "anarchy" (ignoring case) uses one database, and every other
            // cluster uses the other.
            String query = plugin.getConfigManager().getSettings().getCurrentGroupQuery().get(cluster);
            try (Connection c = (cluster.equalsIgnoreCase("anarchy") ? plugin.getAnarchyLuckPerms() : plugin.getGriefLuckPerms()).connect(); PreparedStatement st = c.prepareStatement(query)) {
                st.setString(1, playerName);
                try (ResultSet set = st.executeQuery()) {
                    while (set.next()) {
                        currentGroup = set.getString("maingroup");
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            if (currentGroup != null) {
                currentGroups.put(playerName + ";" + cluster, currentGroup);
            }
        }
        return currentGroup;
    }

}

/*
 * Restarts the plug-in as server beta of cluster anarchy-main and records each message on the two
 * exchange channels as "channel message" in sent. The complete command must refuse bad input, and
 * a good one must send a finish request that pays the taker and drops the order. A refresh notice
 * reloads the orders only when another server sent it. The main server's ticks return a lapsed
 * take and expire an old order, and a taker sees a countdown and a reminder.
 */
package ru.tellabex.raidExchange;

import io.lettuce.core.pubsub.RedisPubSubAdapter;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.tellabex.raidExchange.exchange.Order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server "beta" of cluster "anarchy-main", the main server of the anarchy orders, with the
 * other servers of the network played by Redis messages that this test sends and reads.
 */
class ServersTest extends PluginHost {

    /**
     * Lettuce calls the listener on its own threads while the tests read and clear the list, so a
     * thread-safe list is used.
     */
    private static final List<String> sent = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void restartAsTheMainServer() throws Exception {
        host.disable();
        enable("server_id: beta\ncluster_id: anarchy-main\n");
        StatefulRedisPubSubConnection<String, String> listener = redisClient.connectPubSub();
        listener.addListener(new RedisPubSubAdapter<>() {
            @Override
            public void message(String channel, String message) {
                sent.add(channel + " " + message);
            }
        });
        listener.sync().subscribe("raidexchange:finish_order", "raidexchange:refresh_data");
    }

    @Test
    void completeSendsAFinishRequestThatTheMainServerRuns() throws Exception {
        Order order = order("Steve", "Alex");
        Order untaken = order("Steve", null);
        untaken.setType("LORD");
        store(order, untaken);
        // Starting from 0, the 110000 awaited below is the payout of this one completion.
        economy.setBalance("Alex", 0);
        // These lines have a last argument of 0, a name with no order, a type Steve has no order
        // of, and the LORD order that nobody has taken. Only messages after the clear below are
        // checked.
        for (String refused : List.of("Steve MINER 0", "Nobody MINER 1", "Steve KIT 1", "Steve LORD 1")) {
            run("exchange complete " + refused);
        }
        sent.clear();
        // Lower-case name and type still find the order, and the message joins the cluster id and
        // the order id with a semicolon.
        run("exchange complete steve miner 2");
        await(() -> !sent.isEmpty());
        assertEquals("raidexchange:finish_order anarchy-main;" + order.getId(), sent.get(0));
        await(() -> economy.getBalance(Bukkit.getOfflinePlayer("Alex")) == 110000);
        await(() -> !redis.get("raidexchange:orders").contains(order.getId().toString()));
    }

    @Test
    void anotherServersWriteReloadsTheOrdersButOwnNoticeDoesNot() throws Exception {
        store(order("Steve", null));
        Order local = order("Local", null);
        plugin.getExchangeManager().getOrders().put(local.getId(), local);
        // A notice that carries this server's own id beta is logged but leaves the local-only
        // order in place, so it caused no reload.
        redis.publish("raidexchange:refresh_data", "beta;refresh");
        awaitPrinted("RECEIVED REFRESH DATA REQUEST beta;refresh");
        assertTrue(plugin.getExchangeManager().getOrders().containsKey(local.getId()));

        Order written = order("Other", null);
        redis.set("raidexchange:orders", Order.serializeList(List.of(written)));
        // Sent from alpha, the notice reloads from Redis, so the orders become exactly the one
        // written there and the local one is gone.
        redis.publish("raidexchange:refresh_data", "alpha;refresh");
        await(() -> plugin.getExchangeManager().getOrders().keySet().equals(java.util.Set.of(written.getId())));
        // A write while a reload is on its way, as the main server's timer makes, keeps the orders.
        redis.clientPause(300);
        plugin.getExchangeManager().refreshData();
        plugin.getExchangeManager().updateDataOnRedis().toCompletableFuture().join();
        assertTrue(redis.get("raidexchange:orders").contains(written.getId().toString()));

        sent.clear();
        run("exchange clear");
        await(() -> sent.contains("raidexchange:refresh_data beta;refresh"));
    }

    @Test
    void mainServerReturnsALapsedTakeAndExpiresAnOldOrder() throws Exception {
        long now = System.currentTimeMillis();
        Order lapsed = order("Steve", "Late");
        // Taken 31 × 60 000 = 1 860 000 ms ago, so the take has lapsed when the ticks below run.
        lapsed.setTookAt(now - 31 * 60_000);
        Order old = order("Old", null);
        // 25 × 3 600 000 = 90 000 000 ms, or 25 hours old.
        old.setCreatedAt(now - 25 * 3600_000L);
        store(lapsed, old);
        host.join("Late", false);
        // Starting from 0, the 100000 asserted below is what expiring the order gave back to its
        // creator.
        economy.setBalance("Old", 0);
        output();
        for (int tick = 0; tick < 20; tick++) {
            host.tick();
        }
        assertTrue(output().contains("Late chat:  ┃ Вы не успели выполнить заказ MINER"));
        assertNull(plugin.getExchangeManager().getOrder(lapsed.getId()).getTookBy());
        assertFalse(plugin.getExchangeManager().getOrders().containsKey(old.getId()));
        assertEquals(100000, economy.getBalance(Bukkit.getOfflinePlayer("Old")), 0.001);
        await(() -> redis.get("raidexchange:orders").equals(Order.serializeList(plugin.getExchangeManager().getOrders().values())));
        assertFalse(redis.get("raidexchange:orders").contains("Late"));
    }

    @Test
    void takerSeesTheCountdownEachSecondAndTheReminderEachMinute() {
        Order phone = order(".Phone", "Desk");
        Order desk = order("Steve", "Pocket");
        store(phone, desk);
        host.join("Desk", false);
        host.join("Pocket", true);
        output();
        // 1200 ticks are 60 seconds, so one action bar a second gives 60. Splitting on the text
        // yields one piece more than the number of times it occurs.
        for (int tick = 0; tick < 1200; tick++) {
            host.tick();
        }
        String printed = output();
        assertEquals(60, printed.split("Desk action bar: Выполните заказ в течение").length - 1);
        // Desk, on Java, is told that the buyer .Phone plays from a phone and needs the dot.
        // Pocket, on Bedrock, is told that Steve plays from a computer, so no dot.
        assertTrue(printed.contains("Desk chat:  ┃ на никнейм - .Phone\nDesk chat:  ┃ ПОСТАВЬТЕ ТОЧКУ В НИКНЕЙМЕ, ИГРОК С ТЕЛЕФОНА."), printed);
        assertTrue(printed.contains("Pocket chat:  ┃ на никнейм - Steve\nPocket chat:  ┃ НЕ СТАВЬТЕ ТОЧКУ В НИКНЕЙМЕ, ИГРОК С КОМПЬЮТЕРА."), printed);
    }
}

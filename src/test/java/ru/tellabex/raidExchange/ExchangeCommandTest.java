/*
 * Drives the exchange admin command through the host's console input and checks three things: what
 * it prints, what it leaves in the plugin's order map and what it writes to the Redis key. Each
 * test starts from one order of Steve's taken by Alex, stored by the @BeforeEach. Checks on Redis
 * poll with await, because the plugin writes there asynchronously.
 */
package ru.tellabex.raidExchange;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.tellabex.raidExchange.exchange.Order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExchangeCommandTest extends PluginHost {

    private Order order;

    /** Redis and the plug-in hold one order of Steve's, taken by Alex. */
    @BeforeEach
    void storeOrder() {
        order = order("Steve", "Alex");
        store(order);
    }

    @Test
    void listPrintsEveryOrder() {
        String printed = run("exchange list");
        // Each field prints on its own line; reward 100000, MINER, 14 rubles and count 1 are the
        // values PluginHost.order gives every order.
        assertTrue(printed.contains("player Steve\nreward 100000.0\ntype MINER\nrubles 14\ncount 1\ntookby Alex\n"), printed);
        assertTrue(printed.contains("id " + order.getId()), printed);
    }

    @Test
    void clearEmptiesTheOrdersInRedis() throws Exception {
        run("exchange clear");
        assertTrue(plugin.getExchangeManager().getOrders().isEmpty());
        // The map empties at once, while the Redis write lands later, hence the polling.
        await(() -> "[]".equals(redis.get("raidexchange:orders")));
    }

    @Test
    void finishPaysTheTakerOnceAndRemovesTheOrder() throws Exception {
        economy.setBalance("Alex", 0);
        run("exchange finish " + order.getId());
        // 110000 is the 100000 reward plus 10000, the same amount that taking an order charges in
        // MenuTest.
        assertEquals(110000, economy.getBalance(Bukkit.getOfflinePlayer("Alex")), 0.001);
        await(() -> !redis.get("raidexchange:orders").contains(order.getId().toString()));

        // The same order again within 60 s leaves the map but pays nothing.
        store(order);
        // store put the order back in Redis and the map; finishing it again must remove it without
        // a second payment.
        run("exchange finish " + order.getId());
        assertEquals(110000, economy.getBalance(Bukkit.getOfflinePlayer("Alex")), 0.001);
        assertTrue(plugin.getExchangeManager().getOrders().isEmpty());
    }

    @Test
    void currentGroupIsThePermanentGroupOfHighestWeightAndIsCached() throws Exception {
        // Deletes come first so the test can rerun. The player gets default (weight 1), miner
        // (10), titan (90, with a nonzero third column) and unweighted (no weight row). An answer
        // of miner shows that the nonzero column rules titan out and the missing weight rules
        // unweighted out.
        sql("delete from luckperms_players where username='Gleb';"
                + "delete from luckperms_user_permissions where uuid='u-gleb';"
                + "insert into luckperms_players values ('u-gleb', 'Gleb');"
                + "insert into luckperms_user_permissions values ('u-gleb', 'group.default', 0), ('u-gleb', 'group.miner', 0),"
                + "('u-gleb', 'group.unweighted', 0), ('u-gleb', 'group.titan', 4102444800);"
                + "delete from luckperms_group_permissions where name in ('default', 'miner', 'titan');"
                + "insert into luckperms_group_permissions values ('default', 'weight.1'), ('miner', 'weight.10'), ('titan', 'weight.90');");

        // Drains earlier output so awaitPrinted sees only this command's reply, which arrives
        // asynchronously.
        output();
        host.line("exchange currentgroup anarchy Gleb");
        awaitPrinted("miner\n");

        assertEquals("miner", plugin.getExchangeManager().getCurrentGroup("Gleb", "anarchy"));
        // With the player row gone, the same answer can only come from the manager's cache.
        sql("delete from luckperms_players where username='Gleb'");
        assertEquals("miner", plugin.getExchangeManager().getCurrentGroup("Gleb", "anarchy"));
    }

    @Test
    void plainServerNeitherReturnsLapsedTakesNorExpiresOrders() {
        // 31 minutes since the take and 25 hours since creation, against the 86400000 ms (24 h)
        // lifetime the order carries.
        order.setTookAt(System.currentTimeMillis() - 31 * 60_000);
        order.setCreatedAt(System.currentTimeMillis() - 25 * 3600_000L);
        plugin.getExchangeManager().getOrders().put(order.getId(), order);
        // 40 ticks give any scheduled task a chance to run; with no extra settings in config.yml,
        // none of them may change the order.
        for (int tick = 0; tick < 40; tick++) {
            host.tick();
        }
        assertEquals("Alex", order.getTookBy());
        assertFalse(order.isExpired());
        assertTrue(plugin.getExchangeManager().getOrders().containsKey(order.getId()));
    }

    @Test
    void tabCompletesTheFirstArgument() {
        // Only the first argument completes, with the subcommands starting with c; a third word
        // gets nothing.
        assertEquals("tab: [complete, clear, currentgroup]\n", run("tab exchange c"));
        assertEquals("tab: []\n", run("tab exchange list x"));
    }

    @Test
    void playerWithoutAdminGetsNothingFromASubcommand() {
        // A Java player with no permissions: every subcommand, even with valid arguments, must
        // print nothing and change nothing.
        host.join("Bob", false);
        for (String command : List.of("list", "clear", "finish " + order.getId(), "currentgroup anarchy Steve",
                "complete Steve MINER 1")) {
            assertEquals("", run("cmd Bob exchange " + command), command);
        }
        // The order from @BeforeEach survives the clear and finish sent as Bob.
        assertFalse(plugin.getExchangeManager().getOrders().isEmpty());
    }
}

/*
 * Opens the market menus of Java players through host input: cmd, then click with a slot and an
 * optional right button. It reads the open inventory's title, item types and lore to check paging,
 * sorting, taking, cancelling and the creation menus. Balances come from the shared in-memory
 * economy; the orders are stored in Redis and read back raw to see what the plugin wrote.
 */
package ru.tellabex.raidExchange;

import host.HostPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.tellabex.raidExchange.exchange.Order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The menus of Java players, clicked through the host as a player clicks them. */
class MenuTest extends PluginHost {

    @BeforeAll
    static void steveIsAMiner() throws Exception {
        // Steve holds the miner rank for the rank refusal test.
        miner("Steve");
    }

    static HostPlayer join(String name, double balance) {
        economy.setBalance(name, balance);
        return host.join(name, false);
    }

    static Inventory top(HostPlayer player) {
        return player.getOpenInventory().getTopInventory();
    }

    static String title(HostPlayer player) {
        // Null when nothing is open, as after a take closes the menu.
        return player.getOpenInventory() == null ? null : player.getOpenInventory().getTitle();
    }

    /** The lore of the item in a slot, as one line. */
    static String lore(HostPlayer player, int slot) {
        ItemStack item = top(player).getItem(slot);
        ItemMeta meta = item == null ? null : item.getItemMeta();
        // Lore lines joined with |, or empty for an empty slot, missing meta or missing lore;
        // tests search this text.
        return meta == null || !meta.hasLore() ? "" : String.join("|", meta.getLore());
    }

    static String orders() {
        return redis.get("raidexchange:orders");
    }

    @Test
    void marketShowsOpenOrdersOfThisClusterTwentyEightAPage() {
        List<Order> orders = new ArrayList<>();
        IntStream.range(0, 30).forEach(i -> orders.add(order("Steve", null)));
        Order other = order("Steve", null);
        other.setCluster("grief");
        // Created at time 0 with a 24-hour lifetime and flagged true, so this order must not be
        // listed.
        Order expired = new Order(UUID.randomUUID(), "Steve", 100000, 0, "anarchy", 86400_000L, true, null, 0, "MINER", 1, 14);
        orders.addAll(List.of(order("Steve", "Alex"), other, expired));
        store(orders.toArray(Order[]::new));

        HostPlayer alex = join("Alex", 0);
        // The console is not a player, so the bare command prints nothing.
        assertEquals("", run("exchange"), "the console gets no menu");
        run("cmd Alex exchange");
        assertEquals("§8 • Биржа", title(alex));
        // 28 per page out of the 30 listable orders; slot 51 pages forward to the last 2 and slot
        // 47 back.
        assertEquals(28, countOrders(alex));
        run("click Alex 51");
        assertEquals(2, countOrders(alex));
        run("click Alex 47");
        assertEquals(28, countOrders(alex));
    }

    private static long countOrders(HostPlayer player) {
        return IntStream.range(0, 54).filter(slot -> lore(player, slot).contains("Заказчик")).count();
    }

    @Test
    void hopperSortsLeftToTheNextMethodRightToThePrevious() throws Exception {
        Order cheap = order("Steve", null);
        Order dear = order("Steve", null);
        dear.setReward(200000);
        store(cheap, dear);
        HostPlayer sorter = join("Sorter", 0);
        run("cmd Sorter exchange");
        // Slot 10 shows the first order, so with the default sort the 200,000 reward comes first.
        assertTrue(lore(sorter, 10).contains("200,000"), "the best rate first");
        run("click Sorter 52");
        assertTrue(lore(sorter, 10).contains("100,000"), "left: the worst rate first");
        // Spaces the two clicks apart, as clicks sent in quick succession can be refused (see the
        // Quick case in FormTest).
        Thread.sleep(300);
        run("click Sorter 52 right");
        assertTrue(lore(sorter, 10).contains("200,000"), "right: back to the best rate first");
    }

    @Test
    void takingAnOrderChargesTheDepositAndNamesTheTaker() throws Exception {
        Order order = order("Steve", null);
        store(order);
        HostPlayer late = join("Late", 50000);
        run("cmd Late exchange");
        // Late opens the confirmation first but confirms only after Taker.
        run("click Late 10");
        HostPlayer taker = join("Taker", 50000);
        run("cmd Taker exchange");
        run("click Taker 10");
        // Slot 10 opens the confirmation for the first order; slot 20 in it confirms.
        assertEquals("§8• Подтверждение", title(taker));
        run("click Taker 20");
        awaitPrinted("и совершите покупку MINER");
        assertTrue(orders().contains("\"tookBy\":\"Taker\""), orders());
        // 50000 minus the 10000 deposit, and the menu closes.
        assertEquals(40000, economy.getBalance(taker), 0.001);
        assertEquals(null, title(taker));

        // Late's confirmation still shows the order that Taker has taken since.
        run("click Late 20");
        // Confirming a stale view is refused, and Late keeps the full 50000.
        awaitPrinted("Late chat:  ┃ Этот заказ уже недоступен.");
        assertTrue(orders().contains("\"tookBy\":\"Taker\""), orders());
        assertEquals(50000, economy.getBalance(late), 0.001);
    }

    @Test
    void takeIsRefusedWithoutTheDepositOrWithAnotherOrderTakenAndRedReturns() {
        // Busy already holds the second order.
        store(order("Steve", null), order("Steve", "Busy"));
        join("Poor", 9999);
        join("Busy", 50000);
        HostPlayer back = join("Back", 0);
        run("cmd Poor exchange");
        run("click Poor 10");
        // 9999 is one coin short of the 10000 deposit.
        assertTrue(run("click Poor 20").contains("Poor chat:  ┃ У Вас недостаточно средств для взятия заказа."));
        run("cmd Busy exchange");
        run("click Busy 10");
        assertTrue(run("click Busy 20").contains("Busy chat:  ┃ Вы уже забронировали один из заказов."));
        assertFalse(orders().contains("Poor"));
        // Only Busy's original take exists; neither refusal named a taker.
        assertEquals(List.of("Busy"), plugin.getExchangeManager().getOrders().values().stream().map(Order::getTookBy).filter(java.util.Objects::nonNull).toList());
        assertEquals(9999, economy.getBalance(Bukkit.getOfflinePlayer("Poor")), 0.001);

        run("cmd Back exchange");
        run("click Back 10");
        // Slot 24 of the confirmation returns to the market.
        run("click Back 24");
        assertEquals("§8 • Биржа", title(back));
    }

    @Test
    void myOrdersCancelsAnUntakenOrderWithItsRefund() throws Exception {
        Order order = order("Steve", null);
        store(order);
        HostPlayer steve = join("Steve", 0);
        run("cmd Steve exchange");
        run("click Steve 49");
        assertEquals("§8• Ваши заказы", title(steve));
        // An untaken order shows no taker in its lore.
        assertTrue(lore(steve, 10).contains("Исполнитель: §cотсутствует"), lore(steve, 10));
        run("click Steve 10");
        // Clicking one's own untaken order cancels it: it leaves Redis, the 100000 reward is
        // refunded, and the menu then redraws empty.
        await(() -> !orders().contains(order.getId().toString()) && economy.getBalance(steve) == 100000);
        await(() -> "§8• Ваши заказы".equals(title(steve)) && lore(steve, 10).isEmpty());
    }

    @Test
    void myOrdersKeepsAnOrderWhileTheTakersTimeRuns() throws Exception {
        Order order = order("Owner", "Alex");
        store(order);
        HostPlayer owner = join("Owner", 0);
        run("cmd Owner exchange");
        run("click Owner 49");
        // A taken order cannot be cancelled while the taker's time runs, and it stays in Redis.
        assertTrue(run("click Owner 10").contains("Вы не можете отменить заказ, пока время исполнителя не прошло."));
        assertTrue(orders().contains(order.getId().toString()));

        // Taken since the menu showed it untaken.
        Order open = order("Owner", null);
        store(open);
        run("cmd Owner exchange");
        run("click Owner 49");
        // Written to Redis only, without refreshing the plugin, so the cancel click must neither
        // remove the order nor refund it.
        open.setTookBy("Alex");
        open.setTookAt(System.currentTimeMillis());
        redis.set("raidexchange:orders", Order.serializeList(List.of(open)));
        run("click Owner 10");
        await(() -> "§8• Ваши заказы".equals(title(owner)));
        assertTrue(orders().contains("\"tookBy\":\"Alex\""), orders());
        assertEquals(0, economy.getBalance(owner), 0.001);
    }

    @Test
    void bellOpensTheCategoriesAndTheirItemsAndBackReturns() {
        HostPlayer maker = join("Maker", 0);
        run("cmd Maker exchange");
        // Slot 46 is the bell. In the config, STONE is the rank items' material and BELL is KIT's,
        // so slot 3 switches the listing to the single KIT.
        run("click Maker 46");
        assertEquals("§8• Создание заказа", title(maker));
        assertEquals(List.of(Material.STONE, Material.STONE), List.of(top(maker).getItem(10).getType(), top(maker).getItem(11).getType()));
        run("click Maker 3");
        assertEquals(Material.BELL, top(maker).getItem(10).getType());
        assertEquals(null, top(maker).getItem(11));
        // Slot 49 goes back to the market.
        run("click Maker 49");
        assertEquals("§8 • Биржа", title(maker));
    }

    @Test
    void rankItemIsRefusedToAPlayerWhoHasItAlready() throws Exception {
        join("Steve", 0);
        run("cmd Steve exchange");
        run("click Steve 46");
        // The first item of the creation menu, a STONE rank item, is refused to Steve, who already
        // holds miner.
        run("click Steve 10");
        awaitPrinted("Steve chat:  ┃ У Вас уже есть привилегия выше.");
    }
}

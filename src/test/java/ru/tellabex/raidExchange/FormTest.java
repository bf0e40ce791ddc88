/*
 * Walks Bedrock players through the order-creation forms using host input lines: join, a click on
 * the market's slot 46, then one form answer per line. It checks the printed form labels, chat
 * refusals, balances and the stored order. It also calls the manager's pricing methods directly:
 * raid-to-ruble conversion, and the final price of a rank given the player's current LuckPerms
 * group.
 */
package ru.tellabex.raidExchange;

import host.HostPlayer;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.tellabex.raidExchange.exchange.ExchangeManager;
import ru.tellabex.raidExchange.exchange.Order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Bedrock players create orders through the forms that the market's bell sends them. */
class FormTest extends PluginHost {

    /** Miner holds the miner rank in the anarchy LuckPerms tables. */
    @BeforeAll
    static void minerIsAMiner() throws Exception {
        // Only Miner gets the rank; store() with no orders empties Redis and the map before any
        // form runs.
        miner("Miner");
        store();
    }

    /**
     * A Bedrock player clicks the bell and answers each form; then returns what is printed until
     * it holds the expected text.
     */
    static String answer(String name, double balance, String expected, String... answers) throws Exception {
        // The balance is set first, since the reward form checks it against the entered amount.
        economy.setBalance(name, balance);
        host.join(name, true);
        run("cmd " + name + " exchange");
        host.line("click " + name + " 46");
        for (String answer : answers) {
            // Each answer waits for the next creation form to show, so no answer is sent before
            // its form.
            awaitPrinted(name + " form: Создание заказа");
            host.line("form " + name + " " + answer);
        }
        // Returns everything printed while waiting, so callers can also check what is absent.
        return awaitPrinted(expected);
    }

    @Test
    void categoryItemAndRewardFormsStoreTheOrder() throws Exception {
        // Category 1 is kits and item 0 is KIT, so the form shows its 3 rubles and the 15,000
        // minimum reward.
        answer("Bob", 500000, "label: KIT - 3 руб.\n  input: Награда, которую получит исполнитель [Минимум: 15,000]", "1", "0");
        run("form Bob 20000");
        // 500000 minus the 20000 reward: creating the order withdraws its reward.
        assertEquals(480000, economy.getBalance(Bukkit.getOfflinePlayer("Bob")), 0.001);
        await(() -> redis.get("raidexchange:orders").contains("\"playerName\":\"Bob\""));
        Order order = plugin.getExchangeManager().getOrder("Bob", "KIT");
        assertEquals(List.of(20000.0, 3), List.of(order.getReward(), order.getRubles()));
        run("cmd Bob exchange");
        // Slot 10 holds the first order of the market menu, so the new order is listed.
        assertTrue(((HostPlayer) Bukkit.getPlayerExact("Bob")).getOpenInventory().getTopInventory().getItem(10) != null);
    }

    @Test
    void raidsArePricedFromTheSlider() throws Exception {
        // Category 2 is RAIDS and 1000 is the slider value, priced at 591 rubles.
        answer("Raider", 0, "label: 1,000 рейдов - 591 руб.", "2", "1000");
    }

    @Test
    void raidPriceTiers() {
        ExchangeManager manager = plugin.getExchangeManager();
        // Pairs of raid count and expected rubles from 79 to 8000; the price per raid falls as the
        // count grows, e.g. 8000 raids give 3608, under half a ruble each.
        int[][] cases = {{79, 48}, {80, 49}, {170, 104}, {360, 219}, {950, 561}, {2000, 1118}, {4000, 1992}, {8000, 3608}};
        for (int[] raids : cases) {
            assertEquals(raids[1], manager.convertRaidsToRubles(raids[0]), raids[0] + " raids");
        }
    }

    @Test
    void rankIsPricedAsTheDifferenceOrRefused() throws Exception {
        // Miner already holds miner (14 rubles), so LORD at 50 costs the difference, 36.
        answer("Miner", 0, "label: LORD - 36 руб.", "0", "1");
        // Item 0 is MINER itself, so the form is refused in chat and no price label follows.
        String same = answer("Miner", 0, "Miner chat:  ┃ У Вас уже есть привилегия выше.", "0", "0");
        assertFalse(same.contains("label:"), same);
    }

    @Test
    void finalPriceCases() {
        ExchangeManager manager = plugin.getExchangeManager();
        assertEquals(50, manager.getFinalPrice("Nobody", "anarchy", manager.getItem("LORD")), "no rank: the full price");
        assertEquals(0, manager.getFinalPrice("Miner", "anarchy", manager.getItem("MINER")), "the same rank");
        assertEquals(20, manager.getFinalPrice("Miner", "anarchy", manager.getItem("LORD_30D")), "a temporary rank: the full price");
        assertEquals(36, manager.getFinalPrice("Miner", "anarchy", manager.getItem("LORD")), "a permanent rank: the difference");
        // Closing the grief pool makes its lookup fail; the price call must then throw rather than
        // return a price.
        plugin.getGriefLuckPerms().close();
        assertThrows(RuntimeException.class, () -> manager.getFinalPrice("Miner", "grief", manager.getItem("LORD")), "a failed lookup: no price");
    }

    @Test
    void rewardFormRefusalsStoreNothing() throws Exception {
        // 14999 is below the 15,000 minimum and 20000.5 is not a whole number; both get the
        // minimum-reward refusal.
        answer("Low", 500000, "Low chat:  ┃ Минимальная награда: 15,000", "1", "0", "14999");
        answer("Decimal", 500000, "Decimal chat:  ┃ Минимальная награда: 15,000", "1", "0", "20000.5");

        // 15000 meets the minimum but exceeds the 10000 balance.
        answer("Poor", 10000, "Poor chat:  ┃ У Вас недостаточно средств для создания заказа.", "1", "0", "15000");

        // The first answer of 1 is refused; the next attempt, made right after, hits the click
        // throttle.
        answer("Quick", 500000, "Минимальная награда", "1", "0", "1");
        answer("Quick", 500000, "Quick chat:  ┃ Не нажимайте так часто.", "1", "0", "15000");

        // An open KIT order already belongs to Twice, so a second KIT order is refused.
        Order kit = order("Twice", null);
        kit.setType("KIT");
        plugin.getExchangeManager().getOrders().put(kit.getId(), kit);
        answer("Twice", 500000, "Twice chat:  ┃ Вы не можете создавать заказы с одним и тем же товаром.", "1", "0", "15000");

        // None of the refused players got a KIT order, and Twice's balance shows nothing was
        // withdrawn.
        for (String name : List.of("Low", "Decimal", "Poor", "Quick")) {
            assertEquals(null, plugin.getExchangeManager().getOrder(name, "KIT"), name);
        }
        assertEquals(500000, economy.getBalance(Bukkit.getOfflinePlayer("Twice")), 0.001);
    }
}

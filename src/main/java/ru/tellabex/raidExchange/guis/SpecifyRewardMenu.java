/*
 * Drives the second anvil step, where the player enters the coin reward for an Order whose count
 * and rubles the raid step already set. Input is parsed into the reward and redrawn under the same
 * 50 ms throttle as that step. The result item is lime once the reward reaches rubles × 5000. Its
 * click runs a fixed chain of checks: a click cooldown, one order per player and type, balance,
 * and the minimum. Only then does it withdraw the reward, store the order, push the data to Redis
 * and open MainMenu.
 */
package ru.tellabex.raidExchange.guis;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import dev.triumphteam.gui.builder.item.ItemBuilder;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;

import ru.tellabex.raidExchange.RaidExchange;
import ru.tellabex.raidExchange.exchange.ExchangeManager;
import ru.tellabex.raidExchange.exchange.Order;
import ru.tellabex.raidExchange.utils.Colorize;
import ru.tellabex.raidExchange.utils.CooldownManager;
import com.github.stefvanschie.inventoryframework.gui.GuiItem;
import com.github.stefvanschie.inventoryframework.gui.type.AnvilGui;
import com.github.stefvanschie.inventoryframework.pane.StaticPane;

public class SpecifyRewardMenu extends AnvilGui {

    private final RaidExchange plugin = RaidExchange.getInstance();
    private final ExchangeManager exchangeManager = RaidExchange.getInstance().getExchangeManager();
    private Player player;
    private Order order;
    private String text;
    private StaticPane firstPane = new StaticPane(0, 0, 1, 1);
    private StaticPane resultPane = new StaticPane(0, 0, 1, 1);
    /**
     * Per-player redraw throttle; an entry lives 50 ms after being written, and while it exists
     * input changes update the order without redrawing.
     */
    private Cache<UUID, Boolean> cooldown = CacheBuilder.newBuilder().expireAfterWrite(50, TimeUnit.MILLISECONDS).build();

    public SpecifyRewardMenu(Player player, Order order) {
        super(Colorize.format("&8Введите награду"));
        this.player = player;
        this.order = order;
        // The reward starts at 0.0 each time this menu opens, so a value from an earlier visit
        // never carries over.
        this.order.setReward(0.0);
        setOnGlobalClick(event -> event.setCancelled(true));
        setOnNameInputChanged(input -> {
            text = ChatColor.stripColor(input);
            try {
                // Only whole numbers parse; "1500.5" or "1,500" fails and resets the reward to
                // 0.0.
                order.setReward(Integer.parseInt(text));
            } catch (NumberFormatException e) {
                order.setReward(0.0);
            }
            // Every input is kept; the items are redrawn at most once in 50 ms.
            if (cooldown.getIfPresent(player.getUniqueId()) != null) return;
            cooldown.put(player.getUniqueId(), true);
            setupFirst();
            setupResult();
        });
        getFirstItemComponent().addPane(firstPane);
        getResultComponent().addPane(resultPane);
        setupFirst();
        setupResult();
    }

    public void setupFirst() {
        firstPane.addItem(new GuiItem(ItemBuilder.from(Material.PAPER).model(10435).setName(text != null && !text.isEmpty() ? text : Colorize.format("")).build()), 0, 0);
    }

    public void setupResult() {
        List<String> lore;
        Material material;
        // The minimum reward is rubles × 5000: for 3 rubles the entry must reach 15000 to turn the
        // item lime.
        if (order.getReward() >= order.getRubles() * 5000) {
            lore = List.of(
                    Colorize.format(" &fИсполнитель получит указанную сумму."),
                    Colorize.format(""),
                    Colorize.format("" + plugin.getDF().format(order.getReward()) + ""),
                    Colorize.format("" + plugin.getDF().format(order.getRate()) + ""),
                    Colorize.format(""),
                    Colorize.format("")
            );
            material = Material.LIME_CONCRETE;
        } else {
            lore = List.of(
                    Colorize.format(" &fВведите количество монет,"),
                    Colorize.format(" &fкоторые получит исполнитель заказа."),
                    Colorize.format(""),
                    Colorize.format("" + plugin.getDF().format(order.getRubles() * 5000) + ""),
                    Colorize.format(" &fВводите только цифры, запятые нельзя."),
                    Colorize.format("")
            );
            material = Material.RED_CONCRETE;
        }
        update();
        // Each redraw places a new item at slot 0,0, rebuilding its handler too.
        resultPane.addItem(new GuiItem(ItemBuilder.from(material).setName(Colorize.format("")).setLore(lore).build(), event -> {
            // A non-zero result means the "create_order" cooldown is still active, so the click is
            // refused without closing the menu.
            if (CooldownManager.cooldown(player.getUniqueId(), "create_order") != 0L) {
                Colorize.sendMessage(player, "&8 ┃&c Не нажимайте так часто.");
                return;
            }
            // The cooldown starts before the checks below, so a rejected attempt still blocks
            // clicks for the next 5000 units.
            CooldownManager.addCooldown(player.getUniqueId(), "create_order", 5000);
            // An existing order from this player name with the same type blocks a second one.
            if (exchangeManager.getOrder(player.getName(), order.getType()) != null) {
                Colorize.sendMessage(player, "&8 ┃&c Вы не можете создавать заказы с одним и тем же товаром.");
                player.closeInventory();
                return;
            }
            // The balance is checked before the withdrawal below, so the withdrawal runs only
            // after the currency reports the player can cover the reward.
            if (!plugin.getCurrency().has(player.getUniqueId(), order.getReward())) {
                Colorize.sendMessage(player, "&8 ┃&c У Вас недостаточно средств для создания заказа.");
                player.closeInventory();
                return;
            }
            // The minimum is checked again from live values, since throttling can leave a lime
            // item shown after the input dropped below it.
            if (order.getReward() < order.getRubles() * 5000) {
                Colorize.sendMessage(player, "" + plugin.getDF().format(order.getRubles() * 5000) + "");
                player.closeInventory();
                return;
            }
            System.out.println("[RaidExchange] Создал заказ " + order.getPlayerName() + " " + order.getType() + "" + order.getCount() + "" + order.getReward() + " " + order.getId());
            plugin.getCurrency().withdrawPlayer(player.getUniqueId(), player.getName(), order.getReward(), "[RaidExchange] Создал заказ " + order.getPlayerName() + " " + order.getType() + "" + order.getCount() + "" + order.getReward() + " " + order.getId());
            // The order is added to the manager's map under its id only after the reward has been
            // withdrawn.
            exchangeManager.getOrders().put(order.getId(), order);
            // The updated order data is then pushed to Redis before the main menu opens.
            exchangeManager.updateDataOnRedis();
            new MainMenu(player).open(player);
        }), 0, 0);
        update();
    }

}

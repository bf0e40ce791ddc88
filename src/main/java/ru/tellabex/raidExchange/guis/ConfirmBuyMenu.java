/*
 * Shows a five-row confirmation screen for taking a market order: the ordered item with its price,
 * customer, reward and rate, a confirm button and a back button. Confirming checks a per-player
 * cooldown, the balance and whether the player already holds an order, then closes the menu. It
 * refreshes the exchange data, takes a fresh copy of the order by id, marks it as taken by this
 * player, pushes the change, and only then withdraws the deposit and sends instructions. The
 * fields are fixed at construction, and setup runs once from the constructor.
 */
package ru.tellabex.raidExchange.guis;

import dev.triumphteam.gui.builder.item.ItemBuilder;
import dev.triumphteam.gui.components.InteractionModifier;
import dev.triumphteam.gui.guis.Gui;
import dev.triumphteam.gui.guis.GuiItem;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import ru.tellabex.raidExchange.RaidExchange;
import ru.tellabex.raidExchange.config.Settings;
import ru.tellabex.raidExchange.exchange.ExchangeManager;
import ru.tellabex.raidExchange.exchange.Order;
import ru.tellabex.raidExchange.utils.Colorize;
import ru.tellabex.raidExchange.utils.CooldownManager;
import ru.tellabex.raidExchange.utils.PlayerUtil;

public class ConfirmBuyMenu extends Gui {

    private final RaidExchange plugin = RaidExchange.getInstance();
    private final ExchangeManager exchangeManager = RaidExchange.getInstance().getExchangeManager();

    private Player player;
    private Order order;

    public ConfirmBuyMenu(Player player, Order order) {
        // The full InteractionModifier set is passed to the base Gui, so the library's item-moving
        // interactions in this menu are restricted.
        super(5, Colorize.format("&8• Подтверждение"),
                InteractionModifier.VALUES);

        this.player = player;
        this.order = order;
        setup();
    }

    private void setup() {
        Settings.Item item = order.getItem();
        // With no item on the order nothing is placed, not even the back button, so the menu opens
        // empty.
        if (item == null) return;

        ItemStack itemStack = new ItemStack(item.material());

        itemStack.editMeta(itemMeta -> {
            // For a RAIDS order the name leads with the formatted raid count, and otherwise with
            // the item's display name; the rubles value is appended in both cases.
            itemMeta.setDisplayName(Colorize.format(
                    (order.getType().equals("RAIDS") ?
                            plugin.getDF().format(order.getCount()) + " рейдов" :
                            item.displayName()) +  plugin.getDF().format(order.getRubles()) + ""
            ));
        });
        itemStack.setLore(List.of(
                "",
                Colorize.format(" &fЗаказчик: &7" + PlayerUtil.getDisplayName(order.getPlayerName())),
                "",
                Colorize.format( plugin.getDF().format(order.getReward()) +""),
                Colorize.format( plugin.getDF().format(order.getRate()) +"")
        ));
        updateItem(13, new GuiItem(itemStack));

        // deposit is 10% of the order reward
        int deposit = (int) (order.getReward() * 0.1);

        updateItem(20, new GuiItem(ItemBuilder.from(Material.LIME_CONCRETE)
                .setName(Colorize.format(plugin.getDF().format(deposit) + ""))
                .build(), event -> {
            if (CooldownManager.cooldown(player.getUniqueId(), "take_order") != 0L) {
                Colorize.sendMessage(player, "&8 ┃&c Не нажимайте так часто.");
                return;
            }
            // The cooldown starts before the balance and held-order checks, so a refused attempt
            // still blocks the next click for five seconds.
            CooldownManager.addCooldown(player.getUniqueId(), "take_order", 5000L);

            if (!plugin.getCurrency().has(player.getUniqueId(), deposit)) {
                Colorize.sendMessage(player, "&8 ┃&c У Вас недостаточно средств для взятия заказа.");
                player.closeInventory();
                return;
            }

            if (!exchangeManager.getTookOrders(player.getName()).isEmpty()) {
                Colorize.sendMessage(player, "&8 ┃&c Вы уже забронировали один из заказов.");
                player.closeInventory();
                return;
            }

            // The menu closes before the asynchronous refresh, so the player can't click confirm
            // again while it is pending.
            player.closeInventory();

            // The checks run against the freshly loaded order rather than the copy this menu was
            // built from. That way, a take made elsewhere while the menu was open is seen here.
            exchangeManager.refreshData().thenRun(() -> {
                try {
                    Order ord = exchangeManager.getOrder(order.getId());
                    // Taken, expired or gone since the market showed it: the take is refused.
                    if (ord == null || ord.isExpired() || ord.getTookBy() != null) {
                        // This callback may run off the main server thread, so chat output is
                        // scheduled back onto it with runTask.
                        Bukkit.getScheduler().runTask(plugin, () -> Colorize.sendMessage(player, "&8 ┃&c Этот заказ уже недоступен."));
                        return;
                    }
                    // The order is marked and pushed before the deposit is withdrawn, so two
                    // takers see the take as early as possible.
                    ord.setTookAt(System.currentTimeMillis());
                    ord.setTookBy(player.getName());
                    exchangeManager.updateDataOnRedis();

                    Bukkit.getScheduler().runTask(plugin, () -> {
                        // The withdrawal happens on the main thread, after the order has been
                        // marked. The description string records the customer, type, count, reward
                        // and order id.
                        plugin.getCurrency().withdrawPlayer(player.getUniqueId(), player.getName(), deposit, "" + ord.getPlayerName() + " " + ord.getType() + "" + ord.getCount() + "" + ord.getReward() + " " + ord.getId());
                        Colorize.sendMessage(player, "");
                        Colorize.sendMessage(player, "");
                        Colorize.sendMessage(player, "");
                        Colorize.sendMessage(player, "&8 ┃ &fи совершите покупку " + ord.getItem().displayName());
                        Colorize.sendMessage(player, "" + ord.getPlayerName());
                        // A customer name starting with "." gets the first warning. Otherwise, a
                        // buyer whose UUID has zero most-significant bits gets the second. All
                        // other buyers get neither.
                        if (ord.getPlayerName().startsWith(".")) {
                            Colorize.sendMessage(player, "&8 ┃ &cПОСТАВЬТЕ ТОЧКУ В НИКНЕЙМЕ, ИГРОК С ТЕЛЕФОНА.");
                        } else if (player.getUniqueId().getMostSignificantBits() == 0L && !ord.getPlayerName().startsWith(".")) {
                            Colorize.sendMessage(player, "&8 ┃ &cНЕ СТАВЬТЕ ТОЧКУ В НИКНЕЙМЕ, ИГРОК С КОМПЬЮТЕРА.");
                        }
                        Colorize.sendMessage(player, "");
                    });
                } catch (Exception e) {
                    // Without this catch, an exception would only complete the thenRun future
                    // exceptionally and go unseen.
                    e.printStackTrace();
                }
            });
        }));

        updateItem(24, new GuiItem(ItemBuilder.from(Material.RED_CONCRETE)
                .setName(Colorize.format(""))
                .build(), e -> {
            new MainMenu(player).open(player);
        }));

    }
}

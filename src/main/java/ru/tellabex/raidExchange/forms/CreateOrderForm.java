/*
 * Guides a Bedrock player through a chain of Floodgate forms that build and post one exchange
 * order. The constructor prepares an Order, and each form's handler fills in more of it before
 * opening the next form. First a category dropdown is shown. The RAIDS category leads to a
 * raid-count slider, and any other category leads to an item dropdown. Both paths end at the
 * reward form. Its handler checks cooldown, duplicates, funds and the minimum reward, then
 * withdraws the reward and stores the order in the manager. The category and item fields carry the
 * choices between forms, and the reward form reads item for non-raid labels.
 */
package ru.tellabex.raidExchange.forms;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

import ru.tellabex.raidExchange.RaidExchange;
import ru.tellabex.raidExchange.config.Settings;
import ru.tellabex.raidExchange.exchange.ExchangeManager;
import ru.tellabex.raidExchange.exchange.Order;
import ru.tellabex.raidExchange.utils.Colorize;
import ru.tellabex.raidExchange.utils.CooldownManager;

public class CreateOrderForm {
    private final RaidExchange plugin = RaidExchange.getInstance();
    private final ExchangeManager exchangeManager = RaidExchange.getInstance().getExchangeManager();
    private Player player;
    private FloodgatePlayer floodgatePlayer;
    /**
     * Set by the category handler and read by openItemForm.
     */
    private Settings.Category category;
    /**
     * Set by the item or category handler; the reward label reads it for non-raid orders.
     */
    private Settings.Item item;
    private Order order;

    public CreateOrderForm(Player player) {
        this.player = player;
        this.floodgatePlayer = FloodgateApi.getInstance().getPlayer(player.getUniqueId());
        // Arguments follow Order's field order: reward 0, createdAt 0, this server's cluster,
        // expireTime of 86400000 ms (24 hours), not expired, no taker, tookAt 0, no type yet,
        // count 1 and rubles 0.
        this.order = new Order(
                UUID.randomUUID(),
                player.getName(),
                0,
                0,
                plugin.getConfigManager().getSettings().clusterId,
                86400000,
                false,
                null,
                0,
                null,
                1,
                0
        );
    }

    public void open() {
        var form = CustomForm.builder()
                .title("Создание заказа")
                .dropdown("Выберите категорию", plugin.getExchangeManager().getCategories().stream()
                        .map(Settings.Category::displayName)
                        .map(Colorize::format)
                        .map(ChatColor::stripColor)
                        .toList())
                .validResultHandler((c, result) -> {
                    // The dropdown index lines up with getCategories() because the options were
                    // built from that same list in order.
                    var categoryId = result.asDropdown(0);
                    this.category = exchangeManager.getCategories().get(categoryId);
                    // A RAIDS category uses only its first item for the type; the count comes from
                    // the slider instead.
                    if (category.name().equalsIgnoreCase("RAIDS")) {
                        this.item = category.items().get(0);
                        this.order.setType(item.name());
                        openRaidsForm();
                    } else {
                        openItemForm();
                    }
                });
        floodgatePlayer.sendForm(form);
    }

    private void openItemForm() {
        var form = CustomForm.builder()
                .title("Создание заказа")
                .dropdown("Выберите товар", category.items().stream()
                        .map(Settings.Item::displayName)
                        .map(Colorize::format)
                        .map(ChatColor::stripColor)
                        .toList())
                .validResultHandler(response -> {
                    int itemId = response.asDropdown(0);
                    this.item = category.items().get(itemId);
                    // Count and rubles come from the item config; for grouped items the rubles are
                    // replaced below.
                    order.setCount(item.count());
                    order.setRubles(item.rubles());
                    order.setType(item.name());
                    if (item.group() != null) {
                        // The price lookup runs off the main thread. Results return to the main
                        // thread through runTask before the player is messaged or the next form
                        // opens. A price of 0 stops the chain with the higher-privilege message
                        // and opens no reward form.
                        CompletableFuture.runAsync(() -> {
                            int finalPrice = exchangeManager.getFinalPrice(player.getName(), item.cluster(), item);
                            if (finalPrice == 0) {
                                Bukkit.getScheduler().runTask(plugin, () -> Colorize.sendMessage(player, "&8 ┃ &cУ Вас уже есть привилегия выше."));
                            } else {
                                order.setRubles(finalPrice);
                                Bukkit.getScheduler().runTask(plugin, this::openRewardForm);
                            }
                        });
                    } else {
                        openRewardForm();
                    }
                });
        floodgatePlayer.sendForm(form);
    }

    private void openRaidsForm() {
        var form = CustomForm.builder()
                .title("Создание заказа")
                .slider("Количество рейдов", 50, 10000)
                .validResultHandler(response -> {
                    // The slider spans 50 to 10000 and returns a float, so the cast drops any
                    // fraction.
                    var raids = (int) response.asSlider(0);
                    order.setCount(raids);
                    // Rubles are derived from the raid count, so the minimum reward grows with the
                    // number of raids.
                    order.setRubles(exchangeManager.convertRaidsToRubles(order.getCount()));
                    openRewardForm();
                });
        floodgatePlayer.sendForm(form);
    }

    private void openRewardForm() {
        // The label shows "N рейдов" when the type is exactly RAIDS and the item's display name
        // otherwise, followed by the ruble price. The placeholder shows the minimum reward, for
        // example 12 rubles gives 60000.
        var form = CustomForm.builder()
                .title("Создание заказа")
                .label(ChatColor.stripColor(Colorize.format((order.getType().equals("RAIDS") ? plugin.getDF().format(order.getCount()) + " рейдов" : item.displayName()) + " - " + plugin.getDF().format(order.getRubles()) + " руб.")))
                .input("Награда, которую получит исполнитель", "Минимум: " + plugin.getDF().format(order.getRubles() * 5000))
                .validResultHandler(response -> {
                    // Index 1 because the label is component 0. Text that is not a whole number
                    // reads as 0, which the minimum below refuses, as the anvil menu does.
                    try {
                        order.setReward(Integer.parseInt(response.asInput(1)));
                    } catch (NumberFormatException e) {
                        order.setReward(0.0);
                    }
                    // The 5-second per-player cooldown is set before the later checks, so a
                    // rejected submit also starts the wait.
                    if (CooldownManager.cooldown(player.getUniqueId(), "create_order") != 0) {
                        Colorize.sendMessage(player, "&8 ┃&c Не нажимайте так часто.");
                        return;
                    }
                    CooldownManager.addCooldown(player.getUniqueId(), "create_order", 5000);

                    // A non-null order for this player name and type rejects the submit and closes
                    // the inventory.
                    if (exchangeManager.getOrder(player.getName(), order.getType()) != null) {
                        Colorize.sendMessage(player, "&8 ┃&c Вы не можете создавать заказы с одним и тем же товаром.");
                        player.closeInventory();
                        return;
                    }
                    // The funds check comes before the minimum check, so a player short of funds
                    // sees only that message.
                    if (!plugin.getCurrency().has(player.getUniqueId(), order.getReward())) {
                        Colorize.sendMessage(player, "&8 ┃&c У Вас недостаточно средств для создания заказа.");
                        return;
                    }

                    // The reward must be at least rubles times 5000; with 12 rubles, 59999 is
                    // refused and 60000 passes.
                    if (order.getReward() < order.getRubles() * 5000) {
                        Colorize.sendMessage(player, "&8 ┃&c Минимальная награда: &x&8&5&d&2&6&4" + plugin.getDF().format(order.getRubles() * 5000) + " &f\ue23a\uf801");
                        return;
                    }

                    // createdAt is stamped at submit time, so the 24-hour expiry counts from the
                    // moment the order is posted.
                    order.setCreatedAt(System.currentTimeMillis());
                    System.out.println("[RaidExchange] Создал заказ " + order.getPlayerName() + " " + order.getType() + " x" + order.getCount() + " за " + order.getReward() + " " + order.getId() );
                    // The full reward is withdrawn up front and held until finish pays the taker
                    // or cancel refunds the creator.
                    plugin.getCurrency().withdrawPlayer(player.getUniqueId(),
                            player.getName(),
                            order.getReward(),
                            "[RaidExchange] " + "Создал заказ " + order.getPlayerName() + " " + order.getType() + " x" + order.getCount() + " за " + order.getReward() + " " + order.getId());
                    // The order goes into the shared map under its random UUID, and then the map
                    // is pushed to Redis.
                    exchangeManager.getOrders().put(order.getId(), order);
                    exchangeManager.updateDataOnRedis();
                });
        floodgatePlayer.sendForm(form);
    }
}

/*
 * Shows the exchange's open orders for this server's cluster as a six-row paginated chest menu
 * with 28 order slots. From it a player can open an order to buy it, create an order, view their
 * own orders or change the sort. The constructor builds the menu in order: the border filler, the
 * order items, the page arrows, the bell and bed buttons, then the sort hopper. The sortingMethod
 * field links the hopper, which cycles it, to populateOrders, which asks ExchangeManager for
 * orders in that order and rebuilds the page items.
 */
package ru.tellabex.raidExchange.guis;

import dev.triumphteam.gui.builder.item.ItemBuilder;
import dev.triumphteam.gui.components.InteractionModifier;
import dev.triumphteam.gui.guis.GuiItem;
import dev.triumphteam.gui.guis.PaginatedGui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.geysermc.floodgate.api.FloodgateApi;

import ru.tellabex.raidExchange.RaidExchange;
import ru.tellabex.raidExchange.config.Settings;
import ru.tellabex.raidExchange.exchange.ExchangeManager;
import ru.tellabex.raidExchange.forms.CreateOrderForm;
import ru.tellabex.raidExchange.utils.Colorize;
import ru.tellabex.raidExchange.utils.CooldownManager;
import ru.tellabex.raidExchange.utils.PlayerUtil;

public class MainMenu extends PaginatedGui {
    private final RaidExchange plugin = RaidExchange.getInstance();
    private final ExchangeManager exchangeManager = RaidExchange.getInstance().getExchangeManager();
    private Player player;
    /**
     * Starts at CHEAP; the hopper moves it along the enum order, and the page is rebuilt from it
     * each time.
     */
    private SortingMethod sortingMethod = SortingMethod.CHEAP;

    public MainMenu(Player player) {
        // Six rows give 54 slots. With the border filled, the inner 4 by 7 area holds exactly the
        // 28 page items, and the bottom-row slots 46 to 52 carry the buttons.
        super(
                6,
                28,
                Colorize.format("&8 • Биржа"),
                InteractionModifier.VALUES
        );
        this.player = player;
        // The border is filled with air items before the buttons are placed, and the buttons later
        // overwrite their own border slots.
        getFiller().fillBorder(new GuiItem(Material.AIR));
        populateOrders();
        setupNavigation();
        setupOther();
        setupSorting();
    }

    /**
     * Rebuilds the page items from scratch, so calling it again after a sort change leaves no
     * stale entries; update() at the end pushes the result to the inventory.
     */
    public void populateOrders() {
        clearPageItems();
        // Only orders that exist, have not expired, are not taken by anyone and belong to the
        // configured cluster are listed.
        exchangeManager.getSortedOrders(sortingMethod).stream()
                .filter(order -> order != null && !order.isExpired() && order.getTookBy() == null
                        && order.getCluster().equals(plugin.getConfigManager().getSettings().clusterId))
                .forEach(order -> {
                    Settings.Item item = order.getItem();
                    // Orders whose item can't be resolved are skipped instead of being shown as
                    // blank entries.
                    if (item==null) return;
                    ItemStack itemStack = new ItemStack(item.material());
                    itemStack.editMeta(itemMeta -> {
                        // RAIDS orders are titled by their formatted count, other types by the
                        // item's display name; the formatted ruble amount follows in both cases.
                        itemMeta.setDisplayName(Colorize.format("" + (order.getType().equals("RAIDS") ? plugin.getDF().format(order.getCount()) + " рейдов" : item.displayName()) + "" + plugin.getDF().format(order.getRubles()) + ""));
                    });
                    itemStack.setLore(List.of("",
                            Colorize.format(" &fЗаказчик: &7" + PlayerUtil.getDisplayName(order.getPlayerName())),
                            "",
                            Colorize.format("" + plugin.getDF().format(order.getReward()) + ""),
                            Colorize.format("" + plugin.getDF().format(order.getRate()) + ""),
                            "",
                            Colorize.format("")));
                    // The click opens a confirmation menu for the exact order object captured by
                    // this lambda.
                    addItem(new GuiItem(itemStack, event -> new ConfirmBuyMenu(player, order).open(player)));
                });
        update();
    }

    /**
     * Each arrow appears only when the library reports a page number on that side that differs
     * from the current one; otherwise the slot is set to air so no stale arrow stays. After a page
     * turn the arrows are recomputed for the new position.
     */
    private void setupNavigation() {
        if (getPrevPageNum() < getCurrentPageNum()) {
            updateItem(47, ItemBuilder.from(Material.PAPER).model(10137).setName("").asGuiItem(event -> {
                previous();
                setupNavigation();
                update();
            }));
        } else {
            updateItem(47, ItemBuilder.from(Material.AIR).asGuiItem());
        }

        if (getCurrentPageNum() < getNextPageNum()) {
            updateItem(51, ItemBuilder.from(Material.PAPER).model(10135).setName("").asGuiItem(event -> {
                next();
                setupNavigation();
                update();
            }));
        } else {
            updateItem(51, ItemBuilder.from(Material.AIR).asGuiItem());
        }
    }

    private void setupOther() {
        updateItem(46, new GuiItem(ItemBuilder.from(Material.BELL)
                .setName(Colorize.format(""))
                .setLore(List.of("", Colorize.format("")))
                .build(), event -> {
            // Bedrock players get a form instead of the inventory menu
            if (FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId())) {
                player.closeInventory();
                // The form is scheduled 10 ticks after the inventory is closed, instead of being
                // opened in the same tick.
                Bukkit.getScheduler().runTaskLater(plugin, () -> new CreateOrderForm(player).open(), 10);
            } else {
                new CreateOrderMenu(player).show(player);
            }
        }));
        updateItem(49, new GuiItem(ItemBuilder.from(Material.ORANGE_BED)
                .setName(Colorize.format(""))
                .setLore(List.of("",
                        Colorize.format("")))
                .build(), event -> {
            // The personal menu always opens sorted by NEWEST, whatever this menu's sortingMethod
            // is.
            MyOrdersMenu.get(player, SortingMethod.NEWEST).open(player);
        }));
    }

    private void setupSorting() {
        // The lore lists every sorting method in enum order, with a conditional prefix on the
        // active one.
        List<String> sortLore = new ArrayList<>(List.of(""));
        for (SortingMethod value : SortingMethod.values()) {
            sortLore.add(Colorize.format("" + (value.equals(sortingMethod) ? "" : "") + value.getName()));
        }
        sortLore.addAll(List.of("", Colorize.format("")));
        updateItem(52, new GuiItem(ItemBuilder.from(Material.HOPPER)
                .setName(Colorize.format(""))
                .setLore(sortLore)
                .build(), event -> {
            // A non-zero cooldown means a recent click, so the click is ignored; otherwise a 250
            // cooldown is registered before switching. A click that is neither left nor right
            // still starts the cooldown and redraws with the same method.
            if (CooldownManager.cooldown(player.getUniqueId(), "sort_orders") != 0) return;
            CooldownManager.addCooldown(player.getUniqueId(), "sort_orders", 250);
            if (event.isLeftClick()) {
                this.sortingMethod = sortingMethod.getNext();
            } else if (event.isRightClick()) {
                this.sortingMethod = sortingMethod.getPrevious();
            }
            // The hopper is redrawn first to show the new selection, then the orders are fetched
            // again in the new order; the update() in populateOrders refreshes both.
            setupSorting();
            populateOrders();
        }));
    }

    public enum SortingMethod {
        TYPE("По типу"),
        CHEAP("Сначала выгодные"),
        EXPENSIVE("Сначала невыгодные"),
        OLDEST("Сначала старые"),
        NEWEST("Сначала новые");

        private final String name;

        SortingMethod(String name) {
            this.name = name;
        }

        /**
         * Wraps around: with five values, NEWEST (ordinal 4) gives (4 + 1) % 5 = 0, which is TYPE.
         */
        public SortingMethod getNext() {
            SortingMethod[] values = SortingMethod.values();
            int currentIndex = this.ordinal();
            int nextIndex = (currentIndex + 1) % values.length;
            return values[nextIndex];
        }

        public SortingMethod getPrevious() {
            SortingMethod[] values = SortingMethod.values();
            int currentIndex = this.ordinal();
            // Adding values.length keeps the operand non-negative: TYPE (ordinal 0) gives (0 - 1 +
            // 5) % 5 = 4, which is NEWEST.
            int previousIndex = (currentIndex - 1 + values.length) % values.length;
            return values[previousIndex];
        }

        public String getName() {
            return name;
        }
    }
}

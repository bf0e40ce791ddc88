/*
 * Builds a six-row order-creation screen from the exchange's categories. Categories appear along
 * the top row, the selected category's items fill a paged 7×4 area, and the bottom row holds prev,
 * back and next buttons. Choosing an item starts a new Order for this player and opens
 * SpecifyRewardMenu; when the item has a group, its price is first recomputed off the main thread.
 * The RAIDS category skips item selection and goes straight to SpecifyRaidsMenu. State lives in
 * selectedCategory and the three panes; setupCategories rebuilds items, and setupItems rebuilds
 * navigation.
 */
package ru.tellabex.raidExchange.guis;

import dev.triumphteam.gui.builder.item.ItemBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

import ru.tellabex.raidExchange.RaidExchange;
import ru.tellabex.raidExchange.config.Settings;
import ru.tellabex.raidExchange.exchange.ExchangeManager;
import ru.tellabex.raidExchange.exchange.Order;
import ru.tellabex.raidExchange.utils.Colorize;
import ru.tellabex.raidExchange.utils.CooldownManager;
import com.github.stefvanschie.inventoryframework.gui.GuiItem;
import com.github.stefvanschie.inventoryframework.gui.type.ChestGui;
import com.github.stefvanschie.inventoryframework.pane.PaginatedPane;
import com.github.stefvanschie.inventoryframework.pane.StaticPane;

public class CreateOrderMenu extends ChestGui {

    private final RaidExchange plugin = RaidExchange.getInstance();
    private final ExchangeManager exchangeManager = RaidExchange.getInstance().getExchangeManager();

    private Player player;
    private Settings.Category selectedCategory;
    private StaticPane categoriesPane;
    private PaginatedPane itemsPane;
    private StaticPane navPane;

    public CreateOrderMenu(Player player) {
        super(6, Colorize.format("&8• Создание заказа"));

        this.categoriesPane = new StaticPane(0, 0, 9, 6);
        this.itemsPane = new PaginatedPane(1, 1, 7, 4);
        // The navigation pane sits on the last row, row 5 of this six-row chest. It overlaps the
        // bottom of the full-size categories pane.
        this.navPane = new StaticPane(0, getRows() - 1, 9, 1);

        this.player = player;
        // At least one category is required; with an empty list, get(0) throws and the menu is
        // never built.
        selectedCategory = plugin.getExchangeManager().getCategories().get(0);

        addPane(navPane);
        addPane(categoriesPane);
        addPane(itemsPane);
        // Every click anywhere is cancelled, so no items can be taken from or placed into the
        // chest. The item handlers still run their own logic.
        setOnGlobalClick(e -> {
            e.setCancelled(true);
        });

        setupCategories();
    }

    private void setupNavigation() {
        navPane.clear();
        // Prev appears only past page 0, and next only before the last page. With 3 pages, page 0
        // shows next, page 1 shows both, and page 2 shows prev.
        if (itemsPane.getPage() != 0) {
            GuiItem prevItem = new GuiItem(ItemBuilder.from(Material.PAPER)
                    .setName(Colorize.format(""))
                    .model(10137)
                    .build(), e -> {
                e.setCancelled(true);
                // Each handler rechecks the bound before moving, so the page index stays within 0
                // to getPages()-1. After moving, it rebuilds the buttons for the new page.
                if (itemsPane.getPage() == 0) return;
                itemsPane.setPage(itemsPane.getPage() - 1);
                setupNavigation();
            });

            navPane.addItem(prevItem, 2, 0);
        }
        if ( itemsPane.getPages() - 1 > itemsPane.getPage()) {
            GuiItem nextItem = new GuiItem(ItemBuilder.from(Material.PAPER)
                    .setName(Colorize.format(""))
                    .model(10135)
                    .build(), e -> {
                e.setCancelled(true);
                if (itemsPane.getPage() == itemsPane.getPages() - 1) return;

                itemsPane.setPage(itemsPane.getPage() + 1);
                setupNavigation();
            });
            navPane.addItem(nextItem,  6, 0);
        }

        GuiItem backItem = new GuiItem(ItemBuilder.from(Material.PAPER)
                .setName(Colorize.format("&cВернуться назад"))
                .model(10419)
                .build(), e -> {
            e.setCancelled(true);
            new MainMenu(player).open(player);
        });
        navPane.addItem(backItem,  4, 0);

        // The redraw is needed for page changes and rebuilt buttons to show in the open inventory.
        update();
    }

    public void setupCategories() {
        categoriesPane.clear();
        // Categories fill the top row from column 2 rightwards, one column each, in list order.
        int x = 2;
        for (Settings.Category category : exchangeManager.getCategories()) {

            ItemBuilder itemBuilder = ItemBuilder.from(category.material())
                    .setName(Colorize.format("" + category.displayName()))
                    .setLore(List.of(
                            "",
                            Colorize.format(category.equals(selectedCategory) ? " &aВыбрано" : "" )
                    )).flags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ITEM_SPECIFICS);
            if (category.equals(selectedCategory)) {
                // The enchantment, hidden by HIDE_ENCHANTS, makes the selected category's icon
                // glow.
                itemBuilder.enchant(Enchantment.DURABILITY, 1);
            }

            GuiItem guiItem = new GuiItem(itemBuilder.build(), e -> {
                // Clicking RAIDS opens the raids menu with a RAIDS order whose count and rubles
                // start at 0. The selected category is left unchanged.
                if (category.name().equals("RAIDS")) {
                    Order order = new Order(UUID.randomUUID(), player.getName(), 0, System.currentTimeMillis(), plugin.getConfigManager().getSettings().clusterId, 86400_000L, false, null, 0, "RAIDS", 0, 0);
                    new SpecifyRaidsMenu(player, order).show(player);
                    return;
                }

                // Clicking the already selected category does nothing. Another category rebuilds
                // all three panes so the highlight, items and page buttons match.
                if (!category.equals(selectedCategory)) {
                    selectedCategory = category;
                    setupCategories();
                    setupItems();
                    setupNavigation();
                }
            });

            categoriesPane.addItem(guiItem,  x++, 0);
            if (category.equals(selectedCategory)) {
                // The item pane is filled during the category pass, once the selected category is
                // reached.
                setupItems();
            }
        }
    }

    public void setupItems() {
        itemsPane.clear();

        List<GuiItem> items = new ArrayList<>();

        selectedCategory.items().forEach(item -> {
            ItemStack itemStack = new ItemStack(item.material());

            itemStack.editMeta(itemMeta -> {
                itemMeta.setDisplayName(Colorize.format("" +  item.displayName()));
                itemMeta.setLore(List.of(
                        "",
                        Colorize.format("")
                ));
                itemMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            });

            GuiItem guiItem = new GuiItem(itemStack, e -> {
                if (CooldownManager.cooldown(player.getUniqueId(), "try_to_create_order") != 0L) {
                    Colorize.sendMessage(player, "&8 ┃&c Не нажимайте так часто.");
                    return;
                }
                // This cooldown is keyed separately from taking orders, so the two actions don't
                // block each other.
                CooldownManager.addCooldown(player.getUniqueId(), "try_to_create_order", 5000L);

                Order order = new Order(UUID.randomUUID(), player.getName(), 0, System.currentTimeMillis(), plugin.getConfigManager().getSettings().clusterId, 86400_000L, false, null, 0, item.name(), item.count(), item.rubles());
                if (item.group() != null) {
                    player.closeInventory();
                    // A grouped item's price comes from getFinalPrice, which runs off the main
                    // thread. The menu closes first, and the next menu opens back on the main
                    // thread.
                    CompletableFuture.runAsync(() -> {
                        int finalPrice = exchangeManager.getFinalPrice(player.getName(), item.cluster(), item);
                        // A price of 0 or less stops the order with the message that the player
                        // already has a higher privilege. In that case no menu follows.
                        if (finalPrice <= 0) {
                            Bukkit.getScheduler().runTask(plugin, () -> Colorize.sendMessage(player, "&8 ┃ &cУ Вас уже есть привилегия выше."));
                            return;
                        }
                        order.setRubles(finalPrice);
                        Bukkit.getScheduler().runTask(plugin, () -> new SpecifyRewardMenu(player, order).show(player));
                    });
                } else {
                    // Items without a group keep the rubles value taken straight from the item
                    // settings.
                    new SpecifyRewardMenu(player, order).show(player);
                }
            });

            items.add(guiItem);
        });

        // The items are split into pages of 28, which is the 7×4 pane. For example, 30 items give
        // two pages, with the second holding 2.
        itemsPane.populateWithGuiItems(items);

        setupNavigation();
    }
}

/*
 * Builds the player's own-orders menu: a paginated chest menu listing the player's unexpired
 * orders on this cluster, where clicking an order tries to cancel it. get creates the GUI,
 * setSortingItem fills in the orders through populateItems and installs the sort hopper, and
 * populateItems finishes by placing the page arrows with setPageButtons. Temporary item messages
 * are tracked per GUI in the static defaultItems and tasks maps. clearTasks, which runs on close
 * and before each page turn, puts the original items back and cancels the pending restore tasks. A
 * per-player one-second cache throttles sort clicks across all of these menus.
 */
package ru.tellabex.raidExchange.guis;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import dev.triumphteam.gui.builder.item.ItemBuilder;
import dev.triumphteam.gui.guis.Gui;
import dev.triumphteam.gui.guis.GuiItem;
import dev.triumphteam.gui.guis.PaginatedGui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;
import org.geysermc.floodgate.api.FloodgateApi;

import ru.tellabex.raidExchange.RaidExchange;
import ru.tellabex.raidExchange.config.Settings;
import ru.tellabex.raidExchange.exchange.ExchangeManager;
import ru.tellabex.raidExchange.exchange.Order;
import ru.tellabex.raidExchange.forms.CreateOrderForm;
import ru.tellabex.raidExchange.utils.Colorize;
import ru.tellabex.raidExchange.utils.CooldownManager;
import ru.tellabex.raidExchange.utils.PlayerUtil;
import ru.tellabex.raidExchange.utils.TimeUtils;

public class MyOrdersMenu {

    private  static final RaidExchange plugin = RaidExchange.getInstance();
    private  static final ExchangeManager exchangeManager = RaidExchange.getInstance().getExchangeManager();
    /**
     * Entries expire 1000 ms after being written, so a present key means the player changed the
     * sort within the last second.
     */
    private static final Cache<UUID, Boolean> clickCooldowns = CacheBuilder.newBuilder()
            .expireAfterWrite(1000, TimeUnit.MILLISECONDS)
            .build();
    /**
     * Both maps are keyed by the GUI instance and keep their entries until clearTasks removes them
     * for that GUI.
     */
    private static final HashMap<PaginatedGui, Map<Integer, GuiItem>> defaultItems = new HashMap<>();
    private static final HashMap<PaginatedGui, List<BukkitTask>> tasks = new HashMap<>();


    /**
     * Each call makes a fresh GUI; nothing is reused between openings.
     */
    public static PaginatedGui get(Player player, MainMenu.SortingMethod sortingMethod) {
        PaginatedGui gui = Gui.paginated().title(Component.text("§8• Ваши заказы")).rows(6).pageSize(28).disableAllInteractions().create();
        // Closing the menu puts back any items still showing a message and cancels their scheduled
        // restores.
        gui.setCloseGuiAction(event -> clearTasks(gui));
        gui.getFiller().fillBorder(new GuiItem(Material.AIR));
        // This also fills the first page of orders and the page arrows, because setSortingItem
        // calls populateItems.
        setSortingItem(gui, player, sortingMethod);
        gui.updateItem(46, ItemBuilder.from(Material.BELL)
                .setName(Colorize.format(""))
                .setLore(List.of("",
                        Colorize.format(""))).asGuiItem(event -> {
            // Bedrock players get a form instead of the inventory menu
            if (FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId())) {
                player.closeInventory();
                Bukkit.getScheduler().runTaskLater(plugin, () -> new CreateOrderForm(player).open(), 10);
            } else {
                new CreateOrderMenu(player).show(player);
            }
        }));
        // Back opens a new MainMenu, which starts again at its default sorting.
        gui.setItem(49, ItemBuilder.from(Material.PAPER).setName(Colorize.format("&cВернуться назад")).model(10419).asGuiItem(event -> {
            new MainMenu(player).open(player);
        }));
        return gui;
    }

    /**
     * Rebuilds the hopper with a click action bound to this call's sorting value. Each click calls
     * this method again with the next or previous method, so the current sort is held only in the
     * latest lambda, not in a field.
     */
    public static void setSortingItem(PaginatedGui gui, Player player, MainMenu.SortingMethod sorting) {
        populateItems(gui, player, sorting);
        List<String> lore = new ArrayList<>(List.of(""));
        for (MainMenu.SortingMethod value : MainMenu.SortingMethod.values()) {
            lore.add(Colorize.format("" + (value.equals(sorting) ? "" : "") + value.getName()));
        }
        lore.addAll(List.of("", Colorize.format("")));
        GuiItem item = ItemBuilder.from(Material.HOPPER)
                .setName(Colorize.format("")).setLore(lore)
                .asGuiItem();
        item.setAction(event -> {
            // A second click within one second of the last accepted one is refused with a message
            // and does not change the sort.
            if (clickCooldowns.getIfPresent(player.getUniqueId()) != null) {
                Colorize.sendMessage(player, "&8 ┃&c Не нажимайте так часто.");
                return;
            }
            clickCooldowns.put(player.getUniqueId(), true);

            MainMenu.SortingMethod newSorting = sorting;
            if (event.isLeftClick()) {
                newSorting = newSorting.getNext();
            } else if (event.isRightClick()) {
                newSorting = newSorting.getPrevious();
            }
            // The recursive call fills the orders again and replaces the hopper, whose new action
            // captures newSorting.
            setSortingItem(gui, player, newSorting);
        });
        gui.setItem(52, item);
        gui.update();
    }

    public static void populateItems(PaginatedGui gui, Player player, MainMenu.SortingMethod sorting) {
        gui.clearPageItems();
        exchangeManager.getSortedOrders(sorting).stream()
                .filter(order -> order != null && !order.isExpired() && order.getPlayerName().equals(player.getName())
                        && order.getCluster().equals(plugin.getConfigManager().getSettings().clusterId))
                .forEach(order -> {
                    Settings.Item item = order.getItem();
                    // Orders whose item can't be resolved are left out.
                    if (item == null) return;
                    ItemStack itemStack = new ItemStack(item.material());
                    itemStack.editMeta(itemMeta -> {
                        itemMeta.setDisplayName(Colorize.format("" + (order.getType().equals("RAIDS") ? plugin.getDF().format(order.getCount()) + " рейдов" : item.displayName()) + "" + plugin.getDF().format(order.getRubles()) + ""));
                    });
                    itemStack.setLore(List.of("",
                            Colorize.format(" &fЗаказчик: &7" + PlayerUtil.getDisplayName(order.getPlayerName())),
                            Colorize.format("" + plugin.getDF().format(order.getReward()) + ""),
                            Colorize.format("" + TimeUtils.prettyTime(order.getRemainingTimeSeconds())),
                            "",
                            Colorize.format(" &fИсполнитель: " + (order.getTookBy() != null ? PlayerUtil.getDisplayName(order.getTookBy()) : "&cотсутствует")),
                            "",
                            Colorize.format("")));

                    GuiItem guiItem = ItemBuilder.from(itemStack).asGuiItem();
                    guiItem.setAction(event -> {
                        // The order cannot be cancelled while the taker's time is still running
                        if (order.getRemainingSecondsToDonate() > 0) {
                            Colorize.sendMessage(player, "&8 ┃&c Вы не можете отменить заказ, пока время исполнителя не прошло.");
                            // The entry is swapped for a copy named with the taker's remaining
                            // time for 20 ticks, then the original returns through the tracked
                            // restore task.
                            setPageItemMessage(gui, event.getSlot(), 20L, guiItem, ItemBuilder.from(guiItem.getItemStack().clone()).setName(Colorize.format("" + TimeUtils.prettyTime(order.getRemainingSecondsToDonate()))).setLore(List.of()).asGuiItem());
                            return;
                        }
                        // When shouldBeExpired is true, the click does nothing at all.
                        if (!order.shouldBeExpired()) {
                            player.closeInventory();
                            // The 5000 cancel cooldown is checked and set per player, separately
                            // from the sort throttle.
                            if (CooldownManager.cooldown(player.getUniqueId(), "cancel_order") != 0) {
                                Colorize.sendMessage(player, "&8 ┃&c Не нажимайте так часто.");
                                setPageItemMessage(gui, event.getSlot(), 20L, guiItem, ItemBuilder.from(guiItem.getItemStack().clone()).setName(Colorize.format("&cНе нажимайте так часто.")).setLore(List.of()).asGuiItem());
                                return;
                            }
                            CooldownManager.addCooldown(player.getUniqueId(), "cancel_order", 5000);
                            // Data is refreshed before cancelling, so the decision uses the latest
                            // state instead of the order object captured when the menu was built;
                            // the order is looked up again by id.
                            exchangeManager.refreshData().thenRun(() -> {
                                final Order ord = exchangeManager.getOrder(order.getId());
                                // Taken since the menu showed it, or gone: nothing is cancelled.
                                if (ord != null && ord.getRemainingSecondsToDonate() <= 0) {
                                    ord.cancel();
                                    // The cancellation is then published with updateDataOnRedis.
                                    exchangeManager.updateDataOnRedis();
                                }
                                // runTask puts the reopen back on the server's main thread,
                                // whichever thread completed the refresh. The menu reopens sorted
                                // by NEWEST whether or not anything was cancelled.
                                Bukkit.getScheduler().runTask(plugin, () -> {
                                    get(player, MainMenu.SortingMethod.NEWEST).open(player);
                                });
                            });
                        }
                    });
                    gui.addItem(guiItem);
                });
        // The arrows are placed after all items are added, so the page numbers reflect the new
        // list.
        setPageButtons(gui);
    }

    /**
     * Same arrow rule as the main menu: each arrow shows only when the library reports a different
     * page on that side, otherwise the slot is air.
     */
    public static void setPageButtons(PaginatedGui gui) {
        if (gui.getPrevPageNum() < gui.getCurrentPageNum()) {
            gui.updateItem(47, ItemBuilder.from(Material.PAPER).model(10137).setName("").asGuiItem(event -> {
                // Pending messages are cleared before the page turns, so no restore task writes an
                // item into a slot on the next page.
                clearTasks(gui);
                gui.previous();
                setPageButtons(gui);
            }));
        } else {
            gui.updateItem(47, ItemBuilder.from(Material.AIR).asGuiItem());
        }

        if (gui.getCurrentPageNum() < gui.getNextPageNum()) {
            gui.updateItem(51, ItemBuilder.from(Material.PAPER).model(10135).setName("").asGuiItem(event -> {
                clearTasks(gui);
                gui.next();
                setPageButtons(gui);
            }));
        } else {
            gui.updateItem(51, ItemBuilder.from(Material.AIR).asGuiItem());
        }
    }

    /**
     * Swaps a fixed GUI slot for newItem and schedules prevItem to return after delay ticks. The
     * original and the task are recorded so that clearTasks can undo it early. getOrDefault
     * followed by put stores the map or list the first time a GUI is seen.
     */
    public static void setItemMessage(PaginatedGui gui, int slot, long delay, GuiItem prevItem, GuiItem newItem) {
        gui.updateItem(slot, newItem);
        BukkitTask task = Bukkit.getScheduler().runTaskLater(RaidExchange.getInstance(), () -> gui.updateItem(slot, prevItem), delay);
        Map<Integer, GuiItem> items = defaultItems.getOrDefault(gui, new HashMap<>());
        items.put(slot, prevItem);
        defaultItems.put(gui, items);
        List<BukkitTask> tasksInGui = tasks.getOrDefault(gui, new ArrayList<>());
        tasksInGui.add(task);
        tasks.put(gui, tasksInGui);
    }

    /**
     * Same as setItemMessage, but works on page-item slots through updatePageItem, as used for
     * order entries. A second message on the same slot records whatever item is passed as
     * prevItem, so callers pass the entry's original GuiItem.
     */
    public static void setPageItemMessage(PaginatedGui gui, int slot, long delay, GuiItem prevItem, GuiItem newItem) {
        gui.updatePageItem(slot, newItem);
        BukkitTask task = Bukkit.getScheduler().runTaskLater(RaidExchange.getInstance(), () -> gui.updatePageItem(slot, prevItem), delay);
        Map<Integer, GuiItem> items = defaultItems.getOrDefault(gui, new HashMap<>());
        items.put(slot, prevItem);
        defaultItems.put(gui, items);
        List<BukkitTask> tasksInGui = tasks.getOrDefault(gui, new ArrayList<>());
        tasksInGui.add(task);
        tasks.put(gui, tasksInGui);
    }

    /**
     * When nothing is recorded for the GUI, both branches are skipped and the call changes
     * nothing.
     */
    public static void clearTasks(PaginatedGui gui) {
        Map<Integer, GuiItem> itemsInGui = defaultItems.get(gui);
        if (itemsInGui != null) {
            // The page items that show a message get theirs back.
            itemsInGui.forEach(gui::updatePageItem);
            defaultItems.remove(gui);
        }

        List<BukkitTask> tasksInGui = tasks.get(gui);
        if (tasksInGui != null) {
            // Cancelling stops restores that have not run yet; items that were already restored
            // are simply set again by the loop above.
            tasksInGui.forEach(BukkitTask::cancel);
            tasks.remove(gui);
        }
    }
}

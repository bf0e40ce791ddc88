/*
 * Drives the anvil menu where a player enters how many raids an order covers. Each text change is
 * parsed into the shared Order, capped at 10000, and priced through
 * ExchangeManager.convertRaidsToRubles. The two slot items are redrawn at most once per 50 ms. The
 * result slot turns lime at 50 raids or more, and clicking it then hands the same Order to
 * SpecifyRewardMenu.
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
import com.github.stefvanschie.inventoryframework.gui.GuiItem;
import com.github.stefvanschie.inventoryframework.gui.type.AnvilGui;
import com.github.stefvanschie.inventoryframework.pane.StaticPane;

public class SpecifyRaidsMenu extends AnvilGui {

    private final RaidExchange plugin = RaidExchange.getInstance();
    private final ExchangeManager exchangeManager = RaidExchange.getInstance().getExchangeManager();
    private Player player;
    private Order order;
    private String text;
    private StaticPane firstPane = new StaticPane(0, 0, 1, 1);
    private StaticPane resultPane = new StaticPane(0, 0, 1, 1);
    /**
     * Keyed by player UUID; each entry expires 50 ms after it is written, so a present entry means
     * this menu redrew within the last 50 ms.
     */
    private Cache<UUID, Boolean> cooldown = CacheBuilder.newBuilder().expireAfterWrite(50, TimeUnit.MILLISECONDS).build();

    public SpecifyRaidsMenu(Player player, Order order) {
        super(Colorize.format("&8Количество рейдов"));
        this.player = player;
        this.order = order;
        // Every click in the anvil is cancelled, so items cannot be taken out; the only action is
        // the result item's own handler.
        setOnGlobalClick(event -> event.setCancelled(true));
        // For any type other than "RAIDS" the constructor stops here, so no input handler is set
        // and neither pane is attached or drawn.
        if (!order.getType().equals("RAIDS")) return;
        setOnNameInputChanged(input -> {
            text = ChatColor.stripColor(input);
            try {
                // The stripped text must be a plain integer; "1,000" or "1.5" throws and falls to
                // the catch.
                order.setCount(Integer.parseInt(text));
                // Values above 10000 are clamped: input 25000 stores a count of 10000, which is
                // then priced.
                if (order.getCount() > 10000) order.setCount(10000);
                order.setRubles(exchangeManager.convertRaidsToRubles(order.getCount()));
            } catch (NumberFormatException e) {
                // Unparsable or empty input resets the count to 0 and prices it, so the order
                // never keeps a stale count from earlier input.
                order.setCount(0);
                order.setRubles(exchangeManager.convertRaidsToRubles(order.getCount()));
            }
            // Every input is kept; the items are redrawn at most once in 50 ms.
            if (cooldown.getIfPresent(player.getUniqueId()) != null) return;
            cooldown.put(player.getUniqueId(), true);
            setupFirst();
            setupResult();
        });
        // Panes are attached before the first draw so the items placed below have a component to
        // show in.
        getFirstItemComponent().addPane(firstPane);
        getResultComponent().addPane(resultPane);
        setupFirst();
        setupResult();
    }

    public void setupFirst() {
        firstPane.addItem(new GuiItem(ItemBuilder.from(Material.PAPER).model(10435).setName(text != null && !text.isEmpty() ? text : Colorize.format("")).build()), 0, 0);
    }

    public void setupResult() {
        String name;
        List<String> lore;
        Material material;
        // Orders under 50 raids show the red item with input hints; 50 or more show the count and
        // price in lime.
        if (order.getCount() >= 50) {
            name = Colorize.format("" + plugin.getDF().format(order.getCount()) + "" + plugin.getDF().format(order.getRubles()) + "");
            lore = List.of(
                    Colorize.format(""),
                    Colorize.format("")
            );
            material = Material.LIME_CONCRETE;
        } else {
            name = Colorize.format("");
            lore = List.of(
                    Colorize.format(" &fВведите количество рейдов."),
                    Colorize.format(""),
                    Colorize.format(""),
                    Colorize.format(" &fВводите только цифры, запятые нельзя."),
                    Colorize.format("")
            );
            material = Material.RED_CONCRETE;
        }
        update();
        resultPane.addItem(new GuiItem(ItemBuilder.from(material).setName(name).setLore(lore).build(), event -> {
            // The count is read again at click time, since a throttled redraw can leave the shown
            // item behind the latest input.
            if (order.getCount() < 50) {
                Colorize.sendMessage(player, "" + plugin.getDF().format(50) + " рейдов");
                player.closeInventory();
                return;
            }
            // The same Order instance moves on, so the count and rubles set here carry into the
            // reward step.
            new SpecifyRewardMenu(player, order).show(player);
        }), 0, 0);
        update();
    }

}

/*
 * Models one exchange order: a buyer's request for an item type and count, paid for with a reward.
 * The reward is held from creation until a taker finishes the order or it is cancelled. The
 * creation and take timestamps drive the expiry checks. finish() and cancel() each remove the
 * order from the shared manager map and then move money through the plugin currency. The static
 * Gson instance converts single orders and lists to and from JSON.
 */
package ru.tellabex.raidExchange.exchange;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import ru.tellabex.raidExchange.RaidExchange;
import ru.tellabex.raidExchange.config.Settings;
import ru.tellabex.raidExchange.utils.CooldownManager;

@Data
@AllArgsConstructor
public class Order {
    private UUID id;
    private String playerName;
    private double reward;
    private long createdAt;
    private String cluster;
    private long expireTime;
    private boolean expired;
    private String tookBy;
    private long tookAt;
    private String type;
    private int count;
    private int rubles;

    /**
     * Gson skips static fields, so this instance is not written into the JSON; every instance
     * field is.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Leaves every other field at its Java default: null, 0 or 0.0.
     */
    public Order() {
        this.expired = false;
    }

    public long getRemainingTimeSeconds() {
        // With createdAt at time T and the form's expireTime of 86400000 ms, this reaches 0 at T
        // plus 24 hours and then goes negative.
        long remainingMillis = (createdAt + expireTime) - System.currentTimeMillis();
        return remainingMillis / 1000;
    }

    public long getRemainingSecondsToDonate() {
        // Counts a fixed 30-minute window from tookAt; when tookAt is 0 the result is far below
        // zero.
        long remainingMillis =  (tookAt + 30*60*1000) - System.currentTimeMillis();
        return remainingMillis / 1000;
    }

    public boolean shouldBeExpired() {
        // Both windows must have run out, so a recent take keeps an order alive past its own
        // expiry.
        return getRemainingTimeSeconds() <= 0 && getRemainingSecondsToDonate() <= 0;
    }

    public void finish() {
        System.out.println("[RaidExchange] " + tookBy + " Купил игроку " + playerName + " " + type + " x" + count + " за " + reward + " " + id);
        System.out.println("[RaidExchange] " + tookBy + " Возврат залога за " + id);
        RaidExchange.getInstance().getExchangeManager().getOrders().remove(id);

        // A repeat call within 60 seconds still removes and logs, but returns before any deposit.
        if (CooldownManager.cooldown(id, "finish") != 0) {
            System.out.println("[RaidExchange] COOLDOWN FINISH" + id);
            return;
        }

        CooldownManager.addCooldown(id, "finish", 60000);

        RaidExchange.getInstance().getCurrency().depositPlayer(tookBy, reward,
                "[RaidExchange] " + "Купил игроку " + playerName + " " + type + " x" + count + " за " + reward + " " + id);
        // Pays the taker a further 10 percent of the reward, logged as a deposit return; a reward
        // of 1000 pays 1000 plus 100.
        RaidExchange.getInstance().getCurrency().depositPlayer(tookBy, reward * 0.1,
                "[RaidExchange] " + "Возврат залога за " + id);
    }

    public void cancel() {
        System.out.println("[RaidExchange] ОТМЕНА " + playerName + " " + id);
        System.out.println("[RaidExchange] " + tookBy + " Возврат залога за " + id);
        RaidExchange.getInstance().getExchangeManager().getOrders().remove(id);
        if (CooldownManager.cooldown(id, "cancel") != 0) {
            System.out.println("[RaidExchange] COOLDOWN CANCEL" + id);
            return;
        }

        CooldownManager.addCooldown(id, "cancel", 60000);

        // Refunds the full reward to the creator by name.
        RaidExchange.getInstance().getCurrency().depositPlayer(playerName, reward,
                "[RaidExchange] " + "Возврат за  " + type + " x" + count + " " + id);

        if (tookBy != null) {
            // Only a taken order returns the 10 percent to the taker; the taker fields are then
            // cleared.
            RaidExchange.getInstance().getCurrency().depositPlayer(tookBy, reward * 0.1);
            tookBy = null;
            tookAt = 0;
        }
    }

    public int getRate() {
        // Divides as doubles and truncates: reward 60000 over 12 rubles gives 5000.
        return (int) (reward / rubles);
    }

    public Settings.Item getItem() {
        // Scans every category and compares names ignoring case, returning the first match or
        // null.
        for (Settings.Category category : RaidExchange.getInstance().getExchangeManager().getCategories()) {
            for (Settings.Item item : category.items()) {
                if (item.name().equalsIgnoreCase(this.type)) {
                    return item;
                }
            }
        }
        return null;
    }


    public String serialize() {
        return GSON.toJson(this);
    }

    public static Order deserialize(String json) {
        return GSON.fromJson(json, Order.class);
    }

    public static String serializeList(Collection<Order> orders) {
        return GSON.toJson(orders);
    }

    public static List<Order> deserializeList(String json) {
        // The TypeToken keeps the List<Order> element type that erasure would drop, so the
        // elements come back as Order objects.
        Type listType = new TypeToken<List<Order>>(){}.getType();
        return GSON.fromJson(json, listType);
    }

}

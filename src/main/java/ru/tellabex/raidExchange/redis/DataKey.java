/*
 * Holds the fixed Redis key and channel names under one shared namespace; toString and
 * withoutCluster both return the stored name unchanged.
 */
package ru.tellabex.raidExchange.redis;

import ru.tellabex.raidExchange.RaidExchange;

public enum DataKey {
    BALANCE_PREFIX("raidexchange:balances"),
    ORDERS("raidexchange:orders"),
    WORLD_LEVEL("raidexchange:current_world_level"),
    LAST_REWARD_DATE("raidexchange:last_reward_date"),
    REFRESH_DATA_CHANNEL("raidexchange:refresh_data"),
    FINISH_ORDER("raidexchange:finish_order");

    private static final String CLUSTER_ID;

    static {
        // Runs once when the enum class first loads, so the plugin instance and its config
        // settings must already exist before any constant is touched.
        CLUSTER_ID = RaidExchange.getInstance().getConfigManager().getSettings().clusterId;
    }

    private final String keyName;

    DataKey(final String keyName) {
        this.keyName = keyName;
    }

    @Override
    public String toString() {
        return keyName;
    }

    public String withoutCluster() {
        return keyName;
    }

}

/*
 * Runs the plug-in through its host and Redis. After start, the written config holds the cluster,
 * group-query and client-name keys, Steve's order is loaded and each exchange channel has one
 * subscriber. A taker who joins gets a countdown on the next tick. Disabling makes connect fail
 * and drops the named Redis client. A fresh instance with no config writes the default file.
 */
package ru.tellabex.raidExchange;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.tellabex.raidExchange.config.ConfigManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RaidExchangeTest extends PluginHost {

    @Test
    void startLoadsOrdersSubscribesSchedulesAndStopClosesAll() throws Exception {
        String config = Files.readString(folder.resolve("plugins/RaidExchange/config.yml"));
        assertTrue(config.contains("cluster_id: anarchy") && config.contains("current_group_query:")
                && config.contains("client_name: RaidExchange"), config);
        assertEquals("Steve", plugin.getExchangeManager().getOrders().values().iterator().next().getPlayerName());
        assertEquals(Map.of("raidexchange:refresh_data", 1L, "raidexchange:finish_order", 1L),
                redis.pubsubNumsub("raidexchange:refresh_data", "raidexchange:finish_order"));

        host.join("Alex", false);
        output();
        host.tick();
        assertTrue(output().contains("Alex action bar: Выполните заказ в течение 29 мин."));

        // The trailing space keeps a longer client name that starts with RaidExchange from
        // matching.
        assertTrue(redis.clientList().contains("name=RaidExchange "));
        host.disable();
        assertThrows(SQLException.class, () -> plugin.getAnarchyLuckPerms().connect());
        assertFalse(redis.clientList().contains("name=RaidExchange "));
    }

    @Test
    void missingConfigIsCreatedFromTheDefaults(@TempDir Path empty) throws Exception {
        RaidExchange fresh = new RaidExchange();
        fresh.init("RaidExchange", empty.toFile(), List.of());
        new ConfigManager(fresh);
        assertTrue(Files.readString(empty.resolve("config.yml")).contains("host: 203.0.113.1"));
    }
}

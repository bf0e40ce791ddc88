/*
 * Shared fixture for the test classes. Before each class it seeds Redis database 15 with one order
 * and the MariaDB test tables from stubs/luckperms.sql, redirects System.out into a buffer, writes
 * config.yml and enables the plugin in the host. It then waits until the plugin has loaded the
 * seeded order. Tests drive the server with run, read its output with output and awaitPrinted, and
 * poll asynchronous effects with await, which ticks the host so scheduled tasks run. store
 * replaces both the Redis key and the plugin's order map. Fields are static, so state carries
 * across the tests of one class.
 */
package ru.tellabex.raidExchange;

import host.Host;
import host.MemoryEconomy;

import io.lettuce.core.RedisClient;
import io.lettuce.core.api.sync.RedisCommands;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import ru.tellabex.raidExchange.exchange.Order;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Enables the plug-in in the host stand-in, as its start does, against the Redis (database 15) and
 * the MariaDB (database test) on this machine. What the server prints is kept for the tests.
 */
abstract class PluginHost {

    /**
     * Three categories: ranks MINER, LORD and LORD_30D, where the last shares lord's group but is
     * not permanent; one KIT; and RAIDS, whose count and rubles are 0 as its price comes from the
     * slider. Both LuckPerms blocks point at the same test database, so grief and anarchy lookups
     * read the same tables.
     */
    static final String CONFIG = """
            redis: {host: 127.0.0.1, port: 6379, user: '', password: '', database: 15, timeout: 5000, client_name: RaidExchange}
            grief_luck_perms: {host: 127.0.0.1, port: 3306, user: root, password: '', database: test}
            anarchy_luck_perms: {host: 127.0.0.1, port: 3306, user: root, password: '', database: test}
            categories:
            - {name: ranks, display_name: Ranks, material: EMERALD, slot: 3, items: [
                {name: MINER, display_name: MINER, material: STONE, count: 1, rubles: 14, priority: 1, group: miner, cluster: anarchy, group_priority: 1, permanent: true},
                {name: LORD, display_name: LORD, material: STONE, count: 1, rubles: 50, priority: 2, group: lord, cluster: anarchy, group_priority: 2, permanent: true},
                {name: LORD_30D, display_name: LORD 30d, material: STONE, count: 1, rubles: 20, priority: 2, group: lord, cluster: anarchy, group_priority: 2, permanent: false}]}
            - {name: kits, display_name: Kits, material: HOPPER, slot: 4, items: [
                {name: KIT, display_name: KIT, material: BELL, count: 1, rubles: 3, priority: 3, group_priority: 0, permanent: false}]}
            - {name: RAIDS, display_name: Raids, material: PAPER, slot: 5, items: [
                {name: RAIDS, display_name: RAIDS, material: PAPER, count: 0, rubles: 0, priority: 4, group_priority: 0, permanent: false}]}
            """;
    /**
     * allowMultiQueries lets sql() run several ;-separated statements in one execute.
     */
    static final String MARIADB = "jdbc:mariadb://127.0.0.1:3306/test?user=root&allowMultiQueries=true";

    @TempDir
    static Path folder;
    static Host host;
    static RaidExchange plugin;
    static RedisClient redisClient;
    static RedisCommands<String, String> redis;
    static MemoryEconomy economy;
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static PrintStream console;

    @BeforeAll
    static void start() throws Exception {
        // Database 15 matches the redis block in CONFIG, so the tests and the plugin share one
        // key.
        redisClient = RedisClient.create("redis://127.0.0.1:6379/15");
        redis = redisClient.connect().sync();
        // Seeded before enabling, so enable's await has an order to wait for.
        redis.set("raidexchange:orders", Order.serializeList(List.of(order("Steve", "Alex"))));
        sql(Files.readString(Path.of("stubs/luckperms.sql")));

        console = System.out;
        // An autoflushing UTF-8 stream: the server's console output, and Currency's printed
        // reasons, land in out.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        enable("");
    }

    /** Starts a server whose config.yml holds these settings too. */
    static void enable(String settings) throws Exception {
        // The config must exist before enable, since onEnable reads its settings first.
        Files.createDirectories(folder.resolve("plugins/RaidExchange"));
        Files.writeString(folder.resolve("plugins/RaidExchange/config.yml"), CONFIG + settings);
        host = new Host(folder.toFile());
        plugin = (RaidExchange) host.enable(PluginHost.class.getClassLoader());
        // The host registers this economy; tests set and read balances through it.
        economy = Bukkit.getServicesManager().load(MemoryEconomy.class);
        // Returns only after the plugin's asynchronous load from Redis has filled the map.
        await(() -> !plugin.getExchangeManager().getOrders().isEmpty());
    }

    @AfterAll
    static void stop() {
        host.disable();
        redisClient.shutdown();
        System.setOut(console);
    }

    /** An order of a MINER rank for 100000 coins, taken just now unless tookBy is null. */
    static Order order(String playerName, String tookBy) {
        // Creation and take share one timestamp, so a taken order's time has just begun.
        long now = System.currentTimeMillis();
        return new Order(UUID.randomUUID(), playerName, 100000, now, "anarchy", 86400_000L, false,
                tookBy, tookBy == null ? 0 : now, "MINER", 1, 14);
    }

    /** Redis and the plug-in hold just these orders. */
    static void store(Order... orders) {
        redis.set("raidexchange:orders", Order.serializeList(List.of(orders)));
        // Waits for the refresh so the map matches Redis before the test goes on; without join the
        // test would race the load.
        plugin.getExchangeManager().refreshData().toCompletableFuture().join();
    }

    /** The player holds the miner rank (weight 10) in the anarchy LuckPerms tables. */
    static void miner(String name) throws Exception {
        // The group's weight row is reset too, because other tests rewrite
        // luckperms_group_permissions.
        sql("delete from luckperms_group_permissions where name='miner';"
                + "insert into luckperms_group_permissions values ('miner', 'weight.10');");
        try (Connection connection = DriverManager.getConnection(MARIADB)) {
            for (String statement : List.of("delete from luckperms_players where username = ?",
                    "delete from luckperms_user_permissions where uuid = concat('u-', ?)",
                    "insert into luckperms_players values (concat('u-', ?), ?)",
                    "insert into luckperms_user_permissions values (concat('u-', ?), 'group.miner', 0)")) {
                try (PreparedStatement prepared = connection.prepareStatement(statement)) {
                    // Every ? in these statements takes the name, so the uuid becomes u- followed
                    // by the name, e.g. u-Steve.
                    for (int i = 1; i <= prepared.getParameterMetaData().getParameterCount(); i++) {
                        prepared.setString(i, name);
                    }
                    prepared.execute();
                }
            }
        }
    }

    static void sql(String statements) throws Exception {
        try (Connection connection = DriverManager.getConnection(MARIADB); Statement statement = connection.createStatement()) {
            statement.execute(statements);
        }
    }

    /** Runs one line of the host's input and returns what was printed by then. */
    static String run(String line) {
        // Earlier output is discarded first, so the result holds only what this line printed
        // synchronously; later asynchronous output needs awaitPrinted.
        output();
        host.line(line);
        return output();
    }

    /** What was printed since the last call. */
    static synchronized String output() {
        // Reads and then resets the buffer, so each call returns only new text.
        String text = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return text;
    }

    /** What is printed from now until it holds the text. */
    static String awaitPrinted(String text) throws InterruptedException {
        StringBuilder printed = new StringBuilder();
        // Each poll appends the new output, so text split across ticks is still found.
        await(() -> printed.append(output()).toString().contains(text));
        return printed.toString();
    }

    /** Ticks the server every 50 ms, as it runs, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 polls 50 ms apart, about 5 s, ticking the host each time so scheduled tasks
        // advance.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            host.tick();
        }
        // Fails the test with a message when the condition never held.
        assertTrue(condition.getAsBoolean(), "not reached within 5 s");
    }
}

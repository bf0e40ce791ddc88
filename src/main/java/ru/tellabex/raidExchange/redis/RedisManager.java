package ru.tellabex.raidExchange.redis;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.api.async.RedisAsyncCommands;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;

import java.time.Duration;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import ru.tellabex.raidExchange.config.Settings;

public class RedisManager {

    private final RedisClient client;
    private final StatefulRedisConnection<String, String> connection;

    public RedisManager(Settings.RedisSettings settings) {
        RedisURI.Builder uri = RedisURI.builder()
                .withHost(settings.host())
                .withPort(settings.port())
                .withDatabase(settings.database())
                .withTimeout(Duration.ofMillis(settings.timeout()))
                .withClientName(settings.clientName());
        // An empty password means the server asks for none; an empty user means the default user.
        if (!settings.password().isEmpty()) {
            if (settings.user().isEmpty()) {
                uri.withPassword(settings.password().toCharArray());
            } else {
                uri.withAuthentication(settings.user(), settings.password());
            }
        }

        this.client = RedisClient.create(uri.build());
        this.connection = client.connect();
    }

    /**
     * The orders list as JSON, or null when Redis holds none yet.
     */
    public CompletionStage<String> getOrdersJson() {
        return connection.async().get(DataKey.ORDERS.toString());
    }

    public CompletionStage<String> updateOrdersJson(String json) {
        return connection.async().set(DataKey.ORDERS.toString(), json);
    }

    /**
     * Runs the function with the shared connection's asynchronous commands.
     */
    public <T> T getConnectionAsync(Function<RedisAsyncCommands<String, String>, T> function) {
        return function.apply(connection.async());
    }

    /**
     * A new connection on each call, so each listener keeps its own subscription.
     */
    public StatefulRedisPubSubConnection<String, String> getPubSubConnection() {
        return client.connectPubSub();
    }

    /**
     * Closes every connection of the client, the pub/sub ones included.
     */
    public void close() {
        client.shutdown();
    }

}

package ru.tellabex.raidExchange.redis;

import io.lettuce.core.pubsub.RedisPubSubAdapter;

/**
 * Subclasses override only message(channel, message); every other callback does nothing.
 */
public class RedisListener extends RedisPubSubAdapter<String, String> {
}

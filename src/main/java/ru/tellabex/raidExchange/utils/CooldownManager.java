/*
 * Tracks per-player, per-action cooldowns in an in-memory cache that maps the player UUID joined
 * to an action id onto an absolute expiry time in milliseconds.
 */
package ru.tellabex.raidExchange.utils;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class CooldownManager {

    /**
     * Entries are dropped five minutes after being written, so a longer cooldown reads as over
     * once it is evicted.
     */
    private static Cache<String, Long> cooldowns = CacheBuilder.newBuilder()
            .expireAfterWrite(5, TimeUnit.MINUTES)
            .build();

    public static long cooldown(UUID uuid, String id) {
        try {
            // A missing key loads 0, which clamps to a remaining time of 0; an expiry of now+3000
            // returns 3000.
            long expiresAt = cooldowns.get(uuid.toString() + id, () -> 0L);
            return Math.max(expiresAt - System.currentTimeMillis(), 0);
        } catch (ExecutionException e) {
            return 0L;
        }
    }

    public static void addCooldown(UUID uuid, String id, long millis) {
        cooldowns.put(uuid + id, System.currentTimeMillis() + millis);
    }
}

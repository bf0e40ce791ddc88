// Stand-in for the Floodgate API (stubs/, never in the plug-in jar): only the members that are called.
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.geysermc.floodgate.api.player.FloodgatePlayer;

/** A Bedrock player is one whose UUID has 0 in its most significant 64 bits. */
public final class FloodgateApi {
    private static final FloodgateApi INSTANCE = new FloodgateApi();

    public static FloodgateApi getInstance() {
        return INSTANCE;
    }

    public boolean isFloodgatePlayer(UUID uuid) {
        return uuid.getMostSignificantBits() == 0;
    }

    public FloodgatePlayer getPlayer(UUID uuid) {
        return isFloodgatePlayer(uuid) ? new FloodgatePlayer(uuid) : null;
    }
}

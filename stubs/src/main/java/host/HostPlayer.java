// Stand-in for the server's player (stubs/, never in the plug-in jar): prints what the player sees.
package host;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class HostPlayer implements Player {
    private final String name;
    private final UUID uuid;

    public HostPlayer(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    /** Players join without op, so they hold no permission whose default is op. */
    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(name + " chat: " + ChatColor.stripColor(message));
    }

    @Override
    public void sendActionBar(Component message) {
        System.out.println(name + " action bar: " + ChatColor.stripColor(((TextComponent) message).content()));
    }

    @Override
    public void closeInventory() {
    }
}

// Stand-in for a server's economy plug-in behind Vault (stubs/, never in the plug-in jar): balances
// by player name, in memory.
package host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * Balances live only in memory, keyed by lowercased player name; a withdrawal checks funds, then
 * deposits the negated amount.
 */
public class MemoryEconomy implements Economy {
    private final Map<String, Double> balances = new ConcurrentHashMap<>();

    public void setBalance(String name, double amount) {
        balances.put(name.toLowerCase(), amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getName().toLowerCase(), 0.0);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (!has(player, amount)) {
            return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        }
        return depositPlayer(player, -amount);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = balances.merge(player.getName().toLowerCase(), amount, Double::sum);
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }
}

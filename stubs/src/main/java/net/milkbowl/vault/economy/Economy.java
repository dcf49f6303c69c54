// Stand-in for Vault's Economy together with an economy plugin behind it: a balance held per player, set from the console.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Player;

public class Economy {

    private final Map<String, Double> balances = new HashMap<>();

    public double getBalance(String playerName) {
        return balances.getOrDefault(playerName, 0.0);
    }

    public double getBalance(Player player) {
        return getBalance(player.getName());
    }

    public void setBalance(String playerName, double amount) {
        balances.put(playerName, amount);
    }

    public String format(double amount) {
        return String.format(Locale.ROOT, "%.2f$", amount);
    }
}

/*
 * Periodically compares each tracked player's cached money with the economy balance. Only when the
 * two differ does it set the player's "money" scoreboard variable to the formatted balance, update
 * the board and store the new balance as the cache. Unchanged balances therefore cause no redraw.
 */
package de.dalmevio.skyplayers.tasks;

import de.dalmevio.skyplayers.SkyPlayers;
import de.dalmevio.skyplayers.api.ScoreboardAPI;
import de.dalmevio.skyplayers.manager.PlayerManager;

import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class UpdateMoneyTask extends BukkitRunnable {

    Plugin plugin;

    public UpdateMoneyTask(JavaPlugin plugin){
        this.plugin = plugin;
    }

    @Override
    public void run() {
        for(Map.Entry<String, PlayerManager> pM : PlayerManager.players.entrySet()){
            if(pM.getValue().getCachedMoney() != SkyPlayers.economy.getBalance(pM.getValue().getName())){
                ScoreboardAPI.addPlayerVar(pM.getValue().getPlayer(), "money", SkyPlayers.economy.format(SkyPlayers.economy.getBalance(pM.getValue().getPlayer())));
                pM.getValue().getPlayerboard().update();
                // The cache is written after the update so the next run compares against the
                // balance now on display.
                pM.getValue().setCachedMoney(SkyPlayers.economy.getBalance(pM.getValue().getName()));
            }
        }
    }
}

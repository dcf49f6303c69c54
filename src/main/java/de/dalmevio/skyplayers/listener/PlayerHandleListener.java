/*
 * Keeps per-player manager records in step with joins, quits and deaths. A join at LOWEST priority
 * registers the player and calls insertIfNew on the record it gets back. A quit drops the record
 * and any scoreboard global vars tied to the name. A player death adds a death to the victim and a
 * kill to the killing player, then refreshes both boards.
 */
package de.dalmevio.skyplayers.listener;

import de.dalmevio.skyplayers.api.ScoreboardAPI;
import de.dalmevio.skyplayers.manager.PlayerManager;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerHandleListener implements Listener {

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent e) {

        PlayerManager pM = PlayerManager.addPlayer(e.getPlayer());
        // A null result skips insertIfNew.
        if (pM == null) {
            return;
        }
        pM.insertIfNew();
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent e) {

        PlayerManager.removePlayer(e.getPlayer());
        for (Map.Entry<String, String> entry : ScoreboardAPI.scoreboardGlobalVars.entrySet()) {
            // Matching is by substring, so any key that contains the name anywhere is removed.
            if (entry.getKey().contains(e.getPlayer().getName())) {
                ScoreboardAPI.removeGlobalVar(entry.getKey());
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(EntityDeathEvent e) {

        // EntityDeathEvent fires for every entity, so deaths of non-players are ignored here.
        if(!(e.getEntity() instanceof Player)) {
            return;
        }

        Player p = (Player) e.getEntity();
        PlayerManager pM = PlayerManager.getPlayer(p);
        pM.addDeath();
        pM.getPlayerboard().update();

        // getKiller gives only a killing player, so deaths from mobs or the environment stop after
        // the victim's update.
        if (e.getEntity().getKiller() == null) {
            return;
        }

        PlayerManager kM = PlayerManager.getPlayer(e.getEntity().getKiller());
        kM.addKill();

        kM.getPlayerboard().update();

    }
}

/*
 * Holds named values for the scoreboard: global ones in one shared static map, per-player ones in
 * the customVars map of that player's board. None of these methods redraws a board.
 */
package de.dalmevio.skyplayers.api;

import de.dalmevio.skyplayers.manager.PlayerManager;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class ScoreboardAPI {
    public static HashMap<String, String> scoreboardGlobalVars = new HashMap<>();

    public static void addGlobalVar(String var, String s) {
        // Adding an existing name replaces its value.
        scoreboardGlobalVars.put(var, s);
    }

    public static void removeGlobalVar(String var) {
        if(scoreboardGlobalVars.containsKey(var)) {
            scoreboardGlobalVars.remove(var);
        }
    }

    /**
     * Looks the player up through PlayerManager, so the value lands on the board of the player's
     * current entry.
     */
    public static void addPlayerVar(Player p, String var, String s) {
        PlayerManager.getPlayer(p).getPlayerboard().customVars.put(var, s);
    }

    public static void removePlayerVar(Player p, String var) {
        if(PlayerManager.getPlayer(p).getPlayerboard().customVars.containsKey(var)) {
            PlayerManager.getPlayer(p).getPlayerboard().customVars.remove(var);
        }
    }
}

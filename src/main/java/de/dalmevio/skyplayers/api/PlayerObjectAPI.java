/*
 * Static lookups of a player's PlayerManager entry by Bukkit player, by name or by UUID.
 */
package de.dalmevio.skyplayers.api;

import de.dalmevio.skyplayers.manager.PlayerManager;

import java.util.UUID;

import org.bukkit.entity.Player;

public class PlayerObjectAPI {

    public static PlayerManager getPlayer(Player p) {
        return PlayerManager.getPlayer(p);
    }

    public static PlayerManager getPlayer(String name) {
        return PlayerManager.getPlayer(name);
    }

    /**
     * Linear scan of online players only; returns null when none has this UUID.
     */
    public static PlayerManager getPlayer(UUID uuid) {
        for(PlayerManager pm : PlayerManager.getOnlinePlayers()) {
            if(pm.getUUID().equals(uuid)) {
                return pm;
            }
        }
        return null;
    }

}

/*
 * Keeps a static, name-keyed registry of PlayerManager objects. Each instance holds a player's
 * name and UUID and builds its PlayerBoard lazily. addPlayer inserts only names that are absent
 * and returns null on a duplicate. getPlayer creates a missing entry on demand, so its lookups
 * always go through addPlayer first.
 */
package de.dalmevio.skyplayers.manager;

import de.dalmevio.skyplayers.SkyPlayers;
import de.dalmevio.skyplayers.utils.PlayerBoard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class OfflinePlayerManager {

    /**
     * Keyed by the player's name and shared by all callers.
     */
    public static HashMap<String, PlayerManager> players = new HashMap<>();

    String name;
    UUID uuid;
    PlayerBoard playerboard;

    public OfflinePlayerManager(Player p) {

        this.uuid = p.getUniqueId();
        this.name = p.getName();

    }

    public UUID getUUID() {

        return uuid;
    }

    public PlayerBoard getPlayerboard() {

        if (this.playerboard == null) {
           // Built on the first call. The title's & color codes are translated, and the player is
           // looked up by exact name.
           this.playerboard = new PlayerBoard(ChatColor.translateAlternateColorCodes('&', SkyPlayers.getScoreboardConfig().getString("title")), Bukkit.getPlayerExact(name));
        }
        return playerboard;
    }

    public static PlayerManager addPlayer(Player p) {

        if (players.containsKey(p.getName())) {
            // The existing entry is left untouched.
            return null;
        } else {
            players.put(p.getName(), new PlayerManager(p));
            return players.get(p.getName());
        }
    }

    public static void removePlayer(Player p) {

        if (players.containsKey(p.getName())) {
            players.remove(p.getName());
        }
    }

    public static PlayerManager getPlayer(Player p) {

        if (!players.containsKey(p.getName())) {
            return addPlayer(p);
        } else {
            return players.get(p.getName());
        }
    }

    public static PlayerManager getPlayer(String p) {

        if (!players.containsKey(p)) {
            // Bukkit.getPlayer matches partial names, so the new entry is stored under the
            // resolved player's full name, not under p.
            return addPlayer(Bukkit.getPlayer(p));
        } else {
            return players.get(p);
        }
    }

    public static List<PlayerManager> getOnlinePlayers() {

        List<PlayerManager> onlinePlayers = new ArrayList<PlayerManager>();

        // A new list, so changing it does not change the registry.
        return new ArrayList<PlayerManager>(players.values());
    }

    private boolean isOnline() {

        Player player = Bukkit.getPlayerExact(this.name);
        if (player != null && player.isOnline()) {
            return true;
        }
        return false;
    }
}

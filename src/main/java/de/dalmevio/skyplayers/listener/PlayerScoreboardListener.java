/*
 * Sets up tab list and scoreboard state when a player joins and clears it when they leave. On join
 * it takes the primary group from the permission hook, or "default" when that is missing. It looks
 * up that group's prefix and priority in tablist.group-colors and stores them as a per-player tab
 * list variable. The scoreboard is sent after a configured delay. On quit it removes the player's
 * tab list team and every %uservar_ entry for the name.
 */
package de.dalmevio.skyplayers.listener;

import de.dalmevio.skyplayers.SkyPlayers;
import de.dalmevio.skyplayers.api.TabListAPI;
import de.dalmevio.skyplayers.manager.PlayerManager;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerScoreboardListener implements Listener {

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoinEvent(PlayerJoinEvent e) {
        TabListAPI.addPlayerToTablist(e.getPlayer());

        String group = "default";
        // The permission hook may be null, and a null group keeps "default".
        if (SkyPlayers.permission != null)
            if (SkyPlayers.permission.getPrimaryGroup(e.getPlayer()) != null)
                group = SkyPlayers.permission.getPrimaryGroup(e.getPlayer());

        // Used only when no group-colors entry matches the group.
        String group_prefix = SkyPlayers.getDefaultConfig().getString("tablist.no-group");

        // Used when the matching entry has no third field.
        String prio = "@10";

        // Entries have the form group:prefix or group:prefix:priority
        for (String s : SkyPlayers.getDefaultConfig().getStringList("tablist.group-colors")) {
            // Example: with group "admin" and the entry "admin:&c:@1", the prefix becomes "&c" and
            // prio "@1", stored as "@1&c". A later matching entry overwrites an earlier one.
            if (s.split(":")[0].equals(group)) {
                group_prefix = s.split(":")[1];
                if (s.split(":").length == 3)
                    prio = s.split(":")[2];
            }
        }

        TabListAPI.addGlobalVar("%uservar_groupcolor_" + e.getPlayer().getName(), prio + group_prefix);

        PlayerManager pM = PlayerManager.getPlayer(e.getPlayer());

        // The delay is in ticks: join-delay times 20, so 3 gives 60 ticks.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(SkyPlayers.PLUGIN, new Runnable() {
            @Override
            public void run() {
                pM.getPlayerboard().send().build().update();
            }
        }, SkyPlayers.getScoreboardConfig().getInt("join-delay") * 20);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerLeave(PlayerQuitEvent e) {
        if (TabListAPI.tablistTeam.containsKey(e.getPlayer().getName())) {
            TabListAPI.tablistTeam.remove(e.getPlayer().getName());
        }

        Iterator<Map.Entry<String,String>> it = TabListAPI.tablistGlobalVars.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            // The pattern needs one underscore-free word between the underscores, so
            // %uservar_groupcolor_Steve matches for Steve. Iterator.remove allows deleting while
            // iterating.
            if (entry.getKey().matches("%uservar_[^_]+_" + e.getPlayer().getName()))
                it.remove();
        }

    }
}

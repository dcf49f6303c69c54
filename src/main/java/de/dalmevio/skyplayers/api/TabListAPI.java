/*
 * Builds each player's tab-list prefix and suffix from the tablist-prefix and tablist-suffix
 * templates in scoreboard.yml. addPlayerToTablist waits one second off the main thread and fills
 * in global variables, then the player's own customTabListVars. It stores the two strings in
 * tablistTeam under the player's name, then asks every registered board to update on the main
 * thread. Variables set after that run do not show until addPlayerToTablist is called again.
 */
package de.dalmevio.skyplayers.api;

import de.dalmevio.skyplayers.SkyPlayers;
import de.dalmevio.skyplayers.manager.PlayerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TabListAPI {

    /**
     * The regex scans each key for %-tokens. A token of three or more underscore parts starting
     * with %uservar applies only to the player named in its third part; other tokens apply to
     * everyone.
     */
    public static HashMap<String, String> tablistGlobalVars = new HashMap<>();
    /**
     * Player name mapped to {prefix, suffix} from that player's latest addPlayerToTablist run.
     */
    public static HashMap<String, String[]> tablistTeam = new HashMap<>();

    public static void addGlobalVar(String var, String s) {
        tablistGlobalVars.put(var, s);
    }

    public static void removeGlobalVar(String var) {
        if (tablistGlobalVars.containsKey(var)) {
            tablistGlobalVars.remove(var);
        }
    }

    /**
     * Does nothing for a player not registered in PlayerManager, and the same holds for
     * removePlayerVar.
     */
    public static void addPlayerVar(Player p, String var, String s) {
        if(PlayerManager.getPlayer(p) == null) {
            return;
        }
        PlayerManager.getPlayer(p).getPlayerboard().customTabListVars.put(var, s);
    }

    public static void removePlayerVar(Player p, String var) {
        if(PlayerManager.getPlayer(p) == null) {
            return;
        }
        if (PlayerManager.getPlayer(p).getPlayerboard().customTabListVars.containsKey(var)) {
            PlayerManager.getPlayer(p).getPlayerboard().customTabListVars.remove(var);
        }
    }

    public static void addPlayerToTablist(final Player p) {
        // Runs 20 ticks (one second) later on an async thread, reading the static maps from there.
        // Board updates are handed back to the main thread through updateScoreboard.
        Bukkit.getScheduler().runTaskLaterAsynchronously(SkyPlayers.PLUGIN, new Runnable() {
            @Override
            public void run() {
                String tablist_prefix = SkyPlayers.getScoreboardConfig().getString("tablist-prefix");
                String tablist_suffix = SkyPlayers.getScoreboardConfig().getString("tablist-suffix");

                for (Map.Entry<String, String> s : tablistGlobalVars.entrySet()) {
                    String value = (s.getValue() == null ? "" : s.getValue());
                    Pattern pattern = Pattern.compile("(%[a-zA-Z0-9_]+)");
                    Matcher m = pattern.matcher(s.getKey());
                    while (m.find()) {
                        // Key %uservar_pvpmode_abc splits into [%uservar, pvpmode, abc]. It
                        // applies only if a player matching abc is online and abc equals p's name
                        // ignoring case. Then %uservar_pvpmode in both templates becomes the
                        // value, or "" if the value is null.
                        if (m.group().split("_").length > 2) {
                            if (m.group().split("_")[0].equals("%uservar")) {
                                if(Bukkit.getPlayer(m.group().split("_")[2]) == null) continue;
                                String playername = m.group().replace(m.group().split("_")[0] + "_" + m.group().split("_")[1] + "_", "");

                                if (!playername.equalsIgnoreCase(p.getName())) continue;

                                if (s.getValue() != null) {
                                    tablist_prefix = tablist_prefix.replaceAll(m.group().split("_")[0] + "_" + m.group().split("_")[1], value);
                                    tablist_suffix = tablist_suffix.replaceAll(m.group().split("_")[0] + "_" + m.group().split("_")[1], value);
                                } else {
                                    tablist_prefix = tablist_prefix.replaceAll(m.group().split("_")[0] + "_" + m.group().split("_")[1], "");
                                    tablist_suffix = tablist_suffix.replaceAll(m.group().split("_")[0] + "_" + m.group().split("_")[1], "");
                                }
                            }
                        } else {
                            // A token with at most one underscore, e.g. %money, is replaced
                            // everywhere in both templates with the stored value.
                            tablist_prefix = tablist_prefix.replaceAll(m.group(), s.getValue());
                            tablist_suffix = tablist_suffix.replaceAll(m.group(), s.getValue());
                        }

                        tablist_prefix = tablist_prefix.replaceAll("%" + m.group(), "§8");
                        tablist_suffix = tablist_suffix.replaceAll("%" + m.group(), "§8");
                    }
                }

                // Per-player keys are stored without the percent sign, so key pvpmode replaces
                // every literal %pvpmode. They run after the globals, so a token a global already
                // filled in is no longer there to match.
                if (PlayerManager.getPlayer(p) != null) {
                    for (Map.Entry<String, String> var : PlayerManager.getPlayer(p).getPlayerboard().customTabListVars.entrySet()) {
                        tablist_prefix = tablist_prefix.replace("%" + var.getKey(), var.getValue());
                        tablist_suffix = tablist_suffix.replace("%" + var.getKey(), var.getValue());
                    }
                }

                String[] teamstring = new String[2];
                teamstring[0] = tablist_prefix;
                teamstring[1] = tablist_suffix;

                // Replaces any earlier entry for the same name.
                tablistTeam.put(p.getName(), teamstring);
                updateScoreboard();
            }
        }, 1 * 20l);
    }

    /**
     * Zero delay on the main-thread scheduler still runs on a later server tick, not inside the
     * caller.
     */
    public static void updateScoreboard() {
        Bukkit.getScheduler().runTaskLater(SkyPlayers.PLUGIN, new Runnable() {
            @Override
            public void run() {
                // Every registered player's board is updated, not only the player just added.
                for (Map.Entry<String, PlayerManager> pM : PlayerManager.players.entrySet()) {
                    pM.getValue().getPlayerboard().update();
                }

            }
        }, 0l);
    }

}

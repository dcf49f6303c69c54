/*
 * Rebuilds the sidebar of each online player from the "row" list in the scoreboard config. run()
 * calls buildScoreboard for every online player. That method skips players with no playerboard or
 * no objective, refreshes the "online" global variable and resets the board. It then adds the rows
 * of the player's category with their variables filled in and builds the board. A row may start
 * with "[category]"; rows without a prefix belong to "default".
 */
package de.dalmevio.skyplayers.tasks;

import de.dalmevio.skyplayers.SkyPlayers;
import de.dalmevio.skyplayers.api.PlayerObjectAPI;
import de.dalmevio.skyplayers.api.ScoreboardAPI;
import de.dalmevio.skyplayers.manager.PlayerManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ScoreboardTask extends BukkitRunnable {

    Plugin plugin;

    public ScoreboardTask(JavaPlugin plugin){
        this.plugin = plugin;
    }

    @Override
    public void run() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            buildScoreboard(p);
        }
    }

    public static void buildScoreboard(Player p){
        PlayerManager pM = PlayerObjectAPI.getPlayer(p);

        if(pM.getPlayerboard() == null){
            return;
        }

        if(pM.getPlayerboard().getScoreboard().getObjectives().size() == 0){
            return;
        }

        // This is set before substitution so "%online" shows the current player count on this
        // pass.
        ScoreboardAPI.addGlobalVar("online", Integer.toString(Bukkit.getServer().getOnlinePlayers().size()));
        // The board is reset first so rows from the previous pass do not pile up.
        pM.getPlayerboard().reset();
        for(String s: SkyPlayers.getScoreboardConfig().getStringList("row")){
            Pattern searchRegex = Pattern.compile("\\[(.*)\\](.*)");
            Matcher regexMatcher = searchRegex.matcher(s);
            String category = "default";
            // "[vip]&aMoney: %money" yields category "vip" and text "&aMoney: %money"; the greedy
            // first group runs to the last "]" in the row.
            while (regexMatcher.find()) {
                category = regexMatcher.group(1);
                s = regexMatcher.group(2);
            }
            if(!pM.getPlayerboard().category.getName().equals(category)){
                continue;
            }

            ArrayList<String> vars = new ArrayList<String>();
            Pattern pattern = Pattern.compile("(%[a-zA-Z0-9]+)");
            Matcher m = pattern.matcher(s);
            // This collects names made only of letters and digits, so "%money!" yields "money".
            while(m.find()){
                vars.add(m.group().replace("%", ""));
            }

            // A global variable wins over a player variable of the same name, and unknown names
            // stay in the text unchanged; replace() swaps every occurrence of "%name".
            for(String var : vars){
                if(ScoreboardAPI.scoreboardGlobalVars.containsKey(var) ){
                    s =  s.replace("%"+var, ScoreboardAPI.scoreboardGlobalVars.get(var));
                }else{
                    if(pM.getPlayerboard().customVars.containsKey(var) ){
                        s = s.replace("%"+var, pM.getPlayerboard().customVars.get(var));
                    }
                }
            }

            // & color codes are translated after substitution, so variable values can carry color
            // codes as well.
            pM.getPlayerboard().add(ChatColor.translateAlternateColorCodes('&', s));
        }
        pM.getPlayerboard().build();
    }

}

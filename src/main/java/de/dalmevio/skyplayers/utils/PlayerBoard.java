package de.dalmevio.skyplayers.utils;

import de.dalmevio.skyplayers.SkyPlayers;
import de.dalmevio.skyplayers.api.TabListAPI;
import de.dalmevio.skyplayers.manager.PlayerManager;
import de.dalmevio.skyplayers.scoreboard.ScoreboardCategory;
import de.dalmevio.skyplayers.tasks.ScoreboardTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * The scoreboard of one player: its sidebar and the teams that give the tab list its prefixes
 */
public class PlayerBoard {

    public HashMap<String, String> customVars = new HashMap<>();
    public HashMap<String, String> customTabListVars = new HashMap<>();
    public ScoreboardCategory category = new ScoreboardCategory() {
        @Override
        public String getName() {
            return "default";
        }
    };

    private String title;
    private Player player;
    private Scoreboard scoreboard;
    private List<String> rows = new ArrayList<>();
    private List<String> entries = new ArrayList<>();

    public PlayerBoard(String title, Player player) {
        this.title = title;
        this.player = player;
        this.scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    /**
     * Gives the player this scoreboard and shows the sidebar, unless only the tab list is used or the player switched it off
     */
    public PlayerBoard send() {
        player.setScoreboard(scoreboard);
        if (SkyPlayers.getDefaultConfig().getBoolean("only-tab") || !PlayerManager.getPlayer(player).hasScoreboard()) {
            return this;
        }
        Objective objective = scoreboard.getObjective("sidebar");
        if (objective == null) {
            objective = scoreboard.registerNewObjective("sidebar", "dummy");
            objective.setDisplayName(title);
        }
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        return this;
    }

    public PlayerBoard reset() {
        rows.clear();
        return this;
    }

    public PlayerBoard add(String row) {
        rows.add(row);
        return this;
    }

    /**
     * Writes the rows into the sidebar, the first one on top; "%n" is an empty row
     */
    public PlayerBoard build() {
        Objective objective = scoreboard.getObjective("sidebar");
        if (objective == null) {
            return this;
        }
        for (String entry : entries) {
            scoreboard.resetScores(entry);
        }
        entries.clear();
        for (int i = 0; i < rows.size(); i++) {
            // the color code at the end keeps equal rows apart
            String entry = (rows.get(i).equals("%n") ? "" : rows.get(i)) + "§" + Integer.toHexString(i);
            objective.getScore(entry).setScore(rows.size() - i);
            entries.add(entry);
        }
        return this;
    }

    /**
     * Builds the sidebar again and sets the tab list's teams; "@priority" in a prefix goes in front of the team's name
     */
    public PlayerBoard update() {
        ScoreboardTask.buildScoreboard(player);
        if (!SkyPlayers.getDefaultConfig().getBoolean("tablist.enable")) {
            return this;
        }
        for (Map.Entry<String, String[]> entry : TabListAPI.tablistTeam.entrySet()) {
            String prefix = entry.getValue()[0];
            String priority = "";
            Matcher matcher = Pattern.compile("@([0-9]+)").matcher(prefix);
            if (matcher.find()) {
                priority = String.format("%05d", Integer.parseInt(matcher.group(1)));
                prefix = prefix.replace(matcher.group(), "");
            }
            Team team = scoreboard.getTeam(priority + entry.getKey());
            if (team == null) {
                team = scoreboard.registerNewTeam(priority + entry.getKey());
            }
            team.setPrefix(ChatColor.translateAlternateColorCodes('&', prefix));
            team.setSuffix(ChatColor.translateAlternateColorCodes('&', entry.getValue()[1]));
            team.addEntry(entry.getKey());
        }
        return this;
    }
}

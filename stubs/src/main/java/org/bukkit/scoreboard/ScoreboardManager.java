// Stand-in for Bukkit's ScoreboardManager, written from SkyPlayers' calls.
package org.bukkit.scoreboard;

public class ScoreboardManager {

    public Scoreboard getNewScoreboard() {
        return new Scoreboard();
    }
}

// Stand-in for Bukkit's Objective: a display name, a display slot and a score for each entry.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps every entry's score in one map, which each Score reads and writes.
 */
public class Objective {

    private final String name;
    private final Map<String, Integer> scores = new HashMap<>();
    private String displayName;
    private DisplaySlot displaySlot;

    Objective(String name) {
        this.name = name;
        this.displayName = name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public DisplaySlot getDisplaySlot() {
        return displaySlot;
    }

    public void setDisplaySlot(DisplaySlot displaySlot) {
        this.displaySlot = displaySlot;
    }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }

    /**
     * Bukkit's Objective has no such method.
     */
    public Map<String, Integer> getScores() {
        return scores;
    }
}

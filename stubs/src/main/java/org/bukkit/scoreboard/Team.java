// Stand-in for Bukkit's Team: a prefix and a suffix for its entries' names; an entry is in one team at a time.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

public class Team {

    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new HashSet<>();
    private String prefix = "";
    private String suffix = "";

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void addEntry(String entry) {
        Team current = scoreboard.getEntryTeam(entry);
        if (current != null) {
            current.entries.remove(entry);
        }
        entries.add(entry);
    }

    public Set<String> getEntries() {
        return entries;
    }
}

// Stand-in for Bukkit's Scoreboard: objectives with their scores and teams with their entries.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Scoreboard {

    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();

    public Objective registerNewObjective(String name, String criteria) {
        Objective objective = new Objective(name);
        // An existing objective of this name is replaced; Bukkit throws IllegalArgumentException
        // instead.
        objectives.put(name, objective);
        return objective;
    }

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Objective getObjective(DisplaySlot slot) {
        for (Objective objective : objectives.values()) {
            if (objective.getDisplaySlot() == slot) {
                return objective;
            }
        }
        return null;
    }

    public Set<Objective> getObjectives() {
        return new HashSet<>(objectives.values());
    }

    public void clearSlot(DisplaySlot slot) {
        for (Objective objective : objectives.values()) {
            if (objective.getDisplaySlot() == slot) {
                objective.setDisplaySlot(null);
            }
        }
    }

    public void resetScores(String entry) {
        for (Objective objective : objectives.values()) {
            objective.getScores().remove(entry);
        }
    }

    public Team registerNewTeam(String name) {
        Team team = new Team(this, name);
        // The same goes for a team name already in use: replaced here, rejected by Bukkit.
        teams.put(name, team);
        return team;
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Team getEntryTeam(String entry) {
        for (Team team : teams.values()) {
            if (team.getEntries().contains(entry)) {
                return team;
            }
        }
        return null;
    }
}

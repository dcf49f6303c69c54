// Stand-in for Bukkit's DisplaySlot, written from SkyPlayers' calls.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}

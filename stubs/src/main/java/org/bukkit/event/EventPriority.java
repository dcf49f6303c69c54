// Stand-in for Bukkit's EventPriority: handlers are called in this order, LOWEST first and MONITOR last.
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    NORMAL,
    HIGHEST,
    MONITOR
}

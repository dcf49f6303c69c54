// Stand-in for Bukkit's Listener: marks a class whose @EventHandler methods PluginManager.registerEvents registers.
package org.bukkit.event;

public interface Listener {
}

// Stand-in for Bukkit's Plugin, written from SkyPlayers' calls and what the stand-in server needs of a plugin.
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void onEnable();

    void onDisable();
}

// Stand-in for Bukkit's Cancellable, written from SkyPlayers' calls.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}

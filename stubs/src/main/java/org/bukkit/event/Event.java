// Stand-in for Bukkit's Event: each kind of event keeps its own HandlerList.
package org.bukkit.event;

public abstract class Event {

    public abstract HandlerList getHandlers();
}

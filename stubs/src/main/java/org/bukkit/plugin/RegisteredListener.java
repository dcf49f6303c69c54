// Stand-in for Bukkit's RegisteredListener: one @EventHandler method of a plugin's listener.
package org.bukkit.plugin;

import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Invokes one handler method by reflection.
 */
public class RegisteredListener {

    private final Plugin plugin;
    private final Listener listener;
    private final Method method;
    private final EventPriority priority;

    public RegisteredListener(Plugin plugin, Listener listener, Method method, EventPriority priority) {
        this.plugin = plugin;
        this.listener = listener;
        this.method = method;
        this.priority = priority;
        method.setAccessible(true);
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public EventPriority getPriority() {
        return priority;
    }

    public void callEvent(Event event) throws Exception {
        // Unlike Bukkit, skips no cancelled events and wraps no exceptions.
        method.invoke(listener, event);
    }
}

// Stand-in for Bukkit's PluginManager: registers listeners, calls events in priority order and disables plugins.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {

    private final Set<HandlerList> handlerLists = new HashSet<>();

    /**
     * Bukkit throws IllegalPluginAccessException when the plugin is disabled; here registration
     * goes ahead.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods finds public handlers only; Bukkit also registers the listener class's own
        // non-public @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1) {
                continue;
            }
            try {
                HandlerList handlerList = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
                handlerList.register(new RegisteredListener(plugin, listener, method, handler.priority()));
                handlerLists.add(handlerList);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(method + " does not take an event with a handler list", e);
            }
        }
    }

    public void callEvent(Event event) {
        for (RegisteredListener listener : event.getHandlers().getRegisteredListeners()) {
            try {
                listener.callEvent(event);
            } catch (Exception e) {
                System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + listener.getPlugin().getName());
                e.printStackTrace();
            }
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.setEnabled(false);
        for (HandlerList handlerList : handlerLists) {
            handlerList.unregister(plugin);
        }
        Bukkit.getScheduler().cancelTasks(plugin);
    }
}

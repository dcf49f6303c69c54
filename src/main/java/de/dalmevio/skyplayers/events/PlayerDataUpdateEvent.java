/*
 * Defines a cancellable Bukkit event that carries a player and the kind of data change, as an
 * UpdateType. A listener can veto it through setCancelled. Bukkit finds the handler list through
 * the static getHandlerList, and getHandlers returns that same shared list.
 */
package de.dalmevio.skyplayers.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerDataUpdateEvent extends Event implements Cancellable {

    Player player;

    UpdateType type;

    /**
     * Starts as false, so a new event is not cancelled.
     */
    boolean isCancelled;

    /**
     * Shared by every instance of this event, as Bukkit's event system requires.
     */
    static final HandlerList handlers = new HandlerList();

    public PlayerDataUpdateEvent(Player player, UpdateType type) {

        this.player = player;
        this.type = type;
    }

    public UpdateType getType() {

        return type;
    }

    public Player getPlayer() {

        return player;
    }

    @Override
    public boolean isCancelled() {

        return isCancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {

        isCancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {

        return handlers;
    }

    public static HandlerList getHandlerList() {

        return handlers;
    }
}

/*
 * Kinds of player data change that an update event can report.
 */
package de.dalmevio.skyplayers.events;

public enum UpdateType {

    KILL,
    DEATH,
    NEW_PLAYER,
    PVP_STATUS
}

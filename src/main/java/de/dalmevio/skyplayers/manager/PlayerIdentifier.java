package de.dalmevio.skyplayers.manager;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Declares a holder for a player's name, UUID and Player object, with one constructor for each.
 */
public class PlayerIdentifier {

    private String name;
    private UUID uuid;
    private Player player;

    public PlayerIdentifier(String name) {


    }

    public PlayerIdentifier(UUID uuid) {


    }

    public PlayerIdentifier(Player p) {


    }
}

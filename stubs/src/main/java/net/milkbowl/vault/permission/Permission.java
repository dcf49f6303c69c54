// Stand-in for Vault's Permission together with a permissions plugin behind it: a group held per player,
// given when the player joins on the console.
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class Permission {

    private final Map<String, String> groups = new HashMap<>();

    public String getPrimaryGroup(Player player) {
        return groups.get(player.getName());
    }

    public void setPrimaryGroup(String playerName, String group) {
        groups.put(playerName, group);
    }
}

// Stand-in for Bukkit's LivingEntity, written from SkyPlayers' calls: what an EntityDeathEvent is about.
package org.bukkit.entity;

public interface LivingEntity {

    Player getKiller();
}

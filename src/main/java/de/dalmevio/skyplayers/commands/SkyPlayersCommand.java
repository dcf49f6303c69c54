/*
 * Handles the admin subcommands reload, showteams, showvars and reloadtab, each taking exactly one
 * argument and checking its own permission. Reload re-reads the three configs and refreshes
 * Language. The debug subcommands print or rebuild the tablist data held in TabListAPI's static
 * maps.
 */
package de.dalmevio.skyplayers.commands;

import de.dalmevio.skyplayers.SkyPlayers;
import de.dalmevio.skyplayers.api.TabListAPI;
import de.dalmevio.skyplayers.utils.Language;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SkyPlayersCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// The subcommand checks are separate ifs rather than else-if, and every path returns true,
		// so unknown input gets no reply at all.
		if (args.length == 1 && args[0].equals("reload")) {
			if(!sender.hasPermission("skyplayers.reload")) {
				sender.sendMessage("§cError! You dont have permissions to use this command.");
				return true;
			}
			
			sender.sendMessage("§aYou have sucessfully reloaded the config.");
			SkyPlayers.getDefaultConfig().reloadConfig();
			SkyPlayers.getScoreboardConfig().reloadConfig();
			SkyPlayers.getLanguageConfig().reloadConfig();
			// Runs last, once all three configs have been reloaded.
			Language.refreshAll();
		}
		if (args.length == 1 && args[0].equals("showteams")) {
			if(!sender.hasPermission("skyplayers.debug")) {
				sender.sendMessage("§cError! You dont have permissions to use this command.");
				return true;
			}
			
			for(Map.Entry<String, String[]> entry : TabListAPI.tablistTeam.entrySet()) {
				// Each team value holds the prefix at index 0 and the suffix at index 1, and
				// colors are stripped before printing.
				sender.sendMessage(entry.getKey() + " - Prefix: " + ChatColor.stripColor(entry.getValue()[0]) + " - Suffix:" + ChatColor.stripColor(entry.getValue()[1]));
			}
			sender.sendMessage("§aThats all.");
		}
		if (args.length == 1 && args[0].equals("showvars")) {
			if(!sender.hasPermission("skyplayers.debug")) {
				sender.sendMessage("§cError! You dont have permissions to use this command.");
				return true;
			}
			
			for(Map.Entry<String, String> entry : TabListAPI.tablistGlobalVars.entrySet()) {
				sender.sendMessage(entry.getKey() + ": " + ChatColor.stripColor(entry.getValue()));
			}
			sender.sendMessage("§aThats all.");
		}
		
		if (args.length == 1 && args[0].equals("reloadtab")) {
			if(!sender.hasPermission("skyplayers.debug")) {
				sender.sendMessage("§cError! You dont have permissions to use this command.");
				return true;
			}
			
			// The team map is emptied first so every online player is re-added from the current
			// config.
			TabListAPI.tablistTeam.clear();
			for (Player pl : Bukkit.getOnlinePlayers()) {
				// Falls back to default when no permission hook is set or the hook gives no
				// primary group.
				String group = "default";
				if(SkyPlayers.permission!=null) {
					if(SkyPlayers.permission.getPrimaryGroup(pl)!=null) {
						group = SkyPlayers.permission.getPrimaryGroup(pl);
					}
				}
				
				String group_prefix = SkyPlayers.getDefaultConfig().getString("tablist.no-group");
				String prio = "@10";
				// Entries have the form group:prefix or group:prefix:priority, and a later match
				// overrides an earlier one. With no match, the no-group prefix and priority @10
				// remain. For example, admin:&4:@1 gives the value @1&4. A matching entry without
				// a colon throws an index error.
				for (String groupColor : SkyPlayers.getDefaultConfig().getStringList("tablist.group-colors")) {
					if (groupColor.split(":")[0].equals(group)) {
						group_prefix = groupColor.split(":")[1];
						if(groupColor.split(":").length == 3) {
							prio = groupColor.split(":")[2];
						}
					}
				}
		
				TabListAPI.addGlobalVar("%uservar_groupcolor_" + pl.getName(), prio + group_prefix);
				TabListAPI.addPlayerToTablist(pl);
				sender.sendMessage("§aAdded " + pl.getName());
			}
		}
		return true;
	}

}

/*
 * Toggles a player's sidebar scoreboard. With no argument it flips the stored flag, and on/off or
 * an/aus set it explicitly. Each call goes through a shared per-name cooldown of ten seconds:
 * hasCMDcooldown is checked first, and addCooldown then records the new expiry.
 */
package de.dalmevio.skyplayers.commands;

import de.dalmevio.skyplayers.api.PlayerObjectAPI;
import de.dalmevio.skyplayers.manager.PlayerManager;
import de.dalmevio.skyplayers.utils.Language;

import java.util.Date;
import java.util.HashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;

public class ScoreboardCommand implements CommandExecutor {


	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if (!hasCMDcooldown((Player) sender)) {

			// Because hasCMDcooldown has just removed any expired entry, addCooldown always takes
			// its insert branch here. The cooldown is set even if the argument turns out to be
			// unrecognized, which then ends with no reply.
			addCooldown(10000L, ((Player) sender));

			if (args.length == 0) {

				PlayerManager pM = PlayerObjectAPI.getPlayer((Player) sender);

				// The message is chosen from the state before the flip below.
				sender.sendMessage(pM.hasScoreboard() ? Language.COMMAND_SCOREBOARD_OFF.toString() : Language.COMMAND_SCOREBOARD_ON.toString());

				pM.setScoreboard(!pM.hasScoreboard());

				// Turning on pushes the player's board, and turning off clears the sidebar slot of
				// the scoreboard the player currently sees.
				if (pM.hasScoreboard()) {
					pM.setScoreboard(true);
					pM.getPlayerboard().send().update();
				} else {
					((Player) sender).getScoreboard().clearSlot(DisplaySlot.SIDEBAR);
				}

				return true;
			} else if (args.length > 0) {

				if (args[0].equalsIgnoreCase("aus") || args[0].equalsIgnoreCase("off")) {

					PlayerManager pM = PlayerObjectAPI.getPlayer((Player) sender);

					if (!pM.hasScoreboard()) {
						sender.sendMessage(Language.COMMAND_SCOREBOARD_ERROR_OFF.toString());
						return true;
					}

					pM.setScoreboard(false);

					((Player) sender).getScoreboard().clearSlot(DisplaySlot.SIDEBAR);

					sender.sendMessage(Language.COMMAND_SCOREBOARD_OFF.toString());
					return true;

				} else if (args[0].equalsIgnoreCase("an") || args[0].equalsIgnoreCase("on")) {

					PlayerManager pM = PlayerObjectAPI.getPlayer((Player) sender);

					if (pM.hasScoreboard()) {
						sender.sendMessage(Language.COMMAND_SCOREBOARD_ERROR_ON.toString());
						return true;
					}
					pM.setScoreboard(true);
					pM.getPlayerboard().send().update();

					sender.sendMessage(Language.COMMAND_SCOREBOARD_ON.toString());
					return true;
				}
			}
		} else {
			sender.sendMessage(Language.COOLDOWN.toString());
			return true;
		}

		return true;
	}

	/**
	 * Expiry time per player name. It is static, so all instances share it, and entries are
	 * removed lazily when found expired.
	 */
	private static HashMap<String, Date> cmdCooldown = new HashMap<String, Date>();

	/**
	 * Returns false when an unexpired entry exists or a new one was inserted. An expired entry is
	 * removed, replaced by one recursive call, and then true is returned.
	 */
	private static boolean addCooldown(Long mil, Player p) {

		if (cmdCooldown.containsKey(p.getName())) {

			if (cmdCooldown.get(p.getName()).getTime() > new Date().getTime()) {
				return false;
			} else {

				cmdCooldown.remove(p.getName());
				addCooldown(mil, p);

				return true;
			}
		} else {
			cmdCooldown.put(p.getName(), new Date(new Date().getTime() + mil));
			return false;
		}
	}

	private static boolean hasCMDcooldown(Player p) {
		if (cmdCooldown.containsKey(p.getName())) {

			if (cmdCooldown.get(p.getName()).getTime() > new Date().getTime()) {
				return true;
			} else {
				cmdCooldown.remove(p.getName());
				return false;
			}
		} else {
			return false;
		}
	}

}

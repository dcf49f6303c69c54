/*
 * Shows kill/death statistics: for the sender with no argument, a top-ten ranking with top, or an
 * online player's stats by name. Players pass a five-second per-name cooldown that hasCMDcooldown
 * checks and addCooldown sets, and the console skips it. Returning false lets Bukkit print the
 * command's usage.
 */
package de.dalmevio.skyplayers.commands;

import de.dalmevio.skyplayers.api.PlayerInfoAPI;
import de.dalmevio.skyplayers.api.PlayerObjectAPI;
import de.dalmevio.skyplayers.utils.Language;

import java.util.Date;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StatsCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		// The instanceof test short-circuits, so the console is never cast and never put on
		// cooldown.
		if (!(sender instanceof Player) || !hasCMDcooldown((Player) sender)) {

			if (sender instanceof Player)
				addCooldown(5000L, ((Player) sender));

			if (args.length == 0) {
				// The console has no stats of its own, so it gets the usage text.
				if (!(sender instanceof Player))
					return false;

				Float kdr = PlayerObjectAPI.getPlayer(((Player) sender)).getKillDeathRate();

				sender.sendMessage(Language.COMMAND_STATS.replaceVar("%kills", Integer.toString(PlayerObjectAPI.getPlayer(((Player) sender)).getKills()))
						.replaceVar("%deaths", Integer.toString(PlayerObjectAPI.getPlayer(((Player) sender)).getDeaths()))
						.replaceVar("%kdr", Float.toString(kdr)).toString()
						);

				return true;

			} else if (args.length == 1 && args[0].equalsIgnoreCase("top")){

				// Rows are read as name, kills and deaths. They are ranked by an expression that
				// uses plain kills when deaths is zero, which matches the display rule below.
				String[][] topplayers = PlayerInfoAPI.getTopPlayers(10, "IF(deaths = 0, kills, kills / deaths)", "kills", "deaths");
				
				sender.sendMessage(Language.COMMAND_STATS_TOP_TEN_HEADER.toString());
				int i = 0;
				for (String[] topPlayer : topplayers) {
					i++;
					// Zero deaths gives Infinity, which is replaced by the kill count, and 0/0
					// gives NaN, which is shown as 0. For 7 kills and 3 deaths, 2.333... is
					// rounded to 2.33.
					double kdr = Double.parseDouble(topPlayer[1]) / Double.parseDouble(topPlayer[2]);
					if (Double.isInfinite(kdr))
						kdr = Double.parseDouble(topPlayer[1]);
					sender.sendMessage(
							Language.COMMAND_STATS_TOP_TEN_PLAYER.replaceVar("%i", Integer.toString(i))
							.replaceVar("%p", topPlayer[0])
							.replaceVar("%kills", topPlayer[1])
							.replaceVar("%deaths", topPlayer[2])
							.replaceVar("%kdr", Double.isNaN(kdr) ? "0" : Double.toString(round(kdr, 2)))
							.toString());
				}

				return true;

			} else if (args.length == 1){

				// Any other single word is treated as a player name. Because top was checked
				// first, that word always means the ranking.
				if (!(sender instanceof Player))
					return false;

				// Only online players resolve through Bukkit.getPlayer.
				if(Bukkit.getPlayer(args[0]) == null) {
					sender.sendMessage("§cFehler! Dieser Spieler ist nicht auf dem Server!");
					return true;
				}

				Float kdr = PlayerObjectAPI.getPlayer((Bukkit.getPlayer(args[0]))).getKillDeathRate();

				sender.sendMessage(Language.COMMAND_STATS_OTHER.replaceVarAll("%p", Bukkit.getPlayer(args[0]).getName())
						.replaceVar("%kills", Integer.toString(PlayerObjectAPI.getPlayer((Bukkit.getPlayer(args[0]))).getKills()))
						.replaceVar("%deaths", Integer.toString(PlayerObjectAPI.getPlayer((Bukkit.getPlayer(args[0]))).getDeaths()))
						.replaceVar("%kdr", Float.toString(kdr)).toString()
						);

				return true;
			}
		} else {
			sender.sendMessage(Language.COOLDOWN.toString());
			return true;
		}

		// Reached with two or more arguments.
		return false;
	}

	/**
	 * Same lazy-expiry name map as in ScoreboardCommand, but a separate static instance with its
	 * own entries.
	 */
	private static HashMap<String, Date> cmdCooldown = new HashMap<String, Date>();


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


	/**
	 * Scales by 10^places, rounds halves up with Math.round, and divides back. With 2 places,
	 * 2.3333 becomes 233.33, then 233, then 2.33. Negative places are rejected.
	 */
	public static double round(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}
}

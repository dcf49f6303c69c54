/*
 * Runs a restart countdown. The single argument is a number of seconds, and a repeating task
 * broadcasts the remaining time and shuts the server down when it reaches zero. Only console
 * senders or holders of skyplayers.restart can start it, and anyone else gets no reply.
 */
package de.dalmevio.skyplayers.commands;

import de.dalmevio.skyplayers.SkyPlayers;
import de.dalmevio.skyplayers.utils.Language;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.scheduler.BukkitRunnable;

public class RestartCommand implements CommandExecutor {

	@Override
	public boolean onCommand(final CommandSender sender, Command cmd, String label, final String[] args) {

		// Any other argument count is ignored silently, and returning true keeps Bukkit from
		// printing the usage text.
		if (args.length != 1) {
			return true;
		}

		if (sender instanceof ConsoleCommandSender || sender.hasPermission("skyplayers.restart")) {

			Bukkit.broadcastMessage(Language.RESTART_MESSAGE_HEADER.replaceVar("%t", args[0]).toString());

			BukkitRunnable runnable = new BukkitRunnable() {

				// Starts one above the argument because run decrements before checking, so the
				// first tick shows the full count. A non-numeric argument throws here, after the
				// header has already been broadcast.
				int seconds = Integer.parseInt(args[0]) + 1;

				public void run() {
					seconds--;

					if (seconds > -1) {

						// Whole minutes get the minute wording, and other multiples of ten are
						// announced only below 60. For 90, the value 90 is 1.5 minutes and is
						// skipped, 60 prints 1 minute, and 50 down to 10 print in seconds.
						if (seconds % 10 == 0) {
							double minutes = seconds / 60d;
							if (minutes % 1 == 0 ) {
								Bukkit.broadcastMessage(Language.RESTART_MESSAGE_COUNTDOWN.replaceVar("%t", Integer.toString(seconds / 60)).toString().replace("Sekunde", "Minute").replace("Sekunden", "Minuten"));
							} else if (seconds < 60) {
								Bukkit.broadcastMessage(Language.RESTART_MESSAGE_COUNTDOWN.replaceVar("%t", Integer.toString(seconds)).toString());
							}
						}

						if (seconds < 10) {
							Bukkit.broadcastMessage(Language.RESTART_MESSAGE_COUNTDOWN.replaceVar("%t", Integer.toString(seconds)).toString());
						}

						// At zero the minute branch and the under-ten branch have also fired just
						// before, then the last message is sent, the server shuts down and cancel
						// stops further runs.
						switch (seconds) {
						case 0:
							Bukkit.broadcastMessage(Language.RESTART_MESSAGE_LAST.replaceVar("%t", Integer.toString(seconds)).toString());
							Bukkit.getServer().shutdown();
							this.cancel();
							break;

						default:
							break;
						}
					}
				}
			};

			// Zero delay and a 20-tick period give one run per second at normal server speed.
			runnable.runTaskTimer(SkyPlayers.PLUGIN, 0, 20);
		}
		return true;
	}

}

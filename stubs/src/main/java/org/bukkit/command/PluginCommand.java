// Stand-in for Bukkit's PluginCommand: a command declared in plugin.yml, run by its executor while its plugin is enabled.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, Plugin owner) {
        super(name, usage);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit throws CommandException for a disabled plugin and checks the command's permission
        // first; here the sender just gets Unknown command.
        if (!owner.isEnabled() || executor == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            if (!executor.onCommand(sender, this, label, args) && !getUsage().isEmpty()) {
                sender.sendMessage(getUsage().replace("<command>", label));
            }
            return true;
        } catch (RuntimeException e) {
            System.err.println("Unhandled exception executing command '" + label + "' in plugin " + owner.getName());
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }
}

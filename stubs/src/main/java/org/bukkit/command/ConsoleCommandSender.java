// Stand-in for Bukkit's ConsoleCommandSender: the server console, which prints what it is sent and may do everything.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {

    @Override
    public void sendMessage(String message) {
        System.out.println("[Console] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}

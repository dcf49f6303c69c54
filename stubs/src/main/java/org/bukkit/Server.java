// Stand-in for the Minecraft server: Bukkit's Server as SkyPlayers calls it, and the host's part that loads
// plugins, lets players join, quit and die, dispatches commands and ticks the scheduler. Not a game server.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Economy economy = new Economy();
    private final Permission permission = new Permission();
    private boolean running = true;

    /** A server in folder; with vault, an economy and a permissions plugin are registered as Vault services. */
    public Server(File folder, boolean vault) {
        this.folder = folder;
        Bukkit.setServer(this);
        if (vault) {
            servicesManager.register(Economy.class, economy);
            servicesManager.register(Permission.class, permission);
        }
    }

    /** Reads plugin.yml through loader, makes the plugin's main class, gives it plugins/<name>/ and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")), description);
        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    public Player join(String name, String group) {
        Player player = new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        permission.setPrimaryGroup(name, group);
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
    }

    public void die(Player player, Player killer) {
        player.setKiller(killer);
        // Fires a plain EntityDeathEvent; Bukkit's server fires PlayerDeathEvent, a subclass, when
        // the one who dies is a player.
        pluginManager.callEvent(new EntityDeathEvent(player));
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        if (words[0].equals("stop") && sender == console) {
            shutdown();
            return true;
        }
        for (JavaPlugin plugin : plugins) {
            // The first word is matched as typed, with no lowercasing and no aliases, unlike
            // Bukkit's command map, which lowercases the label and also resolves aliases.
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks && running; i++) {
            scheduler.tick();
        }
    }

    public void shutdown() {
        for (JavaPlugin plugin : plugins) {
            pluginManager.disablePlugin(plugin);
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Economy getEconomy() {
        return economy;
    }

    public Collection<Player> getOnlinePlayers() {
        // Returns a copy; Bukkit's server returns an unmodifiable view that follows joins and
        // quits.
        return new ArrayList<>(players.values());
    }

    /**
     * Matches the whole name, ignoring case; Bukkit's getPlayer(String) falls back to an online
     * player whose name starts with the given text.
     */
    public Player getPlayer(String name) {
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayer(UUID uuid) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    public void broadcastMessage(String message) {
        for (Player player : players.values()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
    }
}

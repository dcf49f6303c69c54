/*
 * Bukkit plugin entry point. It writes default values into three YAML files: main settings,
 * scoreboard layout and language messages. Depending on the offline-mode and only-tab flags, it
 * then opens the MySQL connection, creates the playerdata table and binds the Vault economy and
 * permission services. After that it registers two event listeners and four command executors and
 * starts the repeating scoreboard task, plus the money task in full online mode only. Finally it
 * sets up every player already online. The configs, the plugin instance and the Vault services sit
 * in static fields, so listeners, commands and API classes can reach them without a plugin
 * reference.
 */
package de.dalmevio.skyplayers;

import de.dalmevio.skyplayers.commands.RestartCommand;
import de.dalmevio.skyplayers.commands.ScoreboardCommand;
import de.dalmevio.skyplayers.commands.SkyPlayersCommand;
import de.dalmevio.skyplayers.commands.StatsCommand;
import de.dalmevio.skyplayers.listener.PlayerHandleListener;
import de.dalmevio.skyplayers.listener.PlayerScoreboardListener;
import de.dalmevio.skyplayers.manager.PlayerManager;
import de.dalmevio.skyplayers.mysql.MySQL;
import de.dalmevio.skyplayers.mysql.QueryBuilder;
import de.dalmevio.skyplayers.tasks.ScoreboardTask;
import de.dalmevio.skyplayers.tasks.UpdateMoneyTask;
import de.dalmevio.skyplayers.utils.Language;
import de.dalmevio.skyplayers.utils.SimpleConfig;
import de.dalmevio.skyplayers.utils.SimpleConfigManager;

import java.util.Arrays;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class SkyPlayers extends JavaPlugin {

    /**
     * Filled in onEnable, so the static getters below return null if they are called before the
     * plugin is enabled.
     */
    private static SimpleConfig CONFIG;
    private static SimpleConfig SCOREBOARD_CONFIG;
    private static SimpleConfig LANGUAGE;
    /**
     * Assigned first in onEnable because the API classes pass it to the Bukkit scheduler.
     */
    public static JavaPlugin PLUGIN;

    public static SimpleConfig getDefaultConfig() {
        return CONFIG;
    }

    public static SimpleConfig getScoreboardConfig() {
        return SCOREBOARD_CONFIG;
    }

    public static SimpleConfig getLanguageConfig() {
        return LANGUAGE;
    }

    /**
     * Set by setupEconomy and setupPermissions. Economy stays null in offline-mode and only-tab
     * mode, because setupEconomy is called only on the full database path.
     */
    public static Economy economy = null;
    public static Permission permission = null;

    @Override
    public void onEnable() {
        PLUGIN = this;

        SimpleConfigManager manager = new SimpleConfigManager(this);
        String[] header = new String[] {"SkyPlayers", "Developed and written by", "Alex Example (devuser)", "contact@plugin.example"};
        CONFIG = manager.getNewConfig("config.yml", header);

        // DEFAULT CONFIG
        // -------------------------------------
        CONFIG.addDefault("offline-mode", false);
        CONFIG.addDefault("only-tab", false);

        // TABLIST
        CONFIG.addDefault("tablist.enable", true);
        CONFIG.addDefault("tablist.no-group", "&a");
        // Each entry is a group name and a value joined by a colon.
        CONFIG.addDefault("tablist.group-colors", Arrays.asList("owner:&4", "admin:&c", "testsupp:&b"));

        //SQL
        CONFIG.addDefault("mysql.host", "203.0.113.10", new String[] {"MySQL settings"});
        CONFIG.addDefault("mysql.port",3306);
        CONFIG.addDefault("mysql.database","dev");
        CONFIG.addDefault("mysql.user", "dev");
        CONFIG.addDefault("mysql.password", "changeme");

        //Config save!
        CONFIG.saveConfig();

        //Scoreboard Config
        SCOREBOARD_CONFIG = manager.getNewConfig("scoreboard.yml", header);

        //Scoreboard settings
        SCOREBOARD_CONFIG.addDefault("title", "&9&lExampleNetwork");
        // Both refresh values are in seconds and are multiplied by 20 to give a tick period, e.g.
        // 30 becomes 600 ticks and 50 becomes 1000.
        SCOREBOARD_CONFIG.addDefault("refresh", 30);
        SCOREBOARD_CONFIG.addDefault("refresh-money", 50);
        SCOREBOARD_CONFIG.addDefault("join-delay", 3);
        SCOREBOARD_CONFIG.addDefault("row", new String[]{"%n","&e&lKills: &f%kills","&e&lDeaths: &f%deaths","&e&lKDR: &f%kdr","%n","&6&lMoney: &f%money","%n","&c&lChunk: &f%customvar1","%n","&4&lPrestige: &f%prestige"});
        SCOREBOARD_CONFIG.addDefault("tablist-prefix", "%uservar_groupcolor");
        SCOREBOARD_CONFIG.addDefault("tablist-suffix", "%uservar_pvpmode");

        SCOREBOARD_CONFIG.saveConfig();

        //Setup Language
        LANGUAGE = manager.getNewConfig("lang.yml", header);

        // One lang.yml entry for each Language constant, keyed by its path and defaulting to its
        // raw text.
        for(Language lang : Language.class.getEnumConstants()) {
            LANGUAGE.addDefault(lang.getPath(), lang.toRawString());
        }
        LANGUAGE.saveConfig();


        // Server config
        if (!CONFIG.getBoolean("offline-mode")) {
            if (CONFIG.getBoolean("only-tab")) {
                if (!setupPermissions()) {
                    Bukkit.getLogger().info("Disabled due to no Vault dependency found!");
                    getServer().getPluginManager().disablePlugin(this);
                    return;
                }
            } else {
                //Setup SQL
                Bukkit.getLogger().info("Acquire database connection...");
                new MySQL("jdbc:mysql://"
                        + CONFIG.getString("mysql.host") + ":" + CONFIG.getInt("mysql.port") + "/" + CONFIG.getString("mysql.database")
                        + "@:@"
                        + CONFIG.getString("mysql.user") + "@:@" + CONFIG.getString("mysql.password"));

                //Prepare Tables
                prepareSQL();

                // A missing service disables the plugin and returns before any listener, command
                // or task is registered.
                if (!setupEconomy() || !setupPermissions()) {
                    Bukkit.getLogger().info("Disabled due to no Vault dependency found!");
                    getServer().getPluginManager().disablePlugin(this);
                    return;
                }
            }
        }

        // Runs in every mode, offline-mode included, so the permission service is required even
        // without a database. In the other branches it repeats an earlier lookup.
        if (!setupPermissions()) {
            Bukkit.getLogger().info("Disabled due to no Vault dependency found!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // register listener
        Bukkit.getServer().getPluginManager().registerEvents(new PlayerHandleListener(), this);
        Bukkit.getServer().getPluginManager().registerEvents(new PlayerScoreboardListener(), this);

        //commands register
        getCommand("skyplayers").setExecutor(new SkyPlayersCommand());
        getCommand("gprestart").setExecutor(new RestartCommand());
        getCommand("stats").setExecutor(new StatsCommand());
        getCommand("scoreboard").setExecutor(new ScoreboardCommand());

        // Scheduler
        if(!CONFIG.getBoolean("offline-mode") && !CONFIG.getBoolean("only-tab")) {
            // Started only when the database and economy were set up, since those are the only
            // branches that call setupEconomy.
            new UpdateMoneyTask(this).runTaskTimer(this, 0L, SCOREBOARD_CONFIG.getInt("refresh-money") * 20l);
        }
        new ScoreboardTask(this).runTaskTimer(this, 0L, SCOREBOARD_CONFIG.getInt("refresh") * 20l);

        // Covers players already online when the plugin is enabled. The loops stay separate so
        // every player is registered in PlayerManager before getPlayer is used for insertIfNew or
        // the scoreboard build.
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerManager.addPlayer(p);
        }

        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerManager.getPlayer(p).insertIfNew();
        }

        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerManager.getPlayer(p).getPlayerboard().send().build();
        }
    }

    @Override
    public void onDisable() {
        // Unregisters each online player from PlayerManager on shutdown.
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerManager.removePlayer(p);
        }
    }

    /**
     * Opens a connection, creates playerdata only if it does not exist, then closes the connection
     * again. The unique uuid key allows one row per UUID, and char(32) fits exactly the 32 hex
     * digits of a UUID without dashes.
     */
    private void prepareSQL() {
        MySQL.open();
        new QueryBuilder(MySQL.getConnection(), "CREATE TABLE IF NOT EXISTS `playerdata` (\n" +
                "  `id` int(4) NOT NULL AUTO_INCREMENT,\n" +
                "  `playername` varchar(16) NOT NULL,\n" +
                "  `uuid` char(32) NOT NULL,\n" +
                "  `first_played` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
                "  `last_played` timestamp NOT NULL DEFAULT '0000-00-00 00:00:00',\n" +
                "  `kills` int(6) NOT NULL DEFAULT '0',\n" +
                "  `deaths` int(6) NOT NULL DEFAULT '0',\n" +
                "  `pvp_toggle` tinyint(1) NOT NULL DEFAULT '1',\n" +
                "  `combat_logged` tinyint(1) NOT NULL DEFAULT '0',\n" +
                "  `pvptimer` tinyint(1) NOT NULL DEFAULT '0',\n" +
                "  `scoreboard` tinyint(1) NOT NULL DEFAULT '1',\n" +
                "  PRIMARY KEY (`id`),\n" +
                "  UNIQUE KEY `uuid` (`uuid`)\n" +
                ") ENGINE=InnoDB DEFAULT CHARSET=latin1 AUTO_INCREMENT=1 ;").execute();
        MySQL.close();
    }

    /**
     * Returns false when no plugin has registered a Vault Economy provider.
     */
    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }
        return (economy != null);
    }

    /**
     * Returns false when no plugin has registered a Vault Permission provider.
     */
    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> rsp = this.getServer().getServicesManager().getRegistration(Permission.class);
        if (rsp != null) {
            permission = rsp.getProvider();
        }
        return permission != null;
    }
}

package de.dalmevio.skyplayers.utils;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public class SimpleConfigManager {

    private JavaPlugin plugin;

    public SimpleConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Gives the config of a file in the plugin's data folder, read when the file is there
     *
     * @param fileName The file's name, e.g. config.yml
     * @param header The lines written as comments at the top of the file
     * @return The config
     */
    public SimpleConfig getNewConfig(String fileName, String[] header) {
        plugin.getDataFolder().mkdirs();
        return new SimpleConfig(new File(plugin.getDataFolder(), fileName), header);
    }
}

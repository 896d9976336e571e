// Stand-in for the Bukkit API: the base of a plug-in's main class, with its data folder and its
// config.yml, which falls back to the copy bundled in the plug-in for each key that it lacks.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

    private static final Map<Class<?>, JavaPlugin> loaded = new HashMap<>();

    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server that loads the plug-in, before onEnable(). */
    public void init(String name, File dataFolder, ClassLoader classLoader) {
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = Logger.getLogger(name);
        loaded.put(getClass(), this);
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        return type.cast(loaded.get(type));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return Bukkit.getServer().getPluginCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder again, with the bundled copy as defaults. */
    public void reloadConfig() {
        YamlConfiguration defaults = new YamlConfiguration();
        config = new YamlConfiguration();
        File file = new File(dataFolder, "config.yml");
        try (InputStream in = classLoader.getResourceAsStream("config.yml")) {
            if (in != null) {
                defaults.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            if (file.exists()) {
                config.load(file);
            }
        } catch (IOException | InvalidConfigurationException ex) {
            logger.severe("Cannot load " + file + ": " + ex.getMessage());
        }
        config.setDefaults(defaults);
    }

    /** Writes the bundled config.yml into the data folder when no copy is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = classLoader.getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}

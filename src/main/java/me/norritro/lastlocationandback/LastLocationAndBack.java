/*
 * Plugin entry point. On enable it keeps the plugin manager, makes sure a default config exists,
 * registers the listener that records player positions, and binds the two command executors.
 * Disabling only logs a message.
 */
package me.norritro.lastlocationandback;

import java.io.File;

import me.norritro.lastlocationandback.commands.LastLocationAndBackCommand;
import me.norritro.lastlocationandback.commands.LastLocationAndBackCommandBack;
import me.norritro.lastlocationandback.events.Events;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class LastLocationAndBack extends JavaPlugin {

    public PluginManager pm;
    public ConsoleCommandSender cs;

    @Override
    public void onEnable() {
        pm = Bukkit.getServer().getPluginManager();
        getLogger().info("Enabled!");
        // Runs before the listener and executors are created, and those read the config through
        // this same plugin instance.
        registrarConfig();

        pm.registerEvents(new Events(), this);

        // Both command names must be declared in the plugin description, because getCommand
        // returns null for an undeclared command.
        getCommand("LastLocationAndBack").setExecutor(new LastLocationAndBackCommand());
        getCommand("LastLocationAndBack:back").setExecutor(new LastLocationAndBackCommandBack());
    }

    @Override
    public void onDisable() {
        getLogger().info("Disabled!");
    }

    public void registrarConfig() {

        // Defaults are merged and the bundled config.yml is written only when this file under the
        // Config subfolder is absent. saveDefaultConfig does not overwrite a config.yml that
        // already exists in the data folder.
        File config = new File(getDataFolder() + "/Config", "config.yml");

        if (!config.exists()) {
            this.getConfig().options().copyDefaults(true);
            saveDefaultConfig();
        }

    }

}

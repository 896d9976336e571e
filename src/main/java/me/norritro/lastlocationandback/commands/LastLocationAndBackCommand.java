/*
 * Handles the main command for players. With exactly one argument it reloads the config, sends the
 * player to the back location in their per-player YAML file, or prints help. Any other argument
 * count prints help. A console sender only gets an error message. The back location is read from
 * the UUID-named file kept by the event listener. An optional delay runs the teleport later on the
 * server scheduler, while a cooldown list blocks repeat requests.
 */
package me.norritro.lastlocationandback.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.norritro.lastlocationandback.LastLocationAndBack;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class LastLocationAndBackCommand implements CommandExecutor {

    /**
     * Looks up the running plugin instance, so this executor must be constructed after the plugin
     * is loaded, as onEnable does.
     */
    private LastLocationAndBack main = LastLocationAndBack.getPlugin(LastLocationAndBack.class);

    /**
     * Players with a delayed teleport still pending. An entry is added when the task is scheduled
     * and removed when it runs, so it lasts exactly the delay. This list belongs to this executor
     * instance only.
     */
    ArrayList<Player> cooldown = new ArrayList<Player>();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Fetched on every call, so after a reload the next command reads the new values.
        FileConfiguration config = main.getConfig();

        if (!(sender instanceof Player)) {
            // A non-player sender, such as a command block, still has its error printed on the
            // server console. Everything after this point needs a Player, so the method returns
            // here.
            Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Error_execute_in_console")));
            return true;
        }

        Player p = (Player) sender;

        // One argument selects a subcommand. Zero, two or more arguments fall through to the help
        // text at the end.
        if (args.length == 1) {

            if (args[0].equalsIgnoreCase("reload")) {
                if (p.hasPermission("lastlocationandback.reload")) {
                    main.reloadConfig();
                    // The message comes from the config object fetched before reloadConfig, so it
                    // shows the text from before the reload.
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Reloaded")));
                    return true;
                } else {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Error_no_perm")));
                    return true;
                }

            } else if (args[0].equalsIgnoreCase("back")) {

                // When back is disabled, the else branch prints help with back marked (DISABLED)
                // instead of teleporting.
                if (config.getBoolean("Enable_command_back")) {
                    
                    if (p.hasPermission("lastlocationandback.back")) {

                        // Per-player file named by UUID, for example <data folder>/<uuid>.yml. The
                        // listener writes it on join, teleport and death.
                        File file = new File(main.getDataFolder() , p.getUniqueId() + ".yml");
                        FileConfiguration configPlayer = new YamlConfiguration();

                        if (file.exists()) {
                            try {
                                // A failed load is only printed, and the lookup below still runs
                                // on whatever was loaded.
                                configPlayer.load(file);
                            } catch (IOException | InvalidConfigurationException ex) {
                                ex.printStackTrace();
                            }
                            
                            // The value is a serialized Location stored under Coordenadas.back. It
                            // is null when the key is absent.
                            Location coords = (Location)configPlayer.get("Coordenadas.back");
                            
                            // With the delay on, each player may have only one pending teleport,
                            // and a second request while one is queued is refused.
                            if(config.getBoolean("Enable_delay_on_back_command")){
                                if(cooldown.contains(p)){
                                    p.sendMessage(ChatColor.DARK_RED + "You already wrote the /back command");
                                    return true;
                                } else {
                                    cooldown.add(p);
                                    p.sendMessage(ChatColor.translateAlternateColorCodes('&',config.getString("Message_on_delay_back_command")));
                                    // The delay setting is in seconds and is multiplied by 20
                                    // ticks per second, so a value of 3 schedules the task 60
                                    // ticks later.
                                    Bukkit.getServer().getScheduler().runTaskLater(main, new Runnable() {
                                        @Override
                                        public void run() {
                                            // This teleport fires the listener's teleport handler,
                                            // which records the spot being left as the new back
                                            // location. Repeated use therefore swaps the player
                                            // between two places.
                                            p.teleport(coords);
                                            // Removed only after the teleport, so the player stays
                                            // blocked for the whole delay.
                                            cooldown.remove(p);

                                        }
                                    }, config.getInt("Delay_on_back_command")*20);
                                }
                            } else {
                                p.teleport(coords);
                            }

                            return true;

                        } else {

                            // This file is created on join, teleport or death, depending on the
                            // settings, so a player without one has no stored back location.
                            p.sendMessage(ChatColor.DARK_RED + "ERROR: You dont have a file created. Re-enter to the server");
                            return true;

                        }

                    } else {
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Error_no_perm")));
                        return true;
                    }
                } else {
                    if (p.hasPermission("lastlocationandback.help")) {

                        p.sendMessage(ChatColor.DARK_GRAY + "--------------"
                                + ChatColor.DARK_AQUA + "LastLocationAndBack"
                                + ChatColor.DARK_GRAY + "--------------\n"
                                + ChatColor.GOLD + "reload"
                                + ": "
                                + ChatColor.WHITE + "Reload the plugin");

                        // Same help text as the other branches, except that back carries the
                        // (DISABLED) tag to match the disabled setting.
                        p.sendMessage(ChatColor.GOLD + "back"
                                + ":"
                                + ChatColor.DARK_RED + "(DISABLED)"
                                + " "
                                + ChatColor.WHITE + "Back to the last position\n"
                                + ChatColor.DARK_GRAY + "--------------------------------------------------");

                        return true;

                    } else {
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Error_no_perm")));
                        return true;
                    }
                }

            } else {

                // An unknown single argument shows help to players with the help permission and
                // the no-permission message to everyone else.
                if (p.hasPermission("lastlocationandback.help")) {

                    p.sendMessage(ChatColor.DARK_GRAY + "--------------"
                            + ChatColor.DARK_AQUA + "LastLocationAndBack"
                            + ChatColor.DARK_GRAY + "--------------\n"
                            + ChatColor.GOLD + "reload"
                            + ": "
                            + ChatColor.WHITE + "Reload the plugin");

                    p.sendMessage(ChatColor.GOLD + "back"
                            + ":"
                            + " "
                            + ChatColor.WHITE + "Back to the last position\n"
                            + ChatColor.DARK_GRAY + "--------------------------------------------------");
                } else {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Error_no_perm")));
                    return true;
                }
                return true;
            }
        } else {

            // No arguments, or more than one, shows the same help with the same permission check.
            if (p.hasPermission("lastlocationandback.help")) {

                p.sendMessage(ChatColor.DARK_GRAY + "--------------"
                        + ChatColor.DARK_AQUA + "LastLocationAndBack"
                        + ChatColor.DARK_GRAY + "--------------\n"
                        + ChatColor.GOLD + "reload"
                        + ": "
                        + ChatColor.WHITE + "Reload the plugin");

                p.sendMessage(ChatColor.GOLD + "back"
                        + ":"
                        + " "
                        + ChatColor.WHITE + "Back to the last position\n"
                        + ChatColor.DARK_GRAY + "--------------------------------------------------");
            } else {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Error_no_perm")));
                return true;
            }
        }

        return true;
    }

}

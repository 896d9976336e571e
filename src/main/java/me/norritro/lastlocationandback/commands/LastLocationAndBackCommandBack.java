/*
 * Standalone back command. With no arguments it sends the player to the back location from their
 * UUID-named YAML file, either at once or after a configured delay guarded by a cooldown list. Any
 * argument is answered with the no-permission message. When back is disabled, players with the
 * help permission see help with back marked disabled.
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

public class LastLocationAndBackCommandBack implements CommandExecutor {

    /**
     * Resolved when this executor is constructed, so the plugin must already be loaded.
     */
    private LastLocationAndBack main = LastLocationAndBack.getPlugin(LastLocationAndBack.class);

    /**
     * Players whose delayed teleport is pending. This list is separate from the one in the main
     * command executor.
     */
    ArrayList<Player> cooldown = new ArrayList<Player>();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        FileConfiguration config = main.getConfig();

        if (!(sender instanceof Player)) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Error_execute_in_console")));
            return true;
        }

        Player p = (Player) sender;

        // Any argument at all is answered with the no-permission text rather than a usage hint.
        if (args.length > 0) {

            p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Error_no_perm")));
            return true;

        } else {

                // The same switch as the back subcommand of the main command. When it is off, this
                // falls through to the disabled help text.
                if (config.getBoolean("Enable_command_back")) {
                    if (p.hasPermission("lastlocationandback.back")) {

                        // Same per-player file that the listener writes, named <uuid>.yml in the
                        // data folder.
                        File file = new File(main.getDataFolder() , p.getUniqueId() + ".yml");
                        FileConfiguration configPlayer = new YamlConfiguration();

                        if (file.exists()) {
                            try {
                                // Load errors are only printed, and the lookup below then reads
                                // whatever was loaded.
                                configPlayer.load(file);
                            } catch (IOException | InvalidConfigurationException ex) {
                                ex.printStackTrace();
                            }
                            
                            // Null when the file holds no Coordenadas.back entry.
                            Location coords = (Location)configPlayer.get("Coordenadas.back");
                            
                            if(config.getBoolean("Enable_delay_on_back_command")){
                                // A request made while this player's delayed teleport is still
                                // queued is refused with a fixed message.
                                if(cooldown.contains(p)){
                                    p.sendMessage(ChatColor.DARK_RED + "You already wrote the /back command");
                                    return true;
                                } else {
                                    cooldown.add(p);
                                    p.sendMessage(ChatColor.translateAlternateColorCodes('&',config.getString("Message_on_delay_back_command")));
                                    // The delay is given in seconds and converted at 20 ticks per
                                    // second, so 5 becomes 100 ticks.
                                    Bukkit.getServer().getScheduler().runTaskLater(main, new Runnable() {
                                        @Override
                                        public void run() {
                                            // The teleport handler in the listener fires here and
                                            // saves the position being left as the next back
                                            // target.
                                            p.teleport(coords);
                                            // Frees the player for a new request only once the
                                            // teleport has happened.
                                            cooldown.remove(p);

                                        }
                                    }, config.getInt("Delay_on_back_command")*20);
                                }
                            } else {
                                p.teleport(coords);
                            }

                            return true;

                        } else {

                            // The listener creates this file on join, teleport or death, depending
                            // on the settings, so a missing file means nothing has been recorded
                            // yet.
                            p.sendMessage(ChatColor.DARK_RED + "ERROR: You dont have a file created. Re-enter to the server");
                            return true;

                        }

                    } else {
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Error_no_perm")));
                        return true;
                    }
                } else {
                    if (p.hasPermission("lastlocationandback.help")) {

                        // Help text with back tagged (DISABLED), shown because the back setting is
                        // off.
                        p.sendMessage(ChatColor.DARK_GRAY + "--------------"
                                + ChatColor.DARK_AQUA + "LastLocationAndBack"
                                + ChatColor.DARK_GRAY + "--------------\n"
                                + ChatColor.GOLD + "reload"
                                + ": "
                                + ChatColor.WHITE + "Reload the plugin");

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
        }
    }

}

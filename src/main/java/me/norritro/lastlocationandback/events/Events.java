/*
 * Keeps each player's positions in a YAML file named by their UUID in the plugin data folder.
 * Quitting stores a leave position. Joining can run a console command and send the player back to
 * that leave position. Teleports and deaths store the back position that both back commands read.
 * The recording handlers create the file when needed, load it, set one key and save it again.
 */
package me.norritro.lastlocationandback.events;

import java.io.File;
import java.io.IOException;

import me.norritro.lastlocationandback.LastLocationAndBack;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class Events implements Listener {

    private LastLocationAndBack main = LastLocationAndBack.getPlugin(LastLocationAndBack.class);

    @EventHandler
    public void onLeave(PlayerQuitEvent e) {

        // The leave position is saved only when teleport-on-join is on, since only onJoin reads
        // it.
        if (main.getConfig().getBoolean("Enable_tp_on_join")) {

            File file = new File(main.getDataFolder() , e.getPlayer().getUniqueId() + ".yml");
            FileConfiguration config = new YamlConfiguration();

            if (!file.exists()) {
                try {
                    // A newly created empty file loads as an empty configuration, so the load
                    // below still works.
                    file.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }
            try {
                config.load(file);
            } catch (IOException | InvalidConfigurationException ex) {
                ex.printStackTrace();
            }

            // Stored half a block higher than the player's position: y 64.0 is saved as 64.5.
            config.set("Coordenadas.Al_salir", e.getPlayer().getLocation().add(0, 0.5, 0));

            try {
                config.save(file);
            } catch (IOException ex) {
                main.getLogger().info("Cant be saved the file");
            }
        }

    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        
        
        if(main.getConfig().getBoolean("Enable_command_on_join")){
            // %player% is replaced by the joining player's name, and the literal value none turns
            // the command off.
            String command = main.getConfig().get("Command_on_join").toString().replaceAll("%player%", e.getPlayer().getName());
            if(!command.equals("none")){
                // Scheduled with no delay, so the command runs on the main thread on a later tick,
                // after the join event has finished.
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, () -> {
                            Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), command);
                        });
            }
        }
        
        if (main.getConfig().getBoolean("Enable_tp_on_join") && e.getPlayer().hasPermission("lastlocationandback.tponjoin")) {

            File file = new File(main.getDataFolder() , e.getPlayer().getUniqueId() + ".yml");
            FileConfiguration config = new YamlConfiguration();

            // On first join there is no leave position yet. The current location becomes the back
            // location, and the handler returns without teleporting.
            if (!file.exists()) {
                try {
                    file.createNewFile();

                    config.set("Coordenadas.back", e.getPlayer().getLocation());
                    try {
                        config.save(file);
                    } catch (IOException ex) {
                        main.getLogger().info("Cant be saved the file");
                    }
                    return;

                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }

            try {
                config.load(file);
            } catch (IOException | InvalidConfigurationException ex) {
                ex.printStackTrace();
            }

            // Players whose file has no leave position are not moved. This includes a file made by
            // the teleport or death handler before any quit.
            if (!config.contains("Coordenadas.Al_salir")) {
                return;
            }

            Location coords = (Location) config.get("Coordenadas.Al_salir");

            // This teleport fires ontp, which saves the join spot as back. The save below runs
            // afterwards from the config loaded earlier, so the file ends with back equal to the
            // leave position.
            e.getPlayer().teleport(coords);

            config.set("Coordenadas.back", coords);

            try {
                config.save(file);
            } catch (IOException ex) {
                main.getLogger().info("Cant be saved the file");
            }

        }
    }

    @EventHandler
    public void ontp(PlayerTeleportEvent e) {

        // Runs for every teleport, whatever the config switches say, and creates the file if
        // needed.
        File file = new File(main.getDataFolder() , e.getPlayer().getUniqueId() + ".yml");
        FileConfiguration config = new YamlConfiguration();

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }

        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException ex) {
            ex.printStackTrace();
        }

        // Teleports with an unknown cause are cancelled and not recorded
        if (e.getCause().toString() == "UNKNOWN") {
            e.setCancelled(true);
            return;
        }

        // The event fires before the move, so getLocation still gives the origin. That origin,
        // half a block higher, becomes the back target.
        config.set("Coordenadas.back", e.getPlayer().getLocation().add(0, 0.5, 0));

        try {
            config.save(file);
        } catch (IOException ex) {
            main.getLogger().info("Cant be saved the file");
        }

    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {

        // Death positions are stored only when this switch is on. Otherwise back keeps the last
        // teleport origin.
        if (main.getConfig().getBoolean("Enable_back_on_death")) {

            File file = new File(main.getDataFolder() , e.getEntity().getPlayer().getUniqueId() + ".yml");
            FileConfiguration config = new YamlConfiguration();

            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }
            try {
                config.load(file);
            } catch (IOException | InvalidConfigurationException ex) {
                ex.printStackTrace();
            }

            // The death position plus half a block. getPlayer on the dying player returns that
            // same player.
            config.set("Coordenadas.back", e.getEntity().getPlayer().getLocation().add(0, 0.5, 0));

            try {
                config.save(file);
            } catch (IOException ex) {
                main.getLogger().info("Cant be saved the file");
            }
        }

    }

}

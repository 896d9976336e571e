// Stand-in for the Bukkit API: a player on the stand-in server. The UUID comes from the name, as on
// an offline-mode server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

public class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private Location location;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location.clone();
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Player getPlayer() {
        return this;
    }

    /** A copy: changing it does not move the player. */
    public Location getLocation() {
        return location.clone();
    }

    /** Moves the player without an event. */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public boolean teleport(Location location) {
        return teleport(location, TeleportCause.PLUGIN);
    }

    /** Fires a PlayerTeleportEvent before the move, and stays put when a listener cancels it. */
    public boolean teleport(Location location, TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, cause);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            setLocation(location);
        }
        return !event.isCancelled();
    }

    public boolean hasPermission(String name) {
        return server.hasPermission(this, name);
    }

    @Override
    public void sendMessage(String message) {
        server.getConsoleSender().sendMessage("[" + name + "] " + message);
    }
}

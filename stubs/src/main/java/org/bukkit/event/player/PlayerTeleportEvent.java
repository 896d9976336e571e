// Stand-in for the Bukkit API: a player is about to be teleported; a listener may cancel it.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {

    public enum TeleportCause {
        PLUGIN, COMMAND, UNKNOWN
    }

    private final TeleportCause cause;
    private boolean cancelled;

    public PlayerTeleportEvent(Player player, TeleportCause cause) {
        super(player);
        this.cause = cause;
    }

    public TeleportCause getCause() {
        return cause;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}

// Stand-in for the Bukkit API: runs tasks on later ticks of the server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<Runnable> tasks = new ArrayList<>();
    private final List<Long> dueTicks = new ArrayList<>();
    private long currentTick;

    /** Runs the task once, the given number of ticks from now; 0 means the next tick. */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(task);
        dueTicks.add(currentTick + Math.max(1, delay));
    }

    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) {
        runTaskLater(plugin, task, 0);
    }

    /** One tick: runs each task that is due. */
    public void tick() {
        currentTick++;
        for (int i = 0; i < tasks.size(); i++) {
            if (dueTicks.get(i) <= currentTick) {
                Runnable task = tasks.remove(i);
                dueTicks.remove(i--);
                task.run();
            }
        }
    }
}

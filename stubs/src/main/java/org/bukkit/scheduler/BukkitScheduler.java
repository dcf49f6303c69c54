// Stand-in for Bukkit's BukkitScheduler: runs each task at its tick, on the thread that calls tick().
// Asynchronous tasks run there too.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Tasks run only when tick() is called, which advances one tick per call.
 */
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /**
     * Returns the task itself, unlike Bukkit, which returns an int task id.
     */
    public BukkitTask scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask task : tasks) {
            if (task.owner == plugin) {
                task.cancel();
            }
        }
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled()) {
                tasks.remove(task);
            } else if (task.nextTick <= currentTick) {
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    System.err.println("A task of " + task.owner.getName() + " threw an exception");
                    e.printStackTrace();
                }
                task.nextTick = currentTick + task.period;
                if (task.period <= 0) {
                    tasks.remove(task);
                }
            }
        }
    }
}

// Stand-in for Bukkit's BukkitTask: a task that the scheduler runs at its tick, once or every period ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

    final Plugin owner;
    final Runnable runnable;
    final long period;
    long nextTick;
    private boolean cancelled;

    BukkitTask(Plugin owner, Runnable runnable, long nextTick, long period) {
        this.owner = owner;
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only flags it; Bukkit unschedules it.
     */
    public void cancel() {
        cancelled = true;
    }
}

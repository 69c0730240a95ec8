// Stand-in for the Paper server API (see README): tasks that run when the server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs the task {@code delay} ticks from now, then every {@code period} ticks until cancelled. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.getOwner() == plugin).forEach(BukkitTask::cancel);
    }

    /** One server tick: every due task runs; one that throws is logged and the others still run. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            try {
                if (!task.runIfDue(currentTick)) {
                    tasks.remove(task);
                }
            } catch (RuntimeException exception) {
                Logger.getLogger("Server").log(Level.WARNING,
                        "A task of " + task.getOwner().getName() + " threw an exception", exception);
            }
        }
    }
}

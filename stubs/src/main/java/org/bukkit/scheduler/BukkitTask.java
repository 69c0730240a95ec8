// Stand-in for the Paper server API (see README): a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public final class BukkitTask {

    private final Plugin owner;
    private final Runnable action;
    private final long period;
    private long nextRun;
    private boolean cancelled;

    BukkitTask(Plugin owner, Runnable action, long nextRun, long period) {
        this.owner = owner;
        this.action = action;
        this.nextRun = nextRun;
        this.period = period;
    }

    public Plugin getOwner() {
        return owner;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Runs the task when it is due on this tick; false once it will never run again. */
    boolean runIfDue(long tick) {
        if (!cancelled && nextRun <= tick) {
            nextRun = tick + period;
            action.run();
        }
        return !cancelled;
    }
}

/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Sync tasks run on the main thread, at the earliest on the next tick; async ones on other threads. */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
    int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
    void cancelTask(int taskId);
}

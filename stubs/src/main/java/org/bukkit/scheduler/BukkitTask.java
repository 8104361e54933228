/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
    void cancel();
}

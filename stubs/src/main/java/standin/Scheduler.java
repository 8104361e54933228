/*
 * Stand-in Paper server (not Paper): the scheduler. A tick runs the sync tasks that are due on the
 * calling (main) thread, hands due async tasks to a thread pool, and then waits until every async
 * task started so far has finished, so one tick leaves no work half done.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Unlike Paper, whose main thread never waits for async work, each tick here blocks in awaitAsync
 * until every submitted async future has finished. A long or endless async task therefore stalls
 * every later tick, and it also stalls stop.
 */
public class Scheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final LinkedList<Future<?>> running = new LinkedList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "async-task");
        thread.setDaemon(true);
        return thread;
    });
    private final Consumer<String> errors;
    private long currentTick;
    private int nextId = 1;

    public Scheduler(Consumer<String> errors) { this.errors = errors; }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable body;
        final boolean async;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(int id, Plugin plugin, Runnable body, boolean async, long due, long period) {
            this.id = id;
            this.plugin = plugin;
            this.body = body;
            this.async = async;
            this.due = due;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public void cancel() { cancelTask(id); }

        void run() {
            try {
                body.run();
            } catch (Throwable e) {
                errors.accept("[WARN] Task #" + id + " for " + plugin.getName() + " generated an exception: " + e);
            }
        }
    }

    private synchronized Task schedule(Plugin plugin, Runnable body, boolean async, long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task task = new Task(nextId++, plugin, body, async, currentTick + Math.max(delay, async ? 0 : 1), period);
        if (async && delay <= 0 && period <= 0) runAsync(task::run); else tasks.add(task);
        return task;
    }

    /** Runs off the main thread; the next tick waits for it. */
    public void runAsync(Runnable body) {
        synchronized (running) {
            running.add(pool.submit(body));
        }
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, false, 0, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, false, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, false, delay, period); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, true, 0, 0); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, true, delay, period); }
    @Override public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, false, delay, 0).getTaskId(); }
    @Override public synchronized void cancelTask(int taskId) { tasks.removeIf(task -> task.id == taskId && (task.cancelled = true)); }

    public synchronized void cancelTasks(Plugin plugin) { tasks.removeIf(task -> task.plugin == plugin && (task.cancelled = true)); }

    /** One server tick. */
    public void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = tasks.stream().filter(task -> task.due <= currentTick).toList();
        }
        for (Task task : due) {
            synchronized (this) {
                if (task.cancelled) continue;
                if (task.period > 0) task.due += task.period; else tasks.remove(task);
            }
            if (task.async) runAsync(task::run); else task.run();
        }
        awaitAsync();
    }

    void awaitAsync() {
        while (true) {
            Future<?> next;
            synchronized (running) {
                if (running.isEmpty()) return;
                next = running.removeFirst();
            }
            try {
                next.get();
            } catch (Exception e) {
                errors.accept("[WARN] Async task failed: " + e);
            }
        }
    }
}

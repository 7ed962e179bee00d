/*
 * Keeps the latest task per name in a concurrent map and schedules each run on a single-thread
 * executor, after a delay taken from its date.
 */
package cn.norrovia.utils.scheduler.core;

import cn.norrovia.utils.scheduler.task.ScheduledTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs named tasks at their dates on one background thread. A task runs only while it is the
 * pending one under its name, so cancel(name) drops it.
 */
public class TaskScheduler {

    private static final TaskScheduler instance = new TaskScheduler();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, ScheduledTask> pendingTasks = new ConcurrentHashMap<>();

    public static TaskScheduler getInstance() {
        return instance;
    }

    public void schedule(final ScheduledTask task) {
        pendingTasks.put(task.getName(), task);
        // For example, a date 500 ms ahead gives 500. A past date gives a negative delay, which
        // the executor runs without waiting.
        long delay = task.getDate().getTime() - System.currentTimeMillis();
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                // The two-argument remove fires only if this exact task is still pending. A later
                // task under the same name, or a cancel, makes this run a no-op.
                if (pendingTasks.remove(task.getName(), task)) {
                    task.getCallback().onExecute(task);
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public void cancel(String name) {
        pendingTasks.remove(name);
    }
}

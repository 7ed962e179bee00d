/*
 * Adds a callback to a name and date. TaskScheduler uses the name as the key for replacing and
 * cancelling, and the date for its delay.
 */
package cn.norrovia.utils.scheduler.task;

import cn.norrovia.utils.scheduler.core.TaskCallback;

import java.util.Date;

/**
 * A named task that runs its callback at its date.
 */
public class ScheduledTask extends TaskInfo {

    private final TaskCallback callback;

    public ScheduledTask(String name, Date date, TaskCallback callback) {
        super(name, date);
        this.callback = callback;
    }

    public TaskCallback getCallback() {
        return callback;
    }
}

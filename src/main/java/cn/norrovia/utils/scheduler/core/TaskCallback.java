/*
 * What a ScheduledTask runs when TaskScheduler fires it; it receives the task itself.
 */
package cn.norrovia.utils.scheduler.core;

import cn.norrovia.utils.scheduler.task.TaskInfo;

public interface TaskCallback {

    /**
     * Runs on the scheduler's background thread.
     */
    void onExecute(TaskInfo info);
}

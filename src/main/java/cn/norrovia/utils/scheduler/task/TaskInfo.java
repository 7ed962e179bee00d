/*
 * Name and date are fixed at construction; TaskCallback sees the task through this type.
 */
package cn.norrovia.utils.scheduler.task;

import java.util.Date;

public class TaskInfo {

    private final String name;
    private final Date date;

    public TaskInfo(String name, Date date) {
        this.name = name;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }
}

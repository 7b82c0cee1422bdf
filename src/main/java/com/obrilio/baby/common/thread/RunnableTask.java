/*
 * Base for tasks that can be cancelled before they start. run checks the cancel flag and marks the
 * task running under the same lock, then calls runTask outside that lock.
 */
package com.obrilio.baby.common.thread;

/**
 * Runnable任务的实体类
 *
 */
public abstract class RunnableTask implements Runnable {
    //是否已经取消
    private boolean canceled = false;
    //是否已经运行
    private boolean runing = false;
    //任务的Id
    private String taskId;

    public RunnableTask(String taskId) {
        this.canceled = false;
        this.runing = false;
        this.taskId = taskId;
    }

    public RunnableTask() {
        this(null);
    }

    /**
     * Returns true only if run has not begun. Cancelling a task that is already running does not
     * stop runTask.
     */
    protected synchronized boolean cancel() {
        canceled = true;

        return !runing;
    }

    public void run() {
        synchronized (this) {
            if (canceled) {
                return;
            }

            runing = true;
        }

        runTask();
    }

    public abstract void runTask();

    public String getTaskId() {
        return taskId;
    }
}

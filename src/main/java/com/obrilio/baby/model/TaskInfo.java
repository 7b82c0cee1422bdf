/*
 * Adds a work count to the fields inherited from HomeTask.
 */
package com.obrilio.baby.model;

/**
 * 任务详情, 带作品数
 */
public class TaskInfo extends HomeTask {

    private int workCount;

    public int getWorkCount() {
        return workCount;
    }
}

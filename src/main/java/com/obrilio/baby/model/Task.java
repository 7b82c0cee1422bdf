/*
 * Extends HomeTask with a list of SimpleTaskWork previews, which is empty on a new instance.
 */
package com.obrilio.baby.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表里的一个任务, 带几幅作品预览
 */
public class Task extends HomeTask {

    private List<SimpleTaskWork> workList = new ArrayList<>();

    public List<SimpleTaskWork> getWorkList() {
        return workList;
    }
}

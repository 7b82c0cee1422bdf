/*
 * Wraps a list of Task items, which is empty on a new instance.
 */
package com.obrilio.baby.model;

import java.util.ArrayList;
import java.util.List;

public class TaskList extends BaseModel {

    private List<Task> taskList = new ArrayList<>();

    public List<Task> getTaskList() {
        return taskList;
    }
}

/*
 * A task with an id, a title, a cover and a list of avatar strings that starts empty. Task and
 * TaskInfo extend it with their own extra fields.
 */
package com.obrilio.baby.model;

import java.util.ArrayList;
import java.util.List;

public class HomeTask extends BaseModel {

    private int id;
    private String title;
    private String cover;
    private List<String> avatars = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public List<String> getAvatars() {
        return avatars;
    }
}

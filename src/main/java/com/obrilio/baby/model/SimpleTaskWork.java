/*
 * Carries the single URL of one work in a task's preview list.
 */
package com.obrilio.baby.model;

public class SimpleTaskWork extends BaseModel {

    private String url;

    public String getUrl() {
        return url;
    }
}

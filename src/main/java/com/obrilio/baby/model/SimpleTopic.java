/*
 * A topic summary with an id, a title, a cover and a color string. The color stays as text, so
 * whoever reads it must parse it.
 */
package com.obrilio.baby.model;

public class SimpleTopic extends BaseModel {

    private int id;
    private String title;
    private String cover;
    /** "#RRGGBB" 或 "#AARRGGBB" */
    private String color;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getColor() {
        return color;
    }
}

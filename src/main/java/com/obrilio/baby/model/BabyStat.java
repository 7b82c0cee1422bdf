/*
 * Three integer counters for works, thumbs-up and views, exposed through getters only and zero
 * until assigned.
 */
package com.obrilio.baby.model;

public class BabyStat extends BaseModel {

    private int workNum;
    private int thumbsUpNum;
    private int viewCount;

    public int getWorkNum() {
        return workNum;
    }

    public int getThumbsUpNum() {
        return thumbsUpNum;
    }

    public int getViewCount() {
        return viewCount;
    }
}

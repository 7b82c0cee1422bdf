package com.obrilio.baby.model;

import java.util.ArrayList;
import java.util.List;

public class DetailTaskWork extends BaseModel {

    private int id;
    private long guid;
    private int kidId;
    private String nickname;
    private String avatar;
    private String thumbUrl;
    private String imageUrl;
    private int thumbsupCount;
    /** 1 当前宝宝已点赞, 0 未点赞 */
    private int thumbsUp;
    private int viewCount;
    private List<ThumbsUp> thumbsupList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public long getGuid() {
        return guid;
    }

    public int getKidId() {
        return kidId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getThumbsupCount() {
        return thumbsupCount;
    }

    public void setThumbsupCount(int thumbsupCount) {
        this.thumbsupCount = thumbsupCount;
    }

    public int getThumbsUp() {
        return thumbsUp;
    }

    public void setThumbsUp(int thumbsUp) {
        this.thumbsUp = thumbsUp;
    }

    public int getViewCount() {
        return viewCount;
    }

    public List<ThumbsUp> getThumbsupList() {
        return thumbsupList;
    }
}

/*
 * Holds one entry of a SimpleGallery's like list: guid, kid_id, nickname and avatar. Unlike most
 * models here, every field has a setter, so code can build and fill an instance as well as read
 * it.
 */
package com.obrilio.baby.model;

public class ThumbsUp extends BaseModel {

    private long guid;
    private int kid_id;
    private String nickname;
    private String avatar;

    public long getGuid() {
        return guid;
    }

    public void setGuid(long guid) {
        this.guid = guid;
    }

    public int getKid_id() {
        return kid_id;
    }

    public void setKid_id(int kid_id) {
        this.kid_id = kid_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}

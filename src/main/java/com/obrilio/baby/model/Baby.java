/*
 * Holds a child record: id, avatar, nickname, birth date string and gender code. The class has
 * only getters, so the values are assigned from outside it.
 */
package com.obrilio.baby.model;

public class Baby extends BaseModel {

    private int id;
    private String avatar;
    private String nickname;
    /** yyyy-MM-dd */
    private String birth;
    /** 1 男孩, 2 女孩 */
    private int gender;

    public int getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getBirth() {
        return birth;
    }

    public int getGender() {
        return gender;
    }
}

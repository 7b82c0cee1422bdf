/*
 * Read-only user claims with getters. The string fields start empty rather than null and gallery
 * starts at 1; these defaults hold only until something assigns the fields.
 */
package com.obrilio.baby.model;

/**
 * The claims carried by the login token (see ParseToken).
 */
public class DefaultUserInfo extends BaseModel {

    private long guid;
    private String mobile = "";
    private int kidId;
    private int gallery = 1;
    private String nickname = "";
    private String avatar = "";

    public long getGuid() {
        return guid;
    }

    public String getMobile() {
        return mobile;
    }

    public int getKidId() {
        return kidId;
    }

    public int getGallery() {
        return gallery;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}

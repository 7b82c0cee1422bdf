/*
 * Pairs a user id with a token. Both have setters, so code can fill an instance as well as read
 * it.
 */
package com.obrilio.baby.model;

public class UserLoggedInfo extends BaseModel {

    private long uid;
    private String token;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

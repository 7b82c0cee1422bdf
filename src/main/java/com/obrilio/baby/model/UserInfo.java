/*
 * Holds a single user id as a long, with a getter only.
 */
package com.obrilio.baby.model;

public class UserInfo extends BaseModel {

    private long uid;

    public long getUid() {
        return uid;
    }
}

/*
 * Holds the access token and the openid taken from that response.
 */
package com.obrilio.baby.model;

import com.google.gson.annotations.SerializedName;

/**
 * 微信 sns/oauth2/access_token 的返回
 */
public class WeiXinAccess extends BaseModel {

    /**
     * Gson fills this camelCase field from the response's snake_case key. The openid field needs
     * no annotation because its name already equals its key.
     */
    @SerializedName("access_token")
    private String accessToken;
    private String openid;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenid() {
        return openid;
    }
}

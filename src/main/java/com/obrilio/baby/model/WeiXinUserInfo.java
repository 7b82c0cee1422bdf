/*
 * Holds a user's profile from that response: openid, unionid, nickname, sex code, location and
 * head image URL. No field carries @SerializedName, so under Gson each JSON key must equal the
 * field name exactly, as with headimgurl. A renamed field would stay unfilled.
 */
package com.obrilio.baby.model;

/**
 * 微信 sns/userinfo 的返回
 */
public class WeiXinUserInfo extends BaseModel {

    private String openid;
    private String nickname;
    /** 1 男, 2 女, 0 未知 */
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}

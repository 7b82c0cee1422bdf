/*
 * Constants for WeChat: two share target codes, plus the app id and secret that WXEntryActivity
 * uses.
 */
package com.obrilio.baby.wxapi;

public class WeiXinConfig {

    public static final int SHARE_TO_FRIEND = 1;
    public static final int SHARE_TO_FRIEND_CIRCLE = 2;

    public static final String Wechat_Appid = "YOUR_WECHAT_APP_ID";
    public static final String Wechat_AppSecret = "YOUR_WECHAT_APP_SECRET";
}

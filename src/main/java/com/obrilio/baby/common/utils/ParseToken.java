/*
 * Reads user fields out of the login token locally. The middle segment is decoded from base64url
 * and parsed by Gson into DefaultUserInfo.
 */
package com.obrilio.baby.common.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.obrilio.baby.model.DefaultUserInfo;

import java.nio.charset.Charset;

/**
 * 本地解析登录 token: header.payload.signature, payload 为 base64url 编码的 JSON
 * (guid, mobile, kidId, gallery, nickname, avatar)
 */
public class ParseToken {

    /**
     * 从不返回 null: token 为空或无法解析时返回默认值
     */
    public static DefaultUserInfo parseToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            String[] parts = token.split("\\.");
            // split drops trailing empty strings, so "a.b." yields only two parts and falls
            // through to the default object, as does any token without three segments.
            if (parts.length == 3) {
                try {
                    // Bad base64 makes decode throw IllegalArgumentException and bad JSON makes
                    // Gson throw; both are caught below.
                    byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    DefaultUserInfo info = new Gson().fromJson(new String(payload, Charset.forName("UTF-8")), DefaultUserInfo.class);
                    // Gson returns null for an empty payload, which also falls back to a new
                    // DefaultUserInfo.
                    if (info != null) {
                        return info;
                    }
                } catch (Exception e) {
                    Logger.e("ParseToken", "parse token failed: " + e.getMessage());
                }
            }
        }
        return new DefaultUserInfo();
    }
}

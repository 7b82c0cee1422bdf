/*
 * Decides where requests go. getBaseUrl prefers a non-empty system property and otherwise uses the
 * ColoringEnvironment value, and getHost trims that URL to its origin.
 */
package com.obrilio.baby.api;

import com.obrilio.baby.ColoringEnvironment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class ApiConstants {

    public static class ApiUrl {

        /** Java 系统属性: 服务器地址 (以 "/" 结尾的 base URL), 未设置时使用当前环境的线上地址 */
        public static final String SERVER_URL_PROPERTY = "baby.server.url";

        public static String getBaseUrl() {
            String url = System.getProperty(SERVER_URL_PROPERTY);
            if (url != null && url.length() > 0) {
                return url;
            }
            return ColoringEnvironment.getInstance().getEnvironment().getBaseUrl();
        }

        /** scheme://host[:port] of the base URL, without a trailing "/" */
        public static String getHost() {
            String root = HttpUrl.get(getBaseUrl()).resolve("/").toString();
            return root.substring(0, root.length() - 1);
        }
    }

    public static class ApiParamHelper {

        /** 参数签名: 返回原参数加上签名字段 (目前没有签名字段) */
        public static Map<String, Object> singParams(Map<String, String> params) {
            // Returns a new map, so callers can add entries without touching params. A null params
            // throws NullPointerException.
            return new HashMap<String, Object>(params);
        }
    }
}

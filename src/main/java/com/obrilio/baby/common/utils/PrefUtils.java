/*
 * Wraps the "user_pref" preferences file for string and long values. Each getInstance call builds
 * a new wrapper, but Android hands every one the same cached SharedPreferences for that name.
 */
package com.obrilio.baby.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息等偏好设置的存取
 */
public class PrefUtils {

    private static final String FILE_NAME = "user_pref";
    private final SharedPreferences mPreferences;

    private PrefUtils(Context context) {
        // The application context is used so a wrapper never holds on to an activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static PrefUtils getInstance(Context context) {
        return new PrefUtils(context);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a later get sees
        // the new value right away.
        mPreferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}

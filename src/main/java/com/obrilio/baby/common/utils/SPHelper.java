/*
 * Stores and reads single values in the "share_data" file. The typed SharedPreferences call is
 * picked from the runtime class of the value or the default, and callers cast getParam's result
 * back to that class.
 */
package com.obrilio.baby.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具: 按值的类型存取 (String, Integer, Boolean, Float, Long)
 */
public class SPHelper {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据, 类型由 object 决定; null 会删除该键
     */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSP(context).edit();
        if (object == null) {
            editor.remove(key);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, such as Double, is stored as its toString text; 1.5 is saved as
            // "1.5" and must be read back with a String default.
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * 读取数据, 返回值的类型与默认值相同
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSP(context);
        // The default's class picks the getter. If the key holds another type, Android throws
        // ClassCastException; for example, reading a saved int with a Boolean default.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // With a null default the result is null for a missing key. A default of any other type
        // falls through to its toString text.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}

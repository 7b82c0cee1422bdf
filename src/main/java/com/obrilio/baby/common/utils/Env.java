/*
 * Reads app and device details: the app's version name, the version name with its version code,
 * the telephony device id, and screen sizes. The version name is cached in a static field after
 * the first successful look-up. The full screen size comes from Display.getRealMetrics called by
 * reflection. getBottomKeyboardHeight subtracts the usable display height from that full height to
 * get the space taken by the bottom navigation bar.
 */
package com.obrilio.baby.common.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class Env {
    /**
     * Public and writable. Once non-null, it is returned by every later call without asking the
     * package manager again.
     */
    public static String sVersionName;

    /**
     * 从断点名字获取版本号
     * @param context
     * @return 版本号，错误时返回null
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return null;
        }

        // A failed look-up leaves the cache null, so the next call tries again.
        if (sVersionName == null) {
            // The component is built only to read the context's package name.
            ComponentName componentName = new ComponentName(context, context.getClass());
            try {
                PackageInfo pkg = context.getPackageManager().getPackageInfo(componentName.getPackageName(), 0);
                sVersionName = pkg.versionName;
            } catch (Exception e) {
                sVersionName = null;
            }
        }
        return sVersionName;
    }

    /**
     * 从断点名字获取版本号(格式:3.0.0(1234) 3.0.0为应用版本号，1234为应用编译递增）
     * @param context
     * @return 版本号，错误时返回null
     */
    public static String getVersionNameCode(Context context) {
        if (context == null) {
            return null;
        }

        ComponentName componentName = new ComponentName(context, context.getClass());
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(componentName.getPackageName(), 0);
            // For example, versionName 3.0.0 with versionCode 1234 gives 3.0.0(1234).
            return pkg.versionName + "(" + pkg.versionCode + ")";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the empty string when the look-up throws, for instance a SecurityException without
     * the phone-state permission or a null context. It may still return null if the service
     * reports no id.
     */
    public static String getIMEI(Context context){
        try{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取底部导航栏的高度
     * @param activity
     * @return
     */
    public static int getBottomKeyboardHeight(Activity activity){
        int[] screenDpi = getAccurateScreenDpi(activity);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a real height of 2340 and a usable height of 2214 give 126 px. If
        // reflection failed, screenDpi[1] is 0 and the result is negative.
        int heightDifference = screenDpi[1] - displayMetrics.heightPixels;
        return heightDifference;
    }

    /**
     * 宽一般被屏幕遮挡
     *
     * 获取屏幕物理尺寸
     *
     * @param activity
     * @return 0宽 1高
     */
    public static int[] getAccurateScreenDpi(Activity activity) {
        // Both entries stay 0 if the reflective call fails.
        int[] screenDpi = new int[2];
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            // getRealMetrics reports the whole display, including system bar areas, which
            // getMetrics leaves out.
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            screenDpi[0] = dm.widthPixels;
            screenDpi[1] = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return screenDpi;
    }


}

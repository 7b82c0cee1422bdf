/*
 * Debounces clicks with one static timestamp shared by both methods and by every caller, so a
 * click accepted anywhere blocks all others for the interval.
 */
package com.obrilio.baby.common.utils;

/**
 * 防止重复点击的工具类
 */
public class ClickOnce {
    private static final int DEFAULT_CLICK_INTERVAL = 800;

    private static long sLastClickTime = 0;

    public static boolean once() {
        long thisTime = System.currentTimeMillis();
        // Accepts only when more than 800 ms have passed. For example, after a click at 1000, a
        // click at 1800 is refused, while one at 1801 is accepted and becomes the new timestamp.
        if (thisTime - sLastClickTime > DEFAULT_CLICK_INTERVAL) {  //判断自从点击之时直接的时间是否是 那么多
            sLastClickTime = thisTime;
            return true;
        }
        return false;
    }

    public static boolean once(int interval) {
        long thisTime = System.currentTimeMillis();
        if (thisTime - sLastClickTime > interval) {
            sLastClickTime = thisTime;
            return true;
        }
        return false;
    }
}

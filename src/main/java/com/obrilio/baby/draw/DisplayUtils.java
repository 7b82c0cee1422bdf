/*
 * Converts between pixels and density-independent pixels using the system display density,
 * rounding by adding 0.5.
 */
package com.obrilio.baby.draw;

import android.content.res.Resources;

/**
 * Layout Dimen Utils
 */
public class DisplayUtils {

    public static int px2dip(int pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * The 0.5 is already added, so callers casting the result to int get rounding: 2dip at density
     * 2.75 gives 6.
     */
    public static float dip2px(float dip) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return dip * scale + 0.5f;
    }
}

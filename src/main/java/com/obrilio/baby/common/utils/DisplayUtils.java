package com.obrilio.baby.common.utils;

import android.content.res.Resources;

/**
 * 设备分辨率相关工具类
 * <p>
 */
public class DisplayUtils {

    /**
     * 像素转换成dip
     *
     * @param px
     * @return
     */
    public static int px2dip(int px) {
        // Uses the system density, not an activity's. At density 3, 100 px gives 33.8, truncated
        // to 33.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // 加0.5f是为了四舍五入
        return (int) (px / scale + 0.5f);
    }

    /**
     * dip转换成距离像素
     *
     * @param dip
     * @return
     */
    public static float dip2px(float dip) {
        // The 0.5 is added but the result stays a float: 10 dip at density 2.75 gives 28.0.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // 加0.5f是为了四舍五入
        return dip * scale + 0.5f;
    }

}

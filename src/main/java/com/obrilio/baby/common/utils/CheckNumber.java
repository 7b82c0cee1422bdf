/*
 * Two string helpers: a phone check against one precompiled pattern, and a formatter that scales
 * counts to units of ten thousand.
 */
package com.obrilio.baby.common.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class CheckNumber {

    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 大陆手机号: 1 开头, 第二位 3-9, 共 11 位
     */
    public static boolean isChinaPhoneLegal(String str) {
        return str != null && CHINA_PHONE.matcher(str).matches();
    }

    /**
     * 把计数换算成"万"并保留一位小数(舍去), 单位由调用者追加, 例如 12345 -> "1.2", 20000 -> "2"
     */
    public static String doubleToString(double num) {
        DecimalFormat format = new DecimalFormat("0.#");
        // DOWN truncates instead of rounding, so 19999 gives 1.9999, printed as "1.9" rather than
        // "2".
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(num / 10000);
    }
}

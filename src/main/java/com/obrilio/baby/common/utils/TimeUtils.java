/*
 * Formats an epoch-millisecond timestamp with a caller-given SimpleDateFormat pattern, using the
 * default locale.
 */
package com.obrilio.baby.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 按 pattern 格式化时间戳(毫秒)
     */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}

/*
 * Shows a short-duration toast with the given text, and does nothing when no context is supplied.
 */
package com.obrilio.baby.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 显示短提示
     */
    public static void showToast(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}

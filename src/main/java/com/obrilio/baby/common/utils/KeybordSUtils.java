/*
 * Shows, hides and checks the soft keyboard in two ways: through InputMethodManager calls tied to
 * an EditText, and by setting the window's soft-input mode together with the field's focusability.
 * The window-mode pair changes lasting state: after hideSoftInputFromWindow, the field stays
 * unfocusable until showSoftInputFromWindow makes it focusable again.
 */
package com.obrilio.baby.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeybordSUtils {


    /**
     * 打开软键盘
     *
     * @param mEditText
     *            输入框
     * @param mContext
     *            上下文
     */
    public static void openKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService( Context.INPUT_METHOD_SERVICE);
        // Both requests are sent in this order, and the toggle below acts on whatever state this
        // first call left.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        // 这种方法是：如果输入法在窗口上已经显示，则隐藏，反之则显示
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    /**
     * 关闭软键盘
     *
     * @param mEditText
     *            输入框
     * @param mContext
     *            上下文
     */
    public static void closeKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService( Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token. Flag 0 hides the keyboard whether it was shown explicitly
        // or implicitly.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }


    /**
     * 判断软键盘是否显示
     * @param act
     * @return
     */
    public static boolean isSoftInputShow(Activity act) {
        // peekDecorView returns null before the window has a decor view, and the keyboard is then
        // reported as hidden.
        View view = act.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Reports true when the input method is active and the window has a focused view. It
            // does not measure whether the keyboard is actually drawn.
            if (imm.isActive() && act.getWindow().getCurrentFocus() != null) {//系统输入法激活状态
                return true;
            }
        }
        return false;
    }

    /**
     * 显示键盘
     * @param act
     * @param edText
     */
    public static void showSoftInputFromWindow(Activity act, EditText edText) {
        //设置可以获得焦点
        edText.setFocusable(true);
        // In touch mode, focus must be allowed before requestFocus, or the request is refused.
        edText.setFocusableInTouchMode(true);
        //请求获得焦点
        edText.requestFocus();
        //调用系统输入法
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 隐藏键盘
     * @param act
     * @param edText
     */
    public static void hideSoftInputFromWindow(Activity act, EditText edText) {
        // Making the field unfocusable also drops its focus, so the keyboard has no target.
        // showSoftInputFromWindow restores focusability.
        edText.setFocusable(false);
        edText.setFocusableInTouchMode(false);
        //调用系统输入法
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}

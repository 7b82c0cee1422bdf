/*
 * Shows a full-screen PopupWindow over a blurred snapshot of the host activity, with a title, body
 * text and two buttons whose labels can be replaced. Builder gathers the texts, sizes, blur radius
 * and outside-tap mode. build() hands the builder to the constructor, whose initBlurPopWin
 * inflates the layout, scales it to the screen width, captures and blurs the screen, and installs
 * the touch rule for closing. The builder holds the last instance it built, and show() and
 * dismiss() reach the window through it. This class sets no click listeners, so callers wire both
 * buttons through getBtn_confirm and getBtn_cancel.
 */
package com.obrilio.baby.common.widgets.Blur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.R;

/**
 * describe 带两个按钮的模糊效果的PopWin
 */


public class BlurPopWinWithButton {

    /**
     * The touch listener uses these only to choose which outside taps close the window. show()
     * always centers the window.
     */
    public static final String GRAVITY_CENTER = "CENTER";
    public static final String GRAVITY_BOTTOM = "BOTTOM";

    public interface PopupCallback {
        void onClick(@NonNull BlurPopWinWithButton mBlurPopWinWithButton);
    }

    public static class Builder {

        protected Context context;
        protected Activity activity;
        /**
         * This points at the instance this builder built last, and show() and dismiss() go through
         * it. Building twice makes both calls act on the newer window.
         */
        protected BlurPopWinWithButton mBlurPopWinWithButton;
        protected boolean isShowClose = false;
        protected boolean isCancelable;
        protected boolean isBackgroundClose = true;
        protected int radius;
        protected String title;
        protected String content;

        /**
         * Null keeps the label from the inflated layout. Any set text replaces that label in
         * initBlurPopWin.
         */
        protected String cancelText;
        protected String submitText;

        protected int contentTextSize;
        protected int titleTextSize;


        public Builder(@NonNull Context context) {
            // Throws ClassCastException unless the context is an Activity.
            this.activity = (Activity) context;
            this.context = context;
            this.isCancelable = true;
        }

        protected PopupCallback popupCallback;

        public Builder onClick(PopupCallback callback) {
            this.popupCallback = callback;
            return this;
        }

        public Builder setOutSideClickable(@NonNull boolean isBackgroundClose) {
            this.isBackgroundClose = isBackgroundClose;
            return this;
        }


        /**
         * 设置标题
         * @param title 传入资源文件的ID
         */
        public Builder setTitle(@StringRes int title) {
            setTitle(context.getString(title));
            return this;

        }

        /**
         * 设置标题
         * @param title 标题
         */
        public Builder setTitle(@NonNull String title) {

            this.title = title;

            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        /**
         * 设置内容
         * @param content 传入资源文件的ID
         */
        public Builder setContent(@StringRes int content) {
            // Looks up the string at call time and stores it exactly as the String overload does.
            setContent(context.getString(content));
            return this;

        }

        /**
         * 设置取消按钮的文字
         * @param content 传入取消按钮的文字内容
         */
        public Builder setCancelText(String content) {
            this.cancelText = content;
            return this;
        }

        /**
         * 设置确定按钮的文字
         * @param content 传入确定按钮的文字内容
         */
        public Builder setSubmitText(String content) {
            this.submitText = content;
            return this;
        }

        /**
         * 设置内容
         * @param content 内容
         */
        public Builder setContent(@NonNull String content) {

            this.content = content;

            return this;
        }


        protected String showAtLocationType  = GRAVITY_CENTER;

        /**
         * 0 maps to center mode and 1 to bottom mode. Other numbers keep whatever mode was set
         * before.
         */
        public Builder setShowAtLocationType(int type) {

            if (type == 0) {
                showAtLocationType = GRAVITY_CENTER;
            } else if (type == 1) {
                showAtLocationType = GRAVITY_BOTTOM;
            }

            return this;
        }


        @UiThread
        public BlurPopWinWithButton build() {
            return new BlurPopWinWithButton(this);
        }


        @UiThread
        public BlurPopWinWithButton show(View rootView) {
            // A shortcut for build() then show(rootView). The returned instance is needed to
            // dismiss the window or wire its buttons.
            final BlurPopWinWithButton popWin = build();
            popWin.show(rootView);
            return popWin;
        }


    }

    private float touchY;

    private Button btn_cancel;
    private Button btn_confirm;

    private RelativeLayout pop_root_layout;
    private LinearLayout pop_layout;

    private TextView title;
    private TextView content;
    private PopupWindow popupWindow;
    private Builder builder;
    private int radius;


    /**
     * Construction does all setup, including the screenshot, so it must run on the UI thread once
     * the activity's decor view has been drawn.
     */
    public BlurPopWinWithButton(Builder builder) {
        this.builder = builder;
        builder.mBlurPopWinWithButton = initBlurPopWin(builder);
    }


    @UiThread
    public void show(View rootView) {
        // Placement is always centered with no offset, and with a MATCH_PARENT window this fills
        // the screen.
        builder.mBlurPopWinWithButton.popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    @UiThread
    public void dismiss() {
        if (builder != null && builder.mBlurPopWinWithButton != null) {
            builder.mBlurPopWinWithButton.popupWindow.dismiss();
        }
    }


    public Button getBtn_confirm() {
        return btn_confirm;
    }
    /**
     * No click listener is set on either button here, so the cancel button does nothing until a
     * caller adds one.
     */
    public Button getBtn_cancel() {
        return btn_cancel;
    }
    /**
     * initBlurPopWin fills this once with the blurred screenshot.
     */
    private Bitmap localBit;

    /**
     * describe 截屏
     */
    @Nullable
    private Bitmap getInterceptionScreen() {

        Bitmap newBitmap = null;


        View rootView = builder.activity.getWindow().getDecorView();
        // The cache is enabled, built, read and destroyed in that order, so the copy shows the
        // current frame and the cache is freed afterwards.
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap bitmap = rootView.getDrawingCache();
        // Copies from 0,0 at the full display size, so the status bar area is part of the
        // backdrop. createBitmap throws if the cache is smaller than this region.
        newBitmap = Bitmap.createBitmap(//
                bitmap, //
                0, //
                0, //
                builder.activity.getWindowManager().getDefaultDisplay().getWidth(), //
                builder.activity.getWindowManager().getDefaultDisplay().getHeight());//;
        rootView.destroyDrawingCache();

        //模糊处理
        Bitmap bitmapResult = FastBlur.fastBlur(newBitmap, radius);

        /* 返回处理后的图像 */
        return bitmapResult;
    }


    @UiThread
    private BlurPopWinWithButton initBlurPopWin(final Builder builder) {

        if (builder == null) {
            throw new NullPointerException("---> BlurPopWinWithNOButton ---> initBlurPopWin --->builder=null");
        }


        View customView = builder.activity.getLayoutInflater().inflate(R.layout.pop_layout_with_buttom, //
                null, false);
        // The focusable flag lets the window take touches and keys from the activity while it is
        // shown.
        popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, //
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        pop_root_layout = (RelativeLayout) customView.findViewById(R.id.pop_root_layout);
        pop_layout = (LinearLayout) customView.findViewById(R.id.pop_layout);

        title = (TextView) customView.findViewById(R.id.title);
        content = (TextView) customView.findViewById(R.id.content);
        btn_cancel = (Button) customView.findViewById(R.id.btn_cancel);
        btn_confirm = (Button) customView.findViewById(R.id.btn_confirm);

        if (builder.title != null) {
            title.setText(builder.title);
        }


        if (builder.content != null) {
            content.setText(builder.content);
        }

        // A radius of 0 becomes 5. This must be set before getInterceptionScreen reads it further
        // down.
        if (builder.radius != 0) {
            radius = builder.radius;
        } else {
            radius = 5;
        }


        if (builder.titleTextSize != 0) {
            title.setTextSize(builder.titleTextSize);
        }

        if (builder.contentTextSize != 0) {
            content.setTextSize(builder.contentTextSize);
        }

        // A null label keeps the text from the layout, and the same applies to submitText below.
        if (builder.cancelText != null) {
            btn_cancel.setText(builder.cancelText);
        }

        if (builder.submitText != null) {
            btn_confirm.setText(builder.submitText);
        }

        //设置popwin 尺寸和部分控件的尺寸
        int width = builder.activity.getWindowManager().getDefaultDisplay().getWidth();
        //根据不同分辨率设置相应的pop_layout的高度
        RelativeLayout.LayoutParams pop_layout_params = (RelativeLayout.LayoutParams) pop_layout.getLayoutParams();
        // Heights scale against a 720-pixel design width. A 720-pixel screen gives a 316 px panel,
        // 85 px buttons and 14 px margins. At 1440 pixels these double to 632, 170 and 28.
        pop_layout_params.height = (int) (width * 316 / 720f);
        //根据不同分辨率设置按钮的大小
        LinearLayout.LayoutParams confirm_layout_params = (LinearLayout.LayoutParams) btn_confirm.getLayoutParams();
        int buttonH = (int) (width * 85 / 720f);
        int buttonM = (int) (width * 14 / 720f);
        confirm_layout_params.setMargins(buttonM, 0, 0, 0);
        confirm_layout_params.height = buttonH;
        LinearLayout.LayoutParams cancel_layout_params = (LinearLayout.LayoutParams) btn_cancel.getLayoutParams();
        cancel_layout_params.setMargins(0, 0, buttonM, 0);
        cancel_layout_params.height = buttonH;


        // The screenshot is taken after the radius has been set and before the background is
        // applied.
        if (localBit == null) {

            localBit = getInterceptionScreen();

        }



        // setBackground exists from API 16. Below that, no blurred background is applied.
        if (Build.VERSION.SDK_INT >= 16) {
            Drawable bitmapDrawable = new BitmapDrawable(localBit);
            pop_root_layout.setBackground(bitmapDrawable);

        }



        // Only the Y of the press (ACTION_DOWN) is tested, not where the finger lifts. Center mode
        // dismisses for presses above the top or below the bottom of the panel, pop_layout, whose
        // bounds are in pop_root_layout's coordinates like the touch; bottom mode dismisses only
        // above its top.
        pop_root_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Only the press position is stored here. The release only triggers the test.
                if (MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
                    touchY = motionEvent.getY();
                } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {

                    // When this is false, outside taps are consumed without closing the window.
                    if (builder.isBackgroundClose) {
                        if (builder.showAtLocationType.equals(GRAVITY_CENTER)) {
                            if ((touchY < pop_layout.getTop()) || (touchY > pop_layout.getBottom())) {
                                popupWindow.dismiss();
                            }
                        } else if (builder.showAtLocationType.equals(GRAVITY_BOTTOM)) {//重定义点击触摸屏外层区域
                            if ((touchY < pop_layout.getTop())) {//弹窗上半部分
                                popupWindow.dismiss();
                            }
                        }
                    }
                }
                // Returning true on ACTION_DOWN keeps later events of the gesture coming to this
                // listener, and the ACTION_UP branch depends on that.
                return true;
            }
        });

        // Returns this, which the constructor stores in the builder.
        return this;
    }

}

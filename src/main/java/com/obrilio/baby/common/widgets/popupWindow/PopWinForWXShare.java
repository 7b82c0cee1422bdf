/*
 * Builds a full-screen share popup from a layout holding two share buttons and a cancel button,
 * configured through the nested Builder. Construction inflates the layout, applies the builder's
 * texts, text sizes and blur radius, and wires the cancel button and background touches to close
 * the window. The Builder then holds the built instance, and show and dismiss reach the window
 * through it. show always anchors at the bottom, whatever placement type the builder holds. The
 * two share buttons are exposed through getters so the caller can attach its own actions.
 */
package com.obrilio.baby.common.widgets.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.R;
import com.obrilio.baby.common.widgets.Blur.FastBlur;

public class PopWinForWXShare {

    /**
     * Blur radius used by getInterceptionScreen. It is the builder's value, or 5 when the builder
     * left it at 0.
     */
    private int radius;
    public static final String GRAVITY_CENTER = "CENTER";
    public static final String GRAVITY_BOTTOM = "BOTTOM";
    private PopWinForWXShare.Builder builder;
    private PopupWindow popupWindow;
    private RelativeLayout pop_root_layout;
    private LinearLayout pop_layout;
    private TextView cancel;


    /**
     * Y of the last ACTION_DOWN on the root layout, updated by its touch listener.
     */
    private float touchY;

    /**
     * initBlurPopWin returns this instance, which becomes the builder's back reference used by
     * show and dismiss.
     */
    public PopWinForWXShare(PopWinForWXShare.Builder builder) {
        this.builder = builder;
        builder.mPopWinShare = initBlurPopWin(builder);
    }

    /**
     * 显示本对话框
     */
    @UiThread
    public void show(View view) {
        //从底部显示
        builder.mPopWinShare.popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 让本对话框销毁
     */
    @UiThread
    public void dismiss() {
        // Does nothing when either reference is null. Otherwise it just closes the window, since
        // this popup never changes the background alpha.
        if (builder != null){
            if(builder.mPopWinShare != null){
                builder.mPopWinShare.popupWindow.dismiss();
            }
        }
    }

    /**
     * Friend-circle button created during construction, exposed so the caller can add a click
     * listener.
     */
    public TextView getFriendCircle() {
        return friendCircle;
    }

    public TextView getFriend() {
        return friend;
    }

    private TextView friendCircle;
    private TextView friend;


    /**
     * Holds configuration until build(). A zero text size keeps the layout's size, and a zero
     * radius means the default radius is used.
     */
    public static class Builder {

        protected PopWinForWXShare mPopWinShare;
        protected PopupCallback popupCallback;

        protected boolean isBackgroundClose = true;
        protected int friendCircleTextSize = 0;
        protected int friendTextSize = 0;
        protected Activity activity;
        protected Context context;
        protected boolean isCancelable;
        protected String friendCircle;
        protected String friend;
        protected int radius;
        protected String showAtLocationType = GRAVITY_CENTER;

        /**
         * Requires an Activity context, because the cast throws ClassCastException otherwise. The
         * activity's inflater and window are used later.
         */
        public Builder(@NonNull Context context) {
            activity = (Activity) context;
            this.context = context;
            isCancelable = true;//默认可以取消
        }

        public Builder onClick(PopupCallback popupCallback) {
            this.popupCallback = popupCallback;
            return this;
        }

        public Builder setOutSideClickable(@NonNull boolean isBackgroundClose) {
            this.isBackgroundClose = isBackgroundClose;
            return this;
        }


        /**
         * Resolves the string resource through the stored context and passes the result to the
         * String overload.
         */
        public Builder setFriendCircle(@StringRes int titleRes) {
            setFriendCircle(context.getString(titleRes));
            return this;
        }

        public Builder setFriendCircle(@NonNull String friendCircle) {
            this.friendCircle = friendCircle;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        /**
         * The value goes to the friend-circle button through TextView.setTextSize, which reads it
         * in sp. 0 keeps the layout's size.
         */
        public Builder setTitleTextSize(int titleTextSize) {
            this.friendCircleTextSize = titleTextSize;
            return this;
        }


        /**
         * The value goes to the friend button, in sp. 0 keeps the layout's size.
         */
        public Builder setContentTextSize(int contentTextSize) {
            this.friendTextSize = contentTextSize;
            return this;
        }

        public Builder setFriend(@StringRes int contentRes) {
            setFriend(context.getString(contentRes));
            return this;
        }

        public Builder setFriend(@NonNull String content) {
            this.friend = content;
            return this;
        }


        /**
         * 0 selects centre and 1 selects bottom, and other values leave the field unchanged. The
         * outer show anchors at the bottom regardless of this setting.
         */
        public Builder setShowAtLocationType(int showAtLocationType) {
            if (showAtLocationType == 0) {
                this.showAtLocationType = GRAVITY_CENTER;
            } else if (showAtLocationType == 1) {
                this.showAtLocationType = GRAVITY_BOTTOM;
            }
            return this;
        }

        /**
         * 构建，这个方法必须为UI线程
         */
        @UiThread
        public PopWinForWXShare build() {
            return new PopWinForWXShare(this);
        }

        /**
         * 构建出对话框之后，显示
         */
        @UiThread
        public PopWinForWXShare show(View view) {
            PopWinForWXShare popWin = build();
            popWin.show(view);
            return popWin;
        }

    }


    /**
     * A null builder throws here. The window is created focusable, so it receives key events,
     * including back, while shown.
     */
    @UiThread
    private PopWinForWXShare initBlurPopWin(PopWinForWXShare.Builder builder) {
        if (builder == null) {
            throw new NullPointerException("---> BlurPopWinWithNOButton ---> initBlurPopWin --->builder=null");
        }

        View conentView = builder.activity.getLayoutInflater().inflate(
        R.layout.pop_win_wx_share, null,false);


        // 设置PopuWindow的View
        popupWindow = new PopupWindow(conentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        pop_root_layout = (RelativeLayout) conentView.findViewById(R.id.pop_root_layout);
        pop_layout = (LinearLayout) conentView.findViewById(R.id.pop_layout);
        friendCircle = (TextView) conentView.findViewById(R.id.btn_friend_circle);
        friend = (TextView) conentView.findViewById(R.id.btn_friend);
        cancel = (TextView) conentView.findViewById(R.id.btn_pop_cancel);


        if (builder.friendCircle != null) {
            friendCircle.setText(builder.friendCircle);
        }
        if (builder.friend != null) {
            friend.setText(builder.friend);
        }
        // A builder radius of 0 means unset, so the default of 5 is used instead.
        if (builder.radius != 0) {
            radius = builder.radius;
        } else {
            radius = 5;
        }


        // Sizes of 0 mean unset and leave the layout's text size unchanged.
        if (builder.friendCircleTextSize != 0) {
            friendCircle.setTextSize(builder.friendCircleTextSize);
        }

        if (builder.friendTextSize != 0) {
            friend.setTextSize(builder.friendTextSize);
        }


        //点击事件
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Consumes every touch that reaches the root layout by returning true. A release closes
        // the window only when background closing is enabled, which is the default.
        pop_root_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (builder.isBackgroundClose) {
                            popupWindow.dismiss();
                        }
                        break;

                }
                return true;
            }
        });
        return this;

    }

    public interface PopupCallback {
        void onClick(@NonNull PopWinForWXShare popWin);
    }

    /**
     * Captures the decor view through its drawing cache, crops off the status bar and returns a
     * copy blurred with radius. For example, on a 1080x1920 display with a 72px status bar, the
     * crop starts at y=72 and is 1080x1848.
     */
    @Nullable
    private Bitmap getInterceptionScreen() {
        // Screenshot of the decor view via its drawing cache
        View view = builder.activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        // Visible frame, its top is the status bar height
        Rect rect = new Rect();
        builder.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is taken as the status bar height.
        int statusBarHeight = rect.top;
        Bitmap screenshot = Bitmap.createBitmap(cache, 0, statusBarHeight, builder.activity.getWindowManager().getDefaultDisplay().getWidth(), builder.activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
        view.destroyDrawingCache();
        return FastBlur.fastBlur(screenshot, radius);

    }


}

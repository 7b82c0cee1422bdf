/*
 * Builds and shows a full-screen PopupWindow over a blurred snapshot of the host activity, with a
 * title, body text and two buttons. Builder collects text, text sizes, blur radius and the
 * outside-tap rule. build() passes the builder to the constructor, which runs initBlurPopWin once
 * to inflate the layout, size the panel from the screen width and capture the backdrop. The
 * builder keeps the instance it built last, and show() and dismiss() act on that instance. The
 * radius must be resolved before the screenshot, because getInterceptionScreen reads the radius
 * field.
 */
package com.obrilio.baby.common.widgets.Blur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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


public class BlurPopWinVersionUpdate {

    /**
     * These are the values of Builder.showAtLocationType. They only change which taps outside the
     * panel dismiss it, because show() always places the window with Gravity.CENTER.
     */
    public static final String GRAVITY_CENTER = "CENTER";
    public static final String GRAVITY_BOTTOM = "BOTTOM";

    public interface PopupCallback {
        void onClick(@NonNull BlurPopWinVersionUpdate mBlurPopWinVersionUpdate);
    }

    public static class Builder {

        protected Context context;
        protected Activity activity;
        /**
         * The constructor sets this to the instance just built, so a second build() from the same
         * builder replaces it.
         */
        protected BlurPopWinVersionUpdate mBlurPopWinVersionUpdate;
        protected boolean isShowClose = false;
        protected boolean isCancelable;
        protected boolean isBackgroundClose = true;
        /**
         * Zero, the default, makes initBlurPopWin fall back to a radius of 5.
         */
        protected int radius;
        protected String title;
        protected String content;

        /**
         * Zero keeps the layout's own text size. Any other value goes to TextView.setTextSize,
         * which reads it in scaled pixels.
         */
        protected int contentTextSize;
        protected int titleTextSize;


        /**
         * The context must be an Activity, or the cast throws ClassCastException. The activity
         * later supplies the window, the inflater and the display size.
         */
        public Builder(@NonNull Context context) {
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
            setContent(context.getString(content));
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
         * 0 selects center mode and 1 selects bottom mode. Any other value leaves the previous
         * mode unchanged.
         */
        public Builder setshowAtLocationType(int type) {

            if (type == 0) {
                showAtLocationType = GRAVITY_CENTER;
            } else if (type == 1) {
                showAtLocationType = GRAVITY_BOTTOM;
            }

            return this;
        }


        @UiThread
        public BlurPopWinVersionUpdate build() {
            return new BlurPopWinVersionUpdate(this);
        }


        @UiThread
        public BlurPopWinVersionUpdate show(View rootView) {
            final BlurPopWinVersionUpdate popWin = build();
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
     * All setup runs here, including the screenshot and blur, so construct on the UI thread after
     * the activity's window has been drawn.
     */
    public BlurPopWinVersionUpdate(Builder builder) {
        this.builder = builder;
        builder.mBlurPopWinVersionUpdate = initBlurPopWin(builder);
    }


    @UiThread
    public void show(View rootView) {
        // rootView only supplies the window token. The window is MATCH_PARENT both ways, so
        // centering it with offsets 0,0 covers the screen.
        builder.mBlurPopWinVersionUpdate.popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    @UiThread
    public void dismiss() {
        if (builder != null && builder.mBlurPopWinVersionUpdate != null) {
            builder.mBlurPopWinVersionUpdate.popupWindow.dismiss();
        }
    }


    /**
     * Only the cancel button gets a listener in this class, so callers attach the confirm action
     * through this getter.
     */
    public Button getBtn_confirm() {
        return btn_confirm;
    }

    private Bitmap localBit;

    /**
     * describe 截屏
     */
    @Nullable
    private Bitmap getInterceptionScreen() {

        Bitmap newBitmap = null;

        /**
         * 获取状态栏高度——方法1
         * */

        View rootView = builder.activity.getWindow().getDecorView();
        // The cache is enabled, built, read and then destroyed in that order, so the copy shows
        // the current frame and the cache is freed afterwards.
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap bitmap = rootView.getDrawingCache();

        Rect mRect = new Rect();
        builder.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(mRect);
        // The top of the visible display frame is taken as the status bar height, and the crop
        // starts below it. For example, a 1080x1920 display with a 72-pixel status bar gives a
        // 1080x1848 crop starting at y=72.
        int statusHeight = mRect.top;


        // Bitmap.createBitmap throws IllegalArgumentException if this region runs past the cached
        // bitmap.
        newBitmap = Bitmap.createBitmap(//
                bitmap, //
                0, //
                statusHeight, //
                builder.activity.getWindowManager().getDefaultDisplay().getWidth(), //
                builder.activity.getWindowManager().getDefaultDisplay().getHeight() - statusHeight);//;
        rootView.destroyDrawingCache();


        // This uses the radius field, which initBlurPopWin sets before calling this method.
        Bitmap bitmapResult = FastBlur.fastBlur(newBitmap, radius);

        /* 返回处理后的图像 */
        return bitmapResult;
    }


    @UiThread
    private BlurPopWinVersionUpdate initBlurPopWin(Builder builder) {

        if (builder == null) {
            throw new NullPointerException("---> BlurPopWinWithNOButton ---> initBlurPopWin --->builder=null");
        }

        View customView = builder.activity.getLayoutInflater().inflate(R.layout.pop_layout_with_buttom, //
                null, false);
        // The focusable, full-screen window lets its root layout receive touches outside the
        // panel, which the listener below tests.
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

        // A builder radius of 0 becomes 5. Any other value, including a negative one, is passed on
        // unchanged.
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


        // Sizes scale from a 720-pixel design width. On a 1080-pixel screen the panel is
        // 1080*316/720 = 474 px high, the buttons are 127 px high (127.5 truncated), and each
        // margin is 21 px.
        int width = builder.activity.getWindowManager().getDefaultDisplay().getWidth();
        //根据不同分辨率设置相应的pop_layout的高度
        RelativeLayout.LayoutParams pop_layout_params = (RelativeLayout.LayoutParams) pop_layout.getLayoutParams();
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


        if (localBit == null) {

            localBit = getInterceptionScreen();
            // setHasAlpha marks the blurred bitmap as carrying transparency. drawBg4Bitmap then
            // paints it over opaque black, so translucent pixels come out darkened.
            localBit.setHasAlpha(true);
            //在黑色背景上绘制截图
            localBit = drawBg4Bitmap(0xff000000, localBit);

        }

        pop_root_layout.setDrawingCacheEnabled(true);

        // View.setBackground exists from API 16. On older devices the blur is not applied and the
        // layout keeps its own background.
        if (Build.VERSION.SDK_INT >= 16) {
            Drawable bitmapDrawable = new BitmapDrawable(localBit);
            pop_root_layout.setBackground(bitmapDrawable);

        }

        btn_cancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });



        // Only the Y of the press (ACTION_DOWN) is tested, not where the finger lifts. Center mode
        // dismisses for presses above the top or below the bottom of the panel, pop_layout, whose
        // bounds are in pop_root_layout's coordinates like the touch; bottom mode dismisses only
        // above its top.
        pop_root_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // The press position is stored on ACTION_DOWN, and the test runs once, on
                // ACTION_UP.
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
                // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this
                // listener, and the ACTION_UP branch depends on that.
                return true;
            }
        });

        return this;
    }


    /**
     * @return 处理后的bitmap
     */
    public static Bitmap drawBg4Bitmap(int color, Bitmap originBitmap) {
        // Returns a new bitmap with the same size and config, filled with the given color, with
        // originBitmap drawn at 0,0 on top. originBitmap itself is not modified.
        Paint paint = new Paint();
        paint.setColor(color);
        Bitmap bitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap
                .getHeight(), originBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, originBitmap.getWidth(), originBitmap.getHeight(), paint);
        canvas.drawBitmap(originBitmap, 0, 0, paint);
        return bitmap;
    }


}

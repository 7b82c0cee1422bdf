/*
 * Shows a full-screen popup with a title and content over a blurred screenshot of the current
 * activity. A Builder collects the settings, and its show builds the popup and displays it. The
 * constructor inflates the layout, wires the optional close button and the outside-tap rule, and
 * blurs the screen at once. Taps on the panel are absorbed, while taps on the blurred area dismiss
 * the popup only when outside clicks are allowed.
 */
package com.obrilio.baby.common.widgets.Blur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.baby.R;

/**
 * describe 只有标题和内容(可选关闭按钮)的模糊效果的PopWin
 */
public class BlurPopWinWithNOButton {

    public static class Builder {

        protected Activity activity;
        protected boolean isShowClose = false;
        protected boolean isBackgroundClose = true;
        protected int radius;
        protected String title;
        protected String content;
        protected int showAtLocationType = Gravity.CENTER;

        /**
         * The context must be an Activity: the screenshot and the inflater come from it.
         */
        public Builder(@NonNull Context context) {
            // The cast throws ClassCastException immediately for a context that is not an
            // Activity, such as the application context.
            this.activity = (Activity) context;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        /**
         * 0 居中, 1 底部
         */
        public Builder setShowAtLocationType(int type) {
            // Any value other than 0 or 1 is ignored and the previous gravity is kept.
            if (type == 0) {
                showAtLocationType = Gravity.CENTER;
            } else if (type == 1) {
                showAtLocationType = Gravity.BOTTOM;
            }
            return this;
        }

        public Builder setShowCloseButton(boolean isShowClose) {
            this.isShowClose = isShowClose;
            return this;
        }

        /**
         * false 时点击弹窗外的模糊区域不关闭
         */
        public Builder setOutSideClickable(boolean isBackgroundClose) {
            this.isBackgroundClose = isBackgroundClose;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Each call builds a new popup with a fresh screenshot and returns it, so the caller can
         * dismiss that instance later.
         */
        @UiThread
        public BlurPopWinWithNOButton show(View rootView) {
            BlurPopWinWithNOButton popWin = new BlurPopWinWithNOButton(this);
            popWin.show(rootView);
            return popWin;
        }
    }

    private final PopupWindow popupWindow;
    private final Builder builder;

    /**
     * The screenshot behind the popup is taken here, at build time.
     */
    public BlurPopWinWithNOButton(final Builder builder) {
        this.builder = builder;
        View customView = builder.activity.getLayoutInflater().inflate(R.layout.pop_layout_no_button, null, false);
        // The window is focusable and matches the parent in both directions, so the blurred
        // backdrop covers the whole window.
        popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        View popLayout = customView.findViewById(R.id.pop_layout);
        ((TextView) customView.findViewById(R.id.title)).setText(builder.title);
        ((TextView) customView.findViewById(R.id.content)).setText(builder.content);
        View close = customView.findViewById(R.id.pop_close);
        // The listener below is always attached, but the button can only be tapped when
        // isShowClose made it visible.
        close.setVisibility(builder.isShowClose ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((RelativeLayout.LayoutParams) popLayout.getLayoutParams()).addRule(builder.showAtLocationType == Gravity.BOTTOM
                ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.CENTER_IN_PARENT);
        // 弹窗本身吃掉点击, 只有点在外面的模糊区域才可能关闭
        popLayout.setClickable(true);
        // The root spans the window, so every tap the panel does not absorb lands here.
        // isBackgroundClose is read from the builder at tap time, so later builder changes still
        // apply.
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.isBackgroundClose) {
                    dismiss();
                }
            }
        });
        // If the screenshot is null, the layout keeps its own background.
        Bitmap blur = getBlurScreen();
        if (blur != null) {
            customView.setBackground(new BitmapDrawable(builder.activity.getResources(), blur));
        }
    }

    /**
     * describe 截屏并模糊, 半径为 0 时用 5
     */
    private Bitmap getBlurScreen() {
        View decorView = builder.activity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap cache = decorView.getDrawingCache();
        // A copy is taken because destroyDrawingCache on the next line releases the cached bitmap.
        Bitmap copy = cache == null ? null : Bitmap.createBitmap(cache);
        decorView.destroyDrawingCache();
        decorView.setDrawingCacheEnabled(false);
        // A negative radius passes through unchanged, and FastBlur then returns an unblurred copy.
        return FastBlur.fastBlur(copy, builder.radius != 0 ? builder.radius : 5);
    }

    @UiThread
    public void show(View rootView) {
        // A full-window popup at the centre with no offset fills the window; the panel's position
        // comes from the layout rule set in the constructor.
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    @UiThread
    public void dismiss() {
        popupWindow.dismiss();
    }
}

/*
 * Builds a full-screen permission prompt in a PopupWindow from a layout with title, content,
 * cancel and submit texts, configured through the nested Builder. Building inflates the layout at
 * once and dims the host activity's window to half alpha, so the dimming starts at build() rather
 * than at show(). The Builder keeps a back reference to the built instance, and show and dismiss
 * go through it. The cancel button and dismiss() put the window back to full alpha. Submit gets no
 * listener here, so callers wire it through getTv_submit.
 */
package com.obrilio.baby.common.widgets.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrilio.baby.R;

public class PopWinForPermission {

    public static final String GRAVITY_CENTER = "CENTER";
    public static final String GRAVITY_BOTTOM = "BOTTOM";

    //builder用于构造PopWin对象中持有的builder属性
    private Builder mBuilder;
    private PopupWindow popupWindow;
    /**
     * mBuilder must be set before initBlurPopWin runs, because backgroundAlpha inside it reads the
     * activity through mBuilder. The returned value is this instance, stored back on the builder
     * for show and dismiss.
     */
    public PopWinForPermission(Builder builder) {
        this.mBuilder = builder;
        builder.mWinForPermission = initBlurPopWin(builder);
    }

    @UiThread
    public void show(View view) {
        // Anchored at the centre, or the bottom for GRAVITY_BOTTOM, with no offset. The window is
        // MATCH_PARENT in both directions.
        mBuilder.mWinForPermission.popupWindow.showAtLocation(view,
                GRAVITY_BOTTOM.equals(mBuilder.showAtLocationType) ? Gravity.BOTTOM : Gravity.CENTER, 0, 0);
    }

    @UiThread
    public void dismiss() {
        // Guards against a null builder or back reference. When both are set, the window closes
        // and the activity is undimmed again.
        if (mBuilder != null) {
            if (mBuilder.mWinForPermission != null) {
                mBuilder.mWinForPermission.popupWindow.dismiss();
                backgroundAlpha(1f);
            }
        }
    }

    /**
     * Exposes the submit view so the caller can attach its own click handling. It is filled in
     * during construction.
     */
    public TextView getTv_submit() {
        return tv_submit;
    }

    /**
     * Collects texts and placement before build(). Any text field left null keeps the layout's own
     * text, since initBlurPopWin skips null fields.
     */
    public static class Builder {

        protected PopWinForPermission mWinForPermission;
        protected PopupCallback popupCallback;

        protected Activity mActivity;
        protected Context mContext;

        protected String titleText;
        protected int titleTextSize;

        protected String contentText;
        protected int  contentTextSize;

        protected String cancelText;
        protected String submitText;

        protected boolean isBackgroundClose = true;
        protected String showAtLocationType = GRAVITY_CENTER;

        /**
         * The context is cast to Activity, so a non-Activity context throws ClassCastException
         * here. The activity supplies the inflater and the window that gets dimmed.
         */
        public Builder(@NonNull Context context) {
            mActivity = (Activity) context;
            mContext = context;
        }

        public Builder onClick(PopupCallback popupCallback) {
            this.popupCallback = popupCallback;
            return this;
        }

        public Builder setOutSideClickable(@NonNull boolean isBackgroundClose) {
            this.isBackgroundClose = isBackgroundClose;
            return this;
        }

        public Builder setTitleText(@NonNull String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setContentText(@NonNull String contentText) {
            this.contentText = contentText;
            return this;
        }


        public Builder setCancelText(@NonNull String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(@NonNull String submitText) {
            this.submitText = submitText;
            return this;
        }


        /**
         * 0 selects centre and 1 selects bottom. Any other value keeps the previous choice, which
         * starts as centre.
         */
        public Builder setShowAtLocationType(int showAtLocationType) {
            if (showAtLocationType == 0) {
                this.showAtLocationType = GRAVITY_CENTER;
            } else if (showAtLocationType == 1) {
                this.showAtLocationType = GRAVITY_BOTTOM;
            }
            return this;
        }

        @UiThread
        public PopWinForPermission build() {
            return new PopWinForPermission(this);
        }

        /**
         * Shortcut for build() followed by show(view). It returns the shown instance so it can be
         * dismissed later.
         */
        @UiThread
        public PopWinForPermission show(View view) {
            PopWinForPermission popWin = build();
            popWin.show(view);
            return popWin;
        }

    }

    private TextView tv_title,tv_content;
    private TextView tv_cancel,tv_submit;
    /**
     * Inflates the layout without a parent and wraps it in a non-focusable full-screen
     * PopupWindow. It then copies any non-null builder texts onto the views.
     */
    @UiThread
    private PopWinForPermission initBlurPopWin(Builder builder) {
        if (builder == null) {
            return this;
        }

        View conentView = builder.mActivity.getLayoutInflater().inflate(R.layout.popupwindow_permission_layout, null,false);
        // 设置PopupWindow的View
        popupWindow = new PopupWindow(conentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        tv_title = (TextView) conentView.findViewById(R.id.tv_title);
        tv_content = (TextView) conentView.findViewById(R.id.tv_content);
        tv_cancel = (TextView) conentView.findViewById(R.id.tv_cancel);
        tv_submit = (TextView) conentView.findViewById(R.id.tv_submit);

        if (builder.titleText != null) {
            tv_title.setText(builder.titleText);
        }
        if (builder.contentText != null) {
            tv_content.setText(builder.contentText);
        }
        if (builder.cancelText != null) {
            tv_cancel.setText(builder.cancelText);
        }
        if (builder.submitText != null) {
            tv_submit.setText(builder.submitText);
        }

        // Cancel closes the window and restores full alpha itself, in the same way as dismiss().
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                backgroundAlpha(1f);

            }
        });

        // Dims the activity now, during construction. A build() without a later cancel or
        // dismiss() therefore leaves the window at half alpha.
        backgroundAlpha(0.5f);

        return this;

    }

    public interface PopupCallback {
        void onClick(@NonNull PopWinForPermission popWin);
    }
    /**
     * Sets the alpha of the host activity's window attributes: 0.5 dims everything behind the
     * popup and 1 returns it to normal.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mBuilder.mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mBuilder.mActivity.getWindow().setAttributes(lp);
    }
}

/*
 * Specialises the two-button blur popup with no behaviour of its own. Its Builder overrides
 * setters only to narrow the return type, so a chain such as new
 * Builder(ctx).setRadius(8).show(root) stays typed as BlurQuitOrSave.
 */
package com.obrilio.baby.common.widgets.Blur;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.View;

/**
 * describe 画板退出时"还没有保存"的确认弹窗, 与 BlurPopWinWithButton 相同(布局 pop_layout_with_buttom),
 * Builder 的链式调用和 show 返回本类型
 */
public class BlurQuitOrSave extends BlurPopWinWithButton {

    public BlurQuitOrSave(Builder builder) {
        super(builder);
    }

    public static class Builder extends BlurPopWinWithButton.Builder {

        public Builder(@NonNull Context context) {
            super(context);
        }

        @Override
        public Builder setOutSideClickable(@NonNull boolean isBackgroundClose) {
            super.setOutSideClickable(isBackgroundClose);
            return this;
        }

        @Override
        public Builder setRadius(int radius) {
            super.setRadius(radius);
            return this;
        }

        @Override
        public Builder setShowAtLocationType(int type) {
            super.setShowAtLocationType(type);
            return this;
        }

        @UiThread
        @Override
        public BlurQuitOrSave build() {
            return new BlurQuitOrSave(this);
        }

        @UiThread
        @Override
        public BlurQuitOrSave show(View rootView) {
            return (BlurQuitOrSave) super.show(rootView);
        }
    }
}

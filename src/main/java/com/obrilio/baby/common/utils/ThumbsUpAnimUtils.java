/*
 * Plays a one-shot thumbs-up animation on a view. The view becomes visible, then over 800 ms it
 * slides up by its own height while fading out, and at the end it is hidden and reset.
 */
package com.obrilio.baby.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class ThumbsUpAnimUtils {

    /**
     * 点赞动画: 显示后上移并淡出, 结束时隐藏(GONE)并复位
     */
    public static void thumbUpAnimUp(final View view) {
        view.setVisibility(View.VISIBLE);
        // A view that has not been laid out reports height 0, so the distance falls back to 100
        // pixels; a 40-pixel view rises 40.
        float distance = view.getHeight() > 0 ? view.getHeight() : 100;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "translationY", 0, -distance),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
        set.setDuration(800);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restoring translation and alpha lets the next call start from rest.
                view.setVisibility(View.GONE);
                view.setTranslationY(0);
                view.setAlpha(1f);
            }
        });
        set.start();
    }
}

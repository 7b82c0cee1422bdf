/*
 * Draws one palette colour as a filled circle in the padded area. When selected, the fill shrinks
 * from 80 to 70 percent of the radius and a ring of the same colour surrounds it.
 */
package com.obrilio.baby.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * 调色板上的一个颜色圆点, 选中时外面加一圈同色圆环
 */
public class ColorSelectorDot extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = Color.BLACK;
    private boolean mSelected;

    public ColorSelectorDot(Context context) {
        super(context);
    }

    public void setColorRes(@ColorRes int colorRes) {
        mColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    /**
     * This only stores the flag and does not invalidate, so the new look appears only when the
     * view is next redrawn.
     */
    public void setSelectedColor(boolean selected) {
        mSelected = selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        float radius = Math.min(w, h) / 2;
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);
        // 未选中时实心圆小一些, 选中时实心圆外加圆环
        canvas.drawCircle(cx, cy, radius * (mSelected ? 0.7f : 0.8f), mPaint);
        if (mSelected) {
            // The ring is 12 percent of the radius and is centred at radius minus half the stroke,
            // so its outer edge meets the bound. Radius 50 gives a 6-pixel ring from 44 to 50
            // around a fill of 35.
            float stroke = radius * 0.12f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            canvas.drawCircle(cx, cy, radius - stroke / 2, mPaint);
        }
    }
}

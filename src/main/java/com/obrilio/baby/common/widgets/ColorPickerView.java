/*
 * Draws a horizontal or vertical gradient bar with a round thumb and turns touches along the bar
 * into colours. The colours, orientation and view size feed updateBar, which lays out the bar
 * rectangle and its shader. onDraw and onTouchEvent both rebuild the bar lazily when mShaderDirty
 * is set. A touch is mapped to mFraction in 0..1, which positions the thumb and is converted to a
 * colour by getColorAt. The listener receives start, then each change, then stop.
 */
package com.obrilio.baby.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 渐变色条: 显示 setColors 给出的颜色渐变, 拖动时回调手指下的颜色
 */
public class ColorPickerView extends View {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBarRect = new RectF();
    private Orientation mOrientation = Orientation.HORIZONTAL;
    private int[] mColors = new int[]{Color.BLACK, Color.WHITE};
    /**
     * Thumb position along the bar, kept in 0..1 by trackTouch; 0 is the left or top end.
     */
    private float mFraction = 0f;
    /**
     * Set by any change to colours, orientation or size, so the bar rectangle and gradient are
     * recomputed before the next draw or touch.
     */
    private boolean mShaderDirty = true;
    private OnColorPickerChangeListener mListener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(Orientation orientation) {
        mOrientation = orientation;
        mShaderDirty = true;
        invalidate();
    }

    public void setColors(int... colors) {
        if (colors == null || colors.length == 0) {
            return;
        }
        // A single colour is doubled because LinearGradient needs at least two colours. The clone
        // stops later edits to the caller's array from changing the bar.
        mColors = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors.clone();
        mShaderDirty = true;
        invalidate();
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mShaderDirty = true;
    }

    private boolean isHorizontal() {
        return mOrientation == Orientation.HORIZONTAL;
    }

    /** 色条区域: 两端各留出指示圆的半径 */
    private void updateBar() {
        // The thumb radius is half the cross size, so on a 40-pixel-high horizontal bar each end
        // is inset by 20 pixels and the thumb never leaves the view.
        float thumb = (isHorizontal() ? getHeight() : getWidth()) / 2f;
        if (isHorizontal()) {
            // The bar takes the middle 40 percent of the cross size, from 30 to 70 percent.
            mBarRect.set(getPaddingLeft() + thumb, getHeight() * 0.3f, getWidth() - getPaddingRight() - thumb, getHeight() * 0.7f);
            mBarPaint.setShader(new LinearGradient(mBarRect.left, 0, mBarRect.right, 0, mColors, null, Shader.TileMode.CLAMP));
        } else {
            mBarRect.set(getWidth() * 0.3f, getPaddingTop() + thumb, getWidth() * 0.7f, getHeight() - getPaddingBottom() - thumb);
            mBarPaint.setShader(new LinearGradient(0, mBarRect.top, 0, mBarRect.bottom, mColors, null, Shader.TileMode.CLAMP));
        }
        mShaderDirty = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShaderDirty) {
            updateBar();
        }
        // A corner radius of half the short side gives the bar fully round ends.
        float r = Math.min(mBarRect.width(), mBarRect.height()) / 2;
        canvas.drawRoundRect(mBarRect, r, r, mBarPaint);
        // 指示圆: 白底, 中间是当前颜色
        float cx = isHorizontal() ? mBarRect.left + mBarRect.width() * mFraction : mBarRect.centerX();
        float cy = isHorizontal() ? mBarRect.centerY() : mBarRect.top + mBarRect.height() * mFraction;
        float thumb = (isHorizontal() ? getHeight() : getWidth()) / 2f * 0.9f;
        mThumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, thumb, mThumbPaint);
        mThumbPaint.setColor(getColorAt(mFraction));
        canvas.drawCircle(cx, cy, thumb * 0.75f, mThumbPaint);
    }

    /** 按位置 (0~1) 在各颜色之间线性插值 */
    private int getColorAt(float fraction) {
        // For example, with three colours and fraction 0.75, pos is 1.5, i is 1 and t is 0.5,
        // which gives the midpoint of colours 1 and 2. At fraction 1, i is capped at 1 and t is 1,
        // which gives the last colour.
        float pos = fraction * (mColors.length - 1);
        int i = Math.min((int) pos, mColors.length - 2);
        float t = pos - i;
        int c1 = mColors[i];
        int c2 = mColors[i + 1];
        return Color.argb(Math.round(Color.alpha(c1) + (Color.alpha(c2) - Color.alpha(c1)) * t),
                Math.round(Color.red(c1) + (Color.red(c2) - Color.red(c1)) * t),
                Math.round(Color.green(c1) + (Color.green(c2) - Color.green(c1)) * t),
                Math.round(Color.blue(c1) + (Color.blue(c2) - Color.blue(c1)) * t));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The rectangle must be current before touch coordinates are mapped onto it, even if no
        // draw has happened since the last change.
        if (mShaderDirty) {
            updateBar();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // This stops a scrolling parent from intercepting the drag once it starts
                    // here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release position also updates the colour before onStopTrackingTouch is
                // called.
                trackTouch(event);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void trackTouch(MotionEvent event) {
        float fraction = isHorizontal()
                ? (event.getX() - mBarRect.left) / mBarRect.width()
                : (event.getY() - mBarRect.top) / mBarRect.height();
        // A zero-length bar, before layout or in a tiny view, divides by zero; the result then
        // falls back to 0.
        if (Float.isNaN(fraction) || Float.isInfinite(fraction)) {
            fraction = 0f;
        }
        mFraction = Math.max(0f, Math.min(1f, fraction));
        invalidate();
        if (mListener != null) {
            mListener.onColorChanged(this, getColorAt(mFraction));
        }
    }
}

/*
 * Stamp brush that draws layered bitmap stamps straight onto the canvas during touch handling, so
 * draw does nothing. Each source bitmap is tinted with DST_OUT into its own layer. A down stamps
 * once, and a move stamps again only after moving more than the stamp width from the last stamp.
 * Each layer is drawn at random, so repeated stamps vary.
 */
package com.obrilio.baby.draw.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.obrilio.baby.draw.DrawUtils;

public class StampBrush extends BaseBrush {

    /**
     * The caller's untinted bitmaps are kept so color changes can re-tint them, and release
     * recycles them too, so the caller must not use them afterwards.
     */
    private Bitmap mSrcBrushBitmaps[];
    private Bitmap mBrushBitmaps[];
    protected Rect mOldRect = new Rect();
    protected RectF mNeedDrawRect = new RectF();
    private float mLastX, mLastY;
    private int mWidth;
    private int mColor = 0;

    public StampBrush(Bitmap brushBitmaps[], int penColor) {
        mSrcBrushBitmaps = brushBitmaps;
        creatBrushs(mSrcBrushBitmaps, penColor);
    }

    private void creatBrushs(Bitmap bitmaps[], int color) {
        mColor = color;
        mBrushBitmaps = new Bitmap[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            mBrushBitmaps[i] = DrawUtils.createTextureBitmap(bitmaps[i], color, PorterDuff.Mode.DST_OUT);
        }
        // Stamp size defaults to the first layer's width only while unset, so a width set earlier
        // survives color changes. At least one bitmap is needed here.
        if (mWidth <= 0) {
            mWidth = mBrushBitmaps[0].getWidth();
        }
        // The source region is a square of the stamp width from the texture's top-left, fixed each
        // time the layers are built.
        mOldRect.set(0, 0, mWidth, mWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, Canvas mainCanvas) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = event.getX();
            mLastY = event.getY();
            paintSingleStamp(event.getX(), event.getY(), mainCanvas);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            double mStepDistance = Math.hypot(event.getX() - mLastX, event.getY() - mLastY);
            // Spacing example: with width 40, a move 30 px from the last stamp draws nothing and
            // keeps the old position, so distance keeps adding up until, say, 45 px triggers a
            // stamp there.
            if (mStepDistance > mWidth) {
                paintSingleStamp(event.getX(), event.getY(), mainCanvas);
                mLastX = event.getX();
                mLastY = event.getY();
            }
        }

        return true;
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void release() {
        recycle(mSrcBrushBitmaps);
        recycle(mBrushBitmaps);
    }

    private void recycle(Bitmap bitmaps[]) {
        if(bitmaps != null){
            for (int i = 0; i < bitmaps.length; i++) {
                if(bitmaps[i] != null){
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
        }
    }

    @Override
    public void setPenColor(int penColor) {
        // Only the tinted layers are recycled; the sources are re-tinted with the new color.
        recycle(mBrushBitmaps);
        creatBrushs(mSrcBrushBitmaps, penColor);
    }

    @Override
    public int getPenColor() {
        return mColor;
    }

    @Override
    public void setStrokeWidth(int width) {
        mWidth = width;
    }

    @Override
    public int getStrokeWidth() {
        return mWidth;
    }

    private void paintSingleStamp(float centerX, float centerY, Canvas mainCanvas) {
        mNeedDrawRect.set(centerX - mWidth / 2f, centerY - mWidth / 2f
                , centerX + mWidth / 2f, centerY + mWidth / 2f);
        // Math.random() is in [0, 1), so the base layer appears about 90% of the time and each
        // other layer about 70%.
        if (Math.random() > 0.1) {
            mainCanvas.drawBitmap(mBrushBitmaps[0], mOldRect, mNeedDrawRect, null);
        }
        for (int i = 1; i < mBrushBitmaps.length; i++) {
            if (Math.random() > 0.3) {
                mainCanvas.drawBitmap(mBrushBitmaps[i], mOldRect, mNeedDrawRect, null);
            }
        }
    }

}

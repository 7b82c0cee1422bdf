/*
 * Keeps up to ten stickers in drawing order, with the last one on top. On DOWN it hit-tests from
 * the top, moves the hit sticker to the end and starts a drag. Each MOVE then shifts that sticker
 * by the distance since the previous event, tracked in mLastX and mLastY. drawStickerBitmapList
 * paints every sticker and outlines the selected one.
 */
package com.obrilio.baby.draw.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Stickers drawn above the strokes (bitmap coordinates). A touch that lands on a sticker selects
 * it and drags it; any other touch is left to the brush.
 */
public class StickerBitmapList {
    private static final int MAX_COUNT = 10;

    private final ArrayList<StickerBitmap> mStickers = new ArrayList<>();
    private final int mWidth, mHeight;
    private final Paint mToolsPaint = new Paint();
    // the selected sticker, outlined while mIsToolsDraw is true
    private StickerBitmap mFocus;
    private boolean mIsToolsDraw;
    private boolean mIsDragging;
    private float mLastX, mLastY;

    public StickerBitmapList(Context context, Canvas strokeCanvas, int bitmapWidth, int bitmapHeight) {
        mWidth = bitmapWidth;
        mHeight = bitmapHeight;
        mToolsPaint.setStyle(Paint.Style.STROKE);
        mToolsPaint.setStrokeWidth(3);
        mToolsPaint.setColor(Color.GRAY);
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    public void setIsStickerToolsDraw(boolean isToolsDraw, StickerBitmap focus) {
        mIsToolsDraw = isToolsDraw;
        mFocus = focus;
    }

    /**
     * @return false when the list is full; the new sticker is selected otherwise
     */
    public boolean addStickerBitmap(StickerBitmap sticker) {
        if (mStickers.size() >= MAX_COUNT) {
            return false;
        }
        mStickers.add(sticker);
        setIsStickerToolsDraw(true, sticker);
        return true;
    }

    /**
     * @return true when a sticker takes the touch
     */
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = false;
                // Walking from the end finds the topmost sticker under the finger first.
                for (int i = mStickers.size() - 1; i >= 0; i--) {
                    StickerBitmap sticker = mStickers.get(i);
                    if (sticker.contains(x, y)) {
                        // the touched sticker comes to the top
                        mStickers.remove(i);
                        mStickers.add(sticker);
                        setIsStickerToolsDraw(true, sticker);
                        mIsDragging = true;
                        break;
                    }
                }
                // A DOWN on empty board clears the selection, so the outline disappears.
                if (!mIsDragging) {
                    setIsStickerToolsDraw(false, null);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    // mFocus was set on DOWN and is non-null whenever mIsDragging is true.
                    mFocus.offset(x - mLastX, y - mLastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    // UP ends the drag but still reports true, so the caller treats the last event
                    // of a sticker gesture as taken.
                    return true;
                }
                break;
        }
        // The last position is updated on every event, so the first MOVE measures from the DOWN
        // point.
        mLastX = x;
        mLastY = y;
        // This is false for every event of a gesture that began off a sticker.
        return mIsDragging;
    }

    public void drawStickerBitmapList(Canvas canvas) {
        for (StickerBitmap sticker : mStickers) {
            sticker.draw(canvas);
        }
        if (mIsToolsDraw && mFocus != null) {
            canvas.drawRect(mFocus.getRect(), mToolsPaint);
        }
    }

    /**
     * Recycles every sticker bitmap and empties the list. mIsToolsDraw may stay set, but nothing
     * is outlined because mFocus becomes null.
     */
    public void freeBitmaps() {
        for (StickerBitmap sticker : mStickers) {
            sticker.recycle();
        }
        mStickers.clear();
        mFocus = null;
    }
}

/*
 * Holds one sticker bitmap and its destination rectangle in board coordinates. StickerBitmapList
 * hit-tests, moves, draws and frees it through the package-level methods.
 */
package com.obrilio.baby.draw.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * One sticker: a bitmap placed on the drawing board, at most half the board in size, centred at
 * first.
 */
public class StickerBitmap {
    private Bitmap mBitmap;
    private final RectF mRect = new RectF();

    public StickerBitmap(StickerBitmapList owner, Bitmap bitmap) {
        mBitmap = bitmap;
        // The scale never exceeds 1, so small bitmaps keep their size. A 1000x400 bitmap on a
        // 1200x800 board gets min(0.6, 1.0) = 0.6 and becomes 600x240.
        float scale = Math.min(1f, Math.min(owner.getWidth() / 2f / bitmap.getWidth(),
                owner.getHeight() / 2f / bitmap.getHeight()));
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        mRect.set((owner.getWidth() - w) / 2, (owner.getHeight() - h) / 2,
                (owner.getWidth() + w) / 2, (owner.getHeight() + h) / 2);
    }

    RectF getRect() {
        return mRect;
    }

    boolean contains(float x, float y) {
        return mRect.contains(x, y);
    }

    void offset(float dx, float dy) {
        mRect.offset(dx, dy);
    }

    void draw(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // The bitmap is stretched into mRect, so moving the sticker only needs an offset of
            // the rectangle.
            canvas.drawBitmap(mBitmap, null, mRect, null);
        }
    }

    void recycle() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }
}

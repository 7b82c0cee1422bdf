/*
 * Keeps a ring of up to ten full-size ARGB snapshots of a drawing for undo and redo. addBitmap
 * copies a new state into the slot after current and makes it the newest, which discards any redo
 * states; undo and redo move current and copy that slot's pixels out. front, current and end are
 * indices into the ring that wrap modulo CAPACITY. setFirstBitmap writes slot 0, so it is meant to
 * run before any addBitmap, and freeBitmaps ends the object's use.
 */
package com.obrilio.baby.draw;

import android.graphics.Bitmap;

public class UndoAndRedo {

    private final int CAPACITY = 10;

    /**
     * Scratch buffer of width*height pixels, reused to move pixels between caller bitmaps and
     * snapshots so no call allocates an array.
     */
    private int mTempPixels[] = null;
    // making sure that front <= current <= end
    private Bitmap bitmaps[] = null;
    // these values repeat in `CAPACITY`
    private int front, current, end;

    private final int mWidth, mHeight;

    // init the undoAndRedo system with the size of the bitmaps it stores
    public UndoAndRedo(int bitmapWidth, int bitmapHeight) {
        bitmaps = new Bitmap[CAPACITY];

        // All pixel copies use stride mWidth over the full mWidth x mHeight area, so every bitmap
        // or array passed in must be at least that size.
        mTempPixels = new int[bitmapWidth * bitmapHeight];
        end = current = front = 0;
        mWidth = bitmapWidth;
        mHeight = bitmapHeight;
    }


    public void setFirstBitmap(Bitmap bitmap) {
        bitmap.getPixels(mTempPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        setFirstBitmap(mTempPixels);
    }

    // this should be the first coming array to undoRedo, if not, nothing.
    public void setFirstBitmap(int[] pixels) {
        if (bitmaps[0] == null) {
            bitmaps[0] = createBitmap();
        }
        bitmaps[0].setPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    public void addBitmap(Bitmap bitmap) {
        // Full check, for example front 3 and current 2: (3 - 2 + 10) % 10 = 1, so the next slot
        // is front's; the oldest state is dropped by moving front to 4.
        if ((front - current + CAPACITY) % CAPACITY == 1) {
            // buffer full: drop the oldest state
            front = (front + 1) % CAPACITY;
        }
        current = (current + 1) % CAPACITY;
        // Setting end to the new state makes any states that were ahead of current unreachable by
        // redo.
        end = current;
        bitmap.getPixels(mTempPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        // Slots are created lazily on first use and reused on later passes around the ring.
        if (bitmaps[current] == null) {
            bitmaps[current] = createBitmap();
        }
        bitmaps[current].setPixels(mTempPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    private Bitmap createBitmap() {
        return Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }

    public void addBitmap(int[] pixels) {
        if ((front - current + CAPACITY) % CAPACITY == 1) {
            // buffer full: drop the oldest state
            front = (front + 1) % CAPACITY;
        }
        current = (current + 1) % CAPACITY;
        end = current;

        if (bitmaps[current] == null) {
            bitmaps[current] = createBitmap();
        }
        bitmaps[current].setPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    public boolean currentIsFirst() {
        return current == front;
    }

    public boolean currentIsLast() {
        return current == end;
    }

    public void undo(Bitmap bitmap) {
        // Moves back unconditionally and wraps, for example 0 becomes 9, so currentIsFirst must be
        // checked first to stay within front..end.
        current = (current - 1 + CAPACITY) % CAPACITY;
        if (bitmaps[current] == null) {
            bitmaps[current] = createBitmap();
        }
        bitmaps[current].getPixels(mTempPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        bitmap.setPixels(mTempPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    public void redo(Bitmap bitmap) {
        // Moves forward unconditionally, so currentIsLast must be checked first.
        current = (current + 1) % CAPACITY;
        if (bitmaps[current] == null) {
            bitmaps[current] = createBitmap();
        }

        bitmaps[current].getPixels(mTempPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        bitmap.setPixels(mTempPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    /**
     * Array variants write straight into the caller's array, which must hold mWidth*mHeight ints.
     */
    public void undo(int[] pixels) {
        current = (current - 1 + CAPACITY) % CAPACITY;
        if (bitmaps[current] == null) {
            bitmaps[current] = createBitmap();
        }
        bitmaps[current].getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    public void redo(int[] pixels) {

        current = (current + 1) % CAPACITY;
        if (bitmaps[current] == null) {
            bitmaps[current] = createBitmap();
        }

        bitmaps[current].getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    /**
     * Recycles every snapshot and nulls both arrays; after this, add, undo and redo fail on the
     * null fields.
     */
    public void freeBitmaps() {
        mTempPixels = null;
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
        }
        bitmaps = null;
    }

}

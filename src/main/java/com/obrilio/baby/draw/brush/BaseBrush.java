/*
 * Brush contract for the drawing surface: touch events paint onto a canvas, draw renders pending
 * strokes, release frees resources, and pen color and width can be read and changed.
 */
package com.obrilio.baby.draw.brush;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class BaseBrush {
    public abstract void draw(Canvas canvas);

    public boolean onTouchEvent(MotionEvent event, Canvas mainCanvas) {
        return false;
    }

    public void clear() {
    }

    public abstract void release();

    public abstract void setPenColor(int penColor);

    public abstract int getPenColor();

    public abstract void setStrokeWidth(int width);

    public abstract int getStrokeWidth();
}

package com.obrilio.baby.draw.geometry;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * An editable shape on the drawing board. It stays editable until DrawingView commits it to the
 * stroke canvas with drawGraphic.
 */
public interface BasicGeometry {

    void drawGraphic(Canvas canvas);

    /**
     * @return true when the shape takes the touch (bitmap coordinates)
     */
    boolean onTouchEvent(MotionEvent event);
}

/*
 * Provides a zoomable, pannable drawing surface for subclasses: one finger draws, two fingers
 * scale and move the view, and taps are reported separately. bitmapMatrix holds the current zoom
 * and is concatenated onto the canvas in onDraw, so subclasses that draw after super.onDraw work
 * in content coordinates. Single-finger events are mapped back through that matrix, clamped to the
 * view bounds and passed to onDrawTouchEvent. Once a second finger lands, the rest of the gesture
 * only changes the matrix. On release the translation is clamped to the edges and any zoom below 1
 * is reset.
 */
package com.obrilio.baby.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class MatrixDrawingView extends View {


    /**
     * Set when a second pointer goes down and kept until the next ACTION_DOWN, so after a pinch
     * the remaining finger does not draw.
     */
    private boolean isTouchDragOrZoom = false;
    /**
     * Upper bound on the horizontal scale factor, enforced by scaleMatrix.
     */
    private float MAX_SCALE = 10.0f;
    /**
     * bitmapMatrix is reset to orgMatrix when zoom falls below 1. onDownMatrix snapshots
     * bitmapMatrix when the second finger goes down, and onMoveMatrix is rebuilt from that
     * snapshot on each move so scaling does not compound.
     */
    Matrix orgMatrix = new Matrix();
    Matrix bitmapMatrix = new Matrix();
    Matrix onDownMatrix = new Matrix();
    Matrix onMoveMatrix = new Matrix();
    PointF mDownMidPoint = new PointF();
    private float onDownDist;
    private GestureDetector mGestureDetector;

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Clamps the factor so the resulting scale stays at most MAX_SCALE. At scale 4, a request of 3
     * would give 12, so it becomes 2.5 and the result is 10. Scales around mid and returns the
     * factor applied.
     */
    private float scaleMatrix(Matrix matrix, float scale, PointF mid) {
        float[] nums = new float[9];
        matrix.getValues(nums);
        if (nums[Matrix.MSCALE_X] * scale > MAX_SCALE) {
            scale = MAX_SCALE / nums[Matrix.MSCALE_X];
        }
        matrix.postScale(scale, scale, mid.x, mid.y);
        return scale;
    }

    /**
     * Returns the horizontal scale minus 1, which is negative when zoomed out below the original
     * size.
     */
    private float checkScaled() {
        float[] v = new float[9];
        bitmapMatrix.getValues(v);
        return v[Matrix.MSCALE_X] - 1;
    }

    /**
     * Corrects the translation first, then resets to orgMatrix if zoomed out, which discards that
     * correction too.
     */
    private void checkRest() {
        float[] values = new float[9];
        bitmapMatrix.getValues(values);
        float transX = 0;
        float transY = 0;
        transX = checkDxBound(values, 0);
        transY = checkDyBound(values, 0);

        bitmapMatrix.postTranslate(transX, transY);
        if (checkScaled() < 0) {
            bitmapMatrix.set(orgMatrix);
        }
    }

    /**
     * Returns the shift that keeps the scaled content covering the view horizontally, or no shift
     * when the content is not wider than the view. A gap at the left pulls the content back to 0,
     * and a gap at the right pins its right edge. Example: width 1000 at scale 2 is 2000 wide, so
     * translation may range from -1000 to 0, and at -1200 the result is 200.
     */
    private float checkDxBound(float[] values, float deltaX) {
        float width = getWidth();
        float curWidth = getMeasuredWidth();
        if (values[Matrix.MSCALE_X] * curWidth <= width) {
            return 0;
        }
        if (values[Matrix.MTRANS_X] + deltaX > 0) {
            deltaX = -values[Matrix.MTRANS_X];
        } else if (values[Matrix.MTRANS_X] + deltaX < -(values[Matrix.MSCALE_X] * curWidth - width)) {
            deltaX = -(curWidth * values[Matrix.MSCALE_X] - width) - values[Matrix.MTRANS_X];
        }
        return deltaX;

    }

    /**
     * Vertical counterpart of checkDxBound, using the Y scale and translation.
     */
    private float checkDyBound(float[] values, float deltaY) {
        float height = getHeight();
        float curHeight = getMeasuredHeight();
        if (values[Matrix.MSCALE_Y] * curHeight <= height) {
            return 0;
        }
        if (values[Matrix.MTRANS_Y] + deltaY > 0) {
            deltaY = -values[Matrix.MTRANS_Y];
        } else if (values[Matrix.MTRANS_Y] + deltaY < -(values[Matrix.MSCALE_Y] * curHeight - height)) {
            deltaY = -(curHeight * values[Matrix.MSCALE_Y] - height) - values[Matrix.MTRANS_Y];
        }
        return deltaY;
    }

    public MatrixDrawingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MatrixDrawingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MatrixDrawingView(Context context) {
        super(context);
        init();
    }

    /**
     * Called from every constructor. A subclass overriding it must call super, or the gesture
     * detector stays null.
     */
    protected void init() {
        MyGestureListener mGestureListener = new MyGestureListener();
        mGestureDetector = new GestureDetector(mGestureListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Applies the zoom so anything drawn after super.onDraw is scaled and shifted. The filter
        // adds anti-aliasing and bitmap filtering to every paint used on this canvas.
        canvas.concat(getMatrix());
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The detector sees every event first, for tap detection. Its result is ignored, so the
        // listener's return values have no effect here.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isTouchDragOrZoom = false;
                callDrawTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch ends with bounds correction only. A plain touch passes its up or cancel
                // on to the drawing code.
                if (isTouchDragOrZoom) {
                    checkRest();
                } else {
                    callDrawTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Lets the subclass drop its single-finger state before the gesture turns into
                // zoom. It then records the starting matrix, finger distance and midpoint that
                // later moves are measured against.
                resetMovePoints();
                isTouchDragOrZoom = true;
                onDownMatrix.set(bitmapMatrix);
                onDownDist = spacing(event);
                midPoint(mDownMidPoint, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (isTouchDragOrZoom) {
                    checkRest();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchDragOrZoom) {
                    // After one finger lifts, moves are swallowed without a redraw until the
                    // gesture ends.
                    if (event.getPointerCount() < 2) {
                        return true;
                    }
                    float newDist = spacing(event);
                    // Finger distances under 10px are skipped, which stops the scale ratio from
                    // collapsing when the fingers nearly meet.
                    if (newDist < 10f) {
                        break;
                    }

                    onMoveMatrix.set(onDownMatrix);
                    // Scale is relative to the distance at pointer down: fingers 200px apart that
                    // spread to 300px give 1.5, applied to the snapshot. The midpoint's movement
                    // is then added as translation.
                    float scale = newDist / onDownDist;
                    scaleMatrix(onMoveMatrix, scale, mDownMidPoint);
                    PointF midPoint = new PointF();
                    midPoint(midPoint, event);
                    onMoveMatrix.postTranslate(midPoint.x - mDownMidPoint.x, midPoint.y
                            - mDownMidPoint.y);

                    bitmapMatrix.set(onMoveMatrix);
                } else {
                    callDrawTouchEvent(event);
                }
                break;
        }
        if (isTouchDragOrZoom) {
            invalidate();
        }
        return true;
    }

    public abstract boolean onDrawTouchEvent(MotionEvent event);

    /**
     * Maps the event into content coordinates and clamps it to 0 through the measured size minus
     * 1, so strokes dragged off the content stay on its edge.
     */
    private void callDrawTouchEvent(MotionEvent event) {
        MotionEvent tunnelEvent = transMotionEvent(event);
        event = tunnelEvent;
        float x = event.getX();
        float y = event.getY();
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        if (x > getMeasuredWidth() - 1) x = getMeasuredWidth() - 1;
        if (y > getMeasuredHeight() - 1) y = getMeasuredHeight() - 1;
        event = MotionEvent.obtain(tunnelEvent);
        event.setLocation(x, y);
        onDrawTouchEvent(event);
    }

    public abstract void resetMovePoints();

    public abstract void onSingleClick(MotionEvent event);


    /**
     * Returns the live zoom matrix rather than a copy, replacing View's own getMatrix. Changing it
     * affects both drawing and touch mapping.
     */
    @Override
    public Matrix getMatrix() {
        return bitmapMatrix;
    }

    /**
     * Inverts scale and translation only, which is all this class applies. With scale 2 and
     * translation (-100,-50), a touch at (300,250) maps to (200,150).
     */
    private MotionEvent transMotionEvent(MotionEvent event) {
        float[] nums = new float[9];
        bitmapMatrix.getValues(nums);

        float tranX = nums[Matrix.MTRANS_X];
        float tranY = nums[Matrix.MTRANS_Y];
        float sx = nums[Matrix.MSCALE_X];
        float sy = nums[Matrix.MSCALE_Y];

        float x = event.getX();
        float y = event.getY();

        MotionEvent tunnelEvent = MotionEvent.obtain(event);
        tunnelEvent.setLocation((x - tranX) / sx, (y - tranY) / sy);
        return tunnelEvent;
    }

    class MyGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Taps that fall outside the content after mapping are consumed without calling
         * onSingleClick.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            MotionEvent tunnelEvent = transMotionEvent(event);
            float x = tunnelEvent.getX();
            float y = tunnelEvent.getY();
            if (x < 0) return true;
            if (y < 0) return true;
            if (x >= getMeasuredWidth()) return true;
            if (y >= getMeasuredHeight()) return true;
            onSingleClick(tunnelEvent);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }
    }
}

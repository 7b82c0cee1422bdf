/*
 * Turns touch strokes into texture-stamped lines. Down, move and up build ControllerPoints with a
 * width, feed them to a Bezier, and sample the curve into mHWPointList. drawToPoint then stamps
 * the texture bitmap along each sampled segment with interpolated width and alpha. Subclasses
 * supply the texture and may override createPaint, calcNewWidth or handlerPoint. createPaint and
 * createTextureBitmap run from this constructor, before subclass field initializers have run.
 */
package com.obrilio.baby.draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.obrilio.baby.draw.MotionElement;
import com.obrilio.baby.draw.PenConfig;
import com.obrilio.baby.draw.bezier.Bezier;
import com.obrilio.baby.draw.bezier.ControllerPoint;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseBrushExtend extends BaseBrush {
    /**
     * Width at full pressure; stylus pressure scales it, and finger strokes derive from it.
     */
    public double mBaseWidth;
    /**
     * Sampled curve points still to be drawn; after each draw only the last one stays, so the next
     * batch joins on.
     */
    private ArrayList<ControllerPoint> mHWPointList = new ArrayList<>();
    private ControllerPoint mLastPoint = new ControllerPoint(0, 0);
    private float mDownDeltaX = 0;
    private float mDownDeltaY = 0;
    private Bezier mBezier = new Bezier();
    /**
     * True between down and the first move, so a tap with no movement ends with a point of full
     * base width instead of zero.
     */
    private boolean mIsOnlyDown = false;
    /**
     * Source rectangle covering the whole texture bitmap; it is reset whenever the texture is
     * rebuilt.
     */
    protected Rect mOldRect = new Rect();
    protected RectF mNeedDrawRect = new RectF();
    protected Context mContext;
    private Bitmap mBitmap;


    public BaseBrushExtend(Context context, int width, int penColor) {
        mContext = context;
        initPaint(width, penColor);
    }


    private void initPaint(int width, int penColor) {
        mPaint = BaseBrushExtend.this.createPaint(width, penColor);
        mBaseWidth = mPaint.getStrokeWidth();
        mBitmap = createTextureBitmap(mContext, mPaint.getColor());
        mOldRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        drawToPoint(canvas, mPaint);

    }

    public Paint mPaint;

    @Override
    public boolean onTouchEvent(MotionEvent event, Canvas mainCanvas) {
        // Works on a copy of the event, which is recycled once handling is done.
        MotionEvent mMotionEvent = MotionEvent.obtain(event);
        boolean needCallSuper = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(createMotionElement(mMotionEvent));
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(createMotionElement(mMotionEvent), mainCanvas);
                break;
            case MotionEvent.ACTION_UP:
                onUp(createMotionElement(mMotionEvent), mainCanvas);
                break;
            default:
                needCallSuper = true;
                break;
        }
        mMotionEvent.recycle();
        // Actions other than down, move and up, such as cancel, go to the base class, which
        // reports them unhandled.
        return needCallSuper ? super.onTouchEvent(event, mainCanvas) : true;
    }

    public void onDown(MotionElement mMotionElement) {
        mIsOnlyDown = true;
        mHWPointList.clear();
        ControllerPoint point = new ControllerPoint(mMotionElement.x, mMotionElement.y);
        // A finger gets 60% of the base width at the start of a stroke.
        if (mMotionElement.tooltype == MotionEvent.TOOL_TYPE_STYLUS)
            point.width = (float) (mMotionElement.pressure * mBaseWidth);
        else
            point.width = (float) (mBaseWidth * 0.6);
        mBezier.down(point);
        mLastPoint = point;
        mDownDeltaX = 0;
        mDownDeltaY = 0;
    }

    public void onMove(MotionElement mMotionElement, Canvas mainCanvas) {
        mIsOnlyDown = false;
        ControllerPoint point = new ControllerPoint(mMotionElement.x, mMotionElement.y);
        // stepDis is the distance from the last point; the delta sums add the absolute per-axis
        // travel since down, so downDis grows with stroke length, not net displacement.
        double stepDis = Math.hypot(point.x - mLastPoint.x, point.y - mLastPoint.y);
        mDownDeltaX += Math.abs(point.x - mLastPoint.x);
        mDownDeltaY += Math.abs(point.y - mLastPoint.y);
        double downDis = Math.hypot(mDownDeltaX, mDownDeltaY);
        if (mMotionElement.tooltype == MotionEvent.TOOL_TYPE_STYLUS)
            point.width = (float) (mMotionElement.pressure * mBaseWidth);
        else
            point.width = (float) calcNewWidth(stepDis, downDis);
        mBezier.addNode(point);
        createBezierPoint(stepDis);
        mLastPoint = point;
        // Each move paints at once onto the main canvas.
        draw(mainCanvas);
    }

    public void onUp(MotionElement mMotionElement, Canvas mainCanvas) {
        ControllerPoint point = new ControllerPoint(mMotionElement.x, mMotionElement.y);
        double mStepDistance = Math.hypot(point.x - mLastPoint.x, point.y - mLastPoint.y);
        if (mMotionElement.tooltype == MotionEvent.TOOL_TYPE_STYLUS)
            point.width = (float) (mMotionElement.pressure * mBaseWidth);
        else
            point.width = (float) (mIsOnlyDown ? mBaseWidth : 0);
        mBezier.addNode(point);
        // Samples once toward the final node and once more after end() to flush the rest of the
        // curve before drawing.
        createBezierPoint(mStepDistance);
        mBezier.end();
        createBezierPoint(mStepDistance);
        draw(mainCanvas);
        // Drops the leftover joining point so the next stroke does not connect to this one.
        clear();
        mIsOnlyDown = false;
    }

    /**
     * Constant width here; subclasses may vary it with speed (stepDistance) and stroke length
     * (downDis). Stylus input bypasses it.
     */
    public double calcNewWidth(double stepDistance, double downDis) {
        return mBaseWidth;
    }


    public MotionElement createMotionElement(MotionEvent event) {
        return new MotionElement(event.getX(), event.getY(), event.getPressure(), event.getToolType(0));
    }

    @Override
    public void clear() {
        mHWPointList.clear();
    }

    public void release() {
        clear();
        mPaint = null;
        if (mBitmap != null && !mBitmap.isRecycled())
            mBitmap.recycle();
        mBitmap = null;
        mContext = null;
        mBezier = null;
    }

    public Paint getPaint() {
        return mPaint;
    }

    /**
     * Draws consecutive pairs and consumes them: [p0, p1, p2] draws p0-p1 and p1-p2 and leaves
     * [p2]. A single point draws nothing and is kept.
     */
    protected void drawToPoint(Canvas canvas, Paint p) {
        if (mHWPointList == null || mHWPointList.size() < 1) {
            return;
        }
        if (mHWPointList.size() >= 2) {
            Iterator<ControllerPoint> it;
            ControllerPoint oldPoint;
            ControllerPoint point = mHWPointList.remove(0);
            it = mHWPointList.iterator();
            while (it.hasNext()) {
                oldPoint = point;
                point = it.next();
                doNeetToDoDraw(canvas, oldPoint, point, p);
                it.remove();
            }
            mHWPointList.add(point);
        }
    }

    protected void createBezierPoint(double stepDistance) {
        // The cast applies to stepDistance before the integer division, and the +1 guarantees at
        // least one sample even when the distance is zero. t runs from 0 in steps of 1/stepNum
        // while below 1.
        int stepNum = (int) stepDistance / PenConfig.STEPFACTOR + 1;
        double step = 1.0 / stepNum;
        ControllerPoint nPoint;
        for (double t = 0; t < 1.0; t += step) {
            nPoint = handlerPoint(mBezier.getPoint(t));
            mHWPointList.add(nPoint);
        }
    }

    protected ControllerPoint handlerPoint(ControllerPoint controllerPoint) {
        return controllerPoint;
    }


    protected void doNeetToDoDraw(Canvas canvas, ControllerPoint a, ControllerPoint b, Paint p) {
        drawLine(canvas, a.x, a.y, a.width, a.alpha, b.x, b.y, b.width, b.alpha, p);
    }

    /**
     * Stamp spacing grows with paint width: 1 px under 6, 3 px over 60, otherwise 2. For example,
     * a 10 px segment at spacing 2 gives 10/2 + 1 = 6 stamps, each moving a sixth of the way.
     */
    protected void drawLine(Canvas canvas, double x, double y, double width, int alpha, double toX, double toY, double toWidth, int toAlpha, Paint p) {
        int step = 1;
        float lineWidth = p.getStrokeWidth();
        if (lineWidth < 6) {
            step = 1;
        } else if (lineWidth > 60) {
            step = 3;
        } else {
            step = 2;
        }
        int numStep = (int) (Math.hypot(x - toX, y - toY) / step) + 1;
        double stepX = (toX - x) / numStep;
        double stepY = (toY - y) / numStep;
        double scale = (toWidth - width) / numStep;
        double stepA = (toAlpha - alpha) / numStep;
        for (int i = 0; i < numStep; i++) {
            // Stamps are never narrower than 1.5 px.
            if (width < 1.5) {
                width = 1.5;
            }
            double drawWidth = width;
            mNeedDrawRect.set((float) (x - drawWidth / 2.0), (float) (y - drawWidth / 2.0),
                    (float) (x + drawWidth / 2.0), (float) (y + drawWidth / 2.0));
            p.setAlpha(alpha);
            // The whole texture is scaled into a square of the current width centered on the
            // point.
            canvas.drawBitmap(mBitmap, mOldRect, mNeedDrawRect, p);
            x += stepX;
            y += stepY;
            width += scale;
            alpha += stepA;
        }
    }

    public abstract Bitmap createTextureBitmap(Context context, int penColor);

    /**
     * The color is baked into the texture, so changing it recycles and rebuilds the texture and
     * its source rectangle.
     */
    @Override
    public void setPenColor(int penColor) {
         if (mBitmap != null && !mBitmap.isRecycled())
            mBitmap.recycle();
        mBitmap = null;
        mPaint.setColor(penColor);
        mBitmap = createTextureBitmap(mContext, mPaint.getColor());
        mOldRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    public int getPenColor() {
        return mPaint.getColor();
    }

    @Override
    public void setStrokeWidth(int width) {
        mPaint.setStrokeWidth(width);
        // Only later points use the new base width; points already sampled keep theirs.
        mBaseWidth = width;
    }

    public Paint createPaint(int width, int penColor) {
        Paint paint = new Paint();
        paint.setColor(penColor);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAlpha(255);
        paint.setAntiAlias(true);
        paint.setStrokeMiter(1.0f);
        return paint;
    }

    public int getStrokeWidth() {
        return (int) mBaseWidth;
    }

}

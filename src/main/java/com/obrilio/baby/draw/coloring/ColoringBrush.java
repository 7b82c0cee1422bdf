/*
 * Turns touch events in draw and eraser modes into round stamps on a canvas over the controller's
 * temporary bitmap. View coordinates are multiplied by the controller's scale to get bitmap
 * pixels. On touch down inside a fillable region, the committed pixels are copied to the temporary
 * buffer and the tapped region is cleared to transparent. The DST_ATOP paint then shows its colour
 * only where that bitmap is transparent, which keeps strokes inside the region. On touch up the
 * temporary bitmap is drawn onto the source bitmap, and the controller's pixel array is refreshed
 * from the result.
 */
package com.obrilio.baby.draw.coloring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import com.obrilio.baby.draw.PenConfig;
import com.obrilio.baby.draw.coloring.fill.FillDataController;
import com.obrilio.baby.draw.coloring.fill.ScanLineFill;

public class ColoringBrush {
    /**
     * Local copy of the current paint.
     */
    private final Paint mDrawPaint;
    /**
     * Last touch position in bitmap coordinates; it is the start of the next interpolated segment.
     */
    private float mLastX;
    private float mLastY;
    /**
     * 滑动过程
     */
    private float mDownDeltaX = 0F;
    /**
     * Together with mDownDeltaX, sums the absolute x and y travel since touch down.
     */
    private float mDownDeltaY = 0F;
    /**
     * Set on down and move, cleared on up.
     */
    boolean mdrawTemp = false;

    public ColoringBrush(int color) {
        mDrawPaint = new Paint();
        mDrawPaint.setStrokeWidth(0);
        mDrawPaint.setColor(color);
        mDrawPaint.setAntiAlias(true);
        mDrawPaint.setFilterBitmap(true);
        mDrawPaint.setStyle(Paint.Style.FILL);
        // With Porter-Duff DST_ATOP, an opaque destination pixel under the circle stays as it is,
        // and the paint colour appears where the destination is transparent.
        mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
    }

    public void onTouchEvent(MotionEvent event, Canvas canvas, FillDataController mController, FillMode fillMode) {
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        if (action == MotionEvent.ACTION_DOWN) {
            mdrawTemp = true;
            mLastX = event.getX() * mController.getScaleX();
            mLastY = event.getY() * mController.getScaleY();
            byte[] srcFillData = mController.getSrcFillFlags();
            // Row-major index into the fill flags. The scaled touch point has to lie inside the
            // bitmap for this index to be valid.
            int offset = (int) mLastY * mController.getWidth() + (int) mLastX;
            if (srcFillData[offset] != 0) {
                // 如果数据不为0，表示不是线条或颜色交界处
                fillColorToTemp((int) mLastX, (int) mLastY, mController);
            }
            // The accumulated travel that drives the eraser width restarts with each stroke.
            mDownDeltaX = 0F;
            mDownDeltaY = 0F;
            // Draw mode sets the fill colour once per stroke, and move events reuse whatever
            // colour the paint holds, so eraser strokes stay white. The eraser's first dot uses a
            // third of the draw radius.
            if (fillMode == FillMode.DRAW) {
                mDrawPaint.setColor(mController.getFillColor());
                canvas.drawCircle((int) mLastX, (int) mLastY, mController.getStrokeWidth() / 2f, mDrawPaint);
            } else {
                mDrawPaint.setColor(Color.WHITE);
                canvas.drawCircle((int) mLastX, (int) mLastY, mController.getStrokeWidth() / 6f, mDrawPaint);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            mdrawTemp = true;
            float curX = event.getX() * mController.getScaleX();
            float curY = event.getY() * mController.getScaleY();
            float dx = mLastX - curX;
            float dy = mLastY - curY;
            double dis = Math.hypot(dx, dy);
            float lineWidth;
            if (fillMode == FillMode.DRAW) {
                lineWidth = mController.getStrokeWidth();
            } else {
                // In eraser mode the width grows with the total travel since touch down, summed
                // per axis.
                mDownDeltaX += Math.abs(dx);
                mDownDeltaY += Math.abs(dy);
                double downDis = Math.hypot(mDownDeltaX, mDownDeltaY);
                lineWidth = (int) calcNewWidth(dis, downDis);
            }
            // Stamps are one per pixel of distance, plus one. A move of 3.5 pixels gives 4 stamps
            // spaced a quarter of the move apart, starting at the previous point. The current
            // point gets stamped as the first stamp of the next move.
            int pathCount = (int) (dis / 1) + 1;//1内插值个数

            float offsetX = (curX - mLastX) / pathCount;
            float offsetY = (curY - mLastY) / pathCount;

            float drawX = mLastX;
            float drawY = mLastY;
            for (int index = 0; index < pathCount; index++) {
                canvas.drawCircle((int) drawX, (int) drawY, lineWidth / 2f, mDrawPaint);
                drawX += offsetX;
                drawY += offsetY;
            }
            // Stored in bitmap coordinates, the same as curX and curY.
            mLastX = event.getX() * mController.getScaleX();
            mLastY = event.getY() * mController.getScaleY();
        } else if (action == MotionEvent.ACTION_UP) {
            mdrawTemp = false;
            // The merge also reads the source bitmap back into the pixel array, so later fills and
            // undo snapshots include this stroke.
            drawTempBitmap2Src(mController);
            return;
        }
    }

    /**
     * True from touch down until touch up; ColoringView draws the temporary bitmap only while this
     * holds.
     */
    public boolean isDrawTemp() {
        return mdrawTemp;
    }

    public void clearPoints(FillDataController mController) {
        resetDraw(mController);
    }

    private void drawTempBitmap2Src(FillDataController mController) {
        Bitmap bitmap = mController.getSrcBitmap();
        Canvas srcLayerCanvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        srcLayerCanvas.drawBitmap(mController.getTempBitmap(), 0, 0, paint);
        bitmap.getPixels(mController.getPixels(), 0, mController.getWidth(), 0, 0, mController.getWidth(),
                mController.getHeight());
    }

    /**
     * Copies the committed pixels and source fill flags into the temporary buffers and bitmap.
     * This drops any uncommitted stroke and any cleared region.
     */
    private void resetDraw(FillDataController mController) {
        int[] pixels = mController.getPixels();
        int[] tempPixels = mController.getTempPixels();
        byte[] tempFillFlags = mController.getTempFillFlags();
        byte[] srcFillFlags = mController.getSrcFillFlags();
        int width = mController.getWidth();
        int height = mController.getHeight();
        System.arraycopy(pixels, 0, tempPixels, 0, pixels.length);
        System.arraycopy(srcFillFlags, 0, tempFillFlags, 0, width * height);
        Bitmap bitmap = mController.getTempBitmap();
        bitmap.setPixels(tempPixels, 0, width, 0, 0, width, height);
    }

    /**
     * touch down 的时候调用fill, srcFillFlags copy to tempFillFlags;
     * pixels copy to tempPixels
     * 然后tempBitmap添加上tempPixel即为touch之后效果。
     */
    private void fillColorToTemp(int x, int y, FillDataController mController) {
        int[] pixels = mController.getPixels();
        int[] tempPixels = mController.getTempPixels();
        byte[] tempFillFlags = mController.getTempFillFlags();
        byte[] srcFillFlags = mController.getSrcFillFlags();
        int width = mController.getWidth();
        int height = mController.getHeight();

        System.arraycopy(pixels, 0, tempPixels, 0, pixels.length);
        System.arraycopy(srcFillFlags, 0, tempFillFlags, 0, width * height);
        // Works on the copies and fills with 0, which as an ARGB int is fully transparent, so the
        // committed pixels and source flags keep their values.
        ScanLineFill.fill(x, y, width, height, tempFillFlags, tempPixels, 0);
        Bitmap bitmap = mController.getTempBitmap();
        bitmap.setPixels(tempPixels, 0, width, 0, 0, width, height);
    }

    /**
     * Width ranges from 2 to just under 6 default pen widths: downFactor is travel/800 capped at
     * 2, and factor is 1 - e^(-0.02 * distance). At distance 50 and travel 400, factor is about
     * 0.632 and downFactor is 0.5, giving about 2.63 default pen widths. The caller truncates the
     * result to int.
     */
    public double calcNewWidth(double distance, double downDistance) {
        double MAX_DOWN_DIS = 800;

        double downFactor = downDistance / MAX_DOWN_DIS;
        downFactor = downFactor > 2f ? 2f : downFactor;

        double factor = Math.exp(-(0.02f * distance));
        factor = 1 - factor;

        return PenConfig.getConfig().getDefaultPenWidth() * 2 * (downFactor * factor + 1);
    }
}

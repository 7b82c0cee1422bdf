/*
 * Shows a line-art picture the user colours in, either by tapping a region to flood-fill it or by
 * drawing strokes confined to a region. setBitmap stores a new picture and forces a layout. The
 * next onMeasure runs handlerBitmap once: it scales the picture to the working size, derives
 * per-pixel fill flags, and sets up the FillDataController, the temporary bitmap and its canvas,
 * the ColoringBrush and a fresh UndoAndRedo history; the original is then recycled. Taps in fill
 * mode run a scan-line fill on the source pixels, and touches in the other modes go to the brush.
 * Each finished fill or stroke pushes the pixel array onto the history and raises paintCount.
 */
package com.obrilio.baby.draw.coloring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obrilio.baby.draw.IPaintView;
import com.obrilio.baby.draw.MatrixDrawingView;
import com.obrilio.baby.draw.PenConfig;
import com.obrilio.baby.draw.StorageInSDCard;
import com.obrilio.baby.draw.UndoAndRedo;
import com.obrilio.baby.draw.brush.BaseBrush;
import com.obrilio.baby.draw.coloring.fill.FillDataController;
import com.obrilio.baby.draw.coloring.fill.ScanLineFill;

public class ColoringView extends MatrixDrawingView implements IPaintView {

    /**
     * Fill by default; setBucket and setBrush switch it.
     */
    private FillMode mFillMode = FillMode.FILL;

    private FillDataController mController = null;

    /**
     * Set by setBitmap so the next onMeasure rebuilds every buffer, then cleared so later measures
     * skip that work.
     */
    private boolean mNeedMeasure = true;
    private Context mContext;
    private BaseBrush bucketBrush;
    /**
     * Number of fills and strokes applied; undo lowers it and redo raises it again.
     */
    private int paintCount;

    /**
     * orig bitmap
     */
    private Bitmap mOriginalBitmap;

    public ColoringView(Context context) {
        super(context);
    }

    public ColoringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return;
        }
        mContext = context;
        // An original that onMeasure has not yet consumed is recycled before it is replaced.
        Bitmap oldBitmap = mOriginalBitmap;
        mOriginalBitmap = null;
        if (oldBitmap != null && !oldBitmap.isRecycled()) {
            oldBitmap.recycle();
        }
        // 获取原图
        mOriginalBitmap = bitmap;
        mNeedMeasure = true;
        // forceLayout plus requestLayout make onMeasure run again, and that is where the new
        // picture is processed.
        this.forceLayout();
        this.requestLayout();
    }

    /*
     * 获取原图中，颜色边界哪些位置不能计算，只画线，取值（0/1）
     */
    private void findFillFlags(byte[] mFillFlags, int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            // The signed shift keeps alpha and red. For an opaque pixel with red r it gives r -
            // 256, so this value is 256 - r: red 255 gives 1 (fillable) and red 0 gives 256
            // (line). Opaque pixels with red above 96 are therefore fillable. A fully transparent
            // pixel gives 0 or less and is also marked fillable.
            int alpha = 255 - ((pixels[i] >> 16) + 255);
            mFillFlags[i] = (byte) (alpha < 160 ? 1 : 0);
        }
    }

    private void handlerBitmap(int bitmapWidth, int bitmapHeight) {
        // From Android M on, the working size equals the measured view size, so both scales are 1.
        // Below that the preset size is kept. For example, a 1080 preset width on a 540 view gives
        // scaleX 2, mapping a touch at x 100 to pixel 200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PenConfig.DEFAULT_BITMAP_WIDTH = bitmapWidth;
            PenConfig.DEFAULT_BITMAP_HEIGHT = bitmapHeight;
        }

        float scaleX = PenConfig.DEFAULT_BITMAP_WIDTH / (float) bitmapWidth;
        float scaleY = PenConfig.DEFAULT_BITMAP_HEIGHT / (float) bitmapHeight;

        int w = (int) PenConfig.DEFAULT_BITMAP_WIDTH, h = (int) PenConfig.DEFAULT_BITMAP_HEIGHT;

        Bitmap bitmap = Bitmap.createScaledBitmap(mOriginalBitmap, w, h, true);
        // An immutable original already at this size comes back as itself, so a mutable copy is
        // made: onMeasure recycles the original, and fills write into this bitmap.
        if (bitmap == mOriginalBitmap) {
            bitmap = mOriginalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Pixels and fill flags share row-major order, with one entry per pixel of the working
        // size.
        int pixelsLength = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[pixelsLength];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        byte[] mFillFlags = new byte[pixelsLength];
        findFillFlags(mFillFlags, pixels);
        createController(bitmap, w, h, pixels, mFillFlags, scaleX, scaleY);

        // Holds the stroke in progress. It has the working size, so brush coordinates need no
        // further scaling.
        Bitmap tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mController.setTempBitmap(tempBitmap);

        //给mDrawCanvas赋值
        mDrawCanvas = new Canvas(tempBitmap);//mDrawCanvas用于着色或者绘制线条
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas, and clears no
        // flags.
        PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mDrawCanvas.setDrawFilter(drawFilter);

        mColoringBrush = new ColoringBrush(mController.getFillColor());

        // Bitmaps held by the previous history are freed before it is replaced.
        if (mUndoAndRedo != null) {
            mUndoAndRedo.freeBitmaps();
        }
        mUndoAndRedo = new UndoAndRedo(w, h);
        // The scaled picture is the first state, and undo cannot go back past it.
        mUndoAndRedo.setFirstBitmap(bitmap);

    }

    private void createController(Bitmap bitmap, int w, int h, int[] pixels, byte[] mFillFlags, float scaleX, float scaleY) {
        // The controller is reused across pictures, releasing what it held for the previous one.
        if (mController == null) {
            mController = new FillDataController();
        } else {
            mController.release();
        }

        mController.setSrcBitmap(bitmap);
        mController.setWidth(w);
        mController.setHeight(h);
        mController.setPixels(pixels);
        mController.setSrcFillFlags(mFillFlags);
        mController.setTempFillFlag(new byte[w * h]);
        mController.setTempPixels(new int[w * h]);
        mController.setFillColor(PenConfig.getConfig().getDefaultPenColor());
        // The default stroke is eight default pen widths, converted to bitmap pixels by scaleX.
        mController.setStrokeWidth((int) (PenConfig.getConfig().getDefaultPenWidth() * 8 * scaleX));
        mController.setScaleX(scaleX);
        mController.setScaleY(scaleY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mOriginalBitmap == null)
            return;
        // 填充数组获取
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        // 如果不需要重置，则直接返回
        if (!mNeedMeasure) {
            return;
        }
        mNeedMeasure = false;
        handlerBitmap(getMeasuredWidth(), getMeasuredHeight());
        // The controller keeps the scaled copy, so the original is no longer needed.
        if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
    }

    public String saveBitmap() {

        int width = mController.getWidth();
        int height = mController.getHeight();
        Bitmap srcBitmap = mController.getSrcBitmap();
        // Compositing over white turns transparent pixels white in the saved image. The returned
        // string is whatever the storage helper returns.
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas totalCanvas = new Canvas(resultBitmap);
        totalCanvas.drawColor(Color.WHITE);
        totalCanvas.drawBitmap(srcBitmap, 0f, 0f, null);

        return StorageInSDCard.saveBitmapInExternalStorage(resultBitmap, mContext);

    }

    public Bitmap getSaveBitmap() {
        // Returns the live source bitmap, which later fills and strokes keep changing.
        return mController.getSrcBitmap();
    }

    public int getPaintCount() {
        return paintCount;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mController == null) {
            return;
        }
        canvas.save();
        // Content lives at the working bitmap size, and scaling by the inverse of the touch scale
        // draws it at view size.
        canvas.scale(1f / mController.getScaleX(), 1f / mController.getScaleY());//PS:这一句很关键

        if (mController.getSrcBitmap() != null) {
            canvas.drawBitmap(mController.getSrcBitmap(), 0, 0, null);//底图+线条形状LineForms+所有色彩填充
        }
        // The temporary bitmap shows the stroke in progress above the committed image, but only
        // until touch up merges it into the source bitmap.
        if (mColoringBrush.isDrawTemp() && (mFillMode == FillMode.DRAW || mFillMode == FillMode.ERASER)) {
            if (mController.getTempBitmap() != null){
                canvas.drawBitmap(mController.getTempBitmap(), 0, 0, null);//绘图笔触 临时单独Bitmap
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onDrawTouchEvent(MotionEvent event) {
        if (mController == null) {
            return false;
        }
        if (mFillMode != FillMode.FILL) {
            // The brush runs first, so on a plain touch up its merge has already refreshed the
            // pixel array before the snapshot is recorded.
            mColoringBrush.onTouchEvent(event, mDrawCanvas, mController, mFillMode);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mUndoAndRedo.addBitmap(mController.getPixels());
                paintCount++;
            }
        }
        this.invalidate();
        // Events are consumed even in fill mode.
        return true;
    }

    @Override
    public void onSingleClick(MotionEvent event) {
        if (mFillMode == FillMode.FILL) {
            int x = (int) (event.getX() * mController.getScaleX());
            int y = (int) (event.getY() * mController.getScaleY());
            byte[] srcFillData = mController.getSrcFillFlags();
            // Taps on line pixels (flag 0) are ignored, so they neither fill nor add an undo step.
            // The scaled tap has to fall inside the bitmap.
            int offset = y * mController.getWidth() + x;
            if (srcFillData[offset] != 0) {
                fillColorToSrc(x, y);
                mUndoAndRedo.addBitmap(mController.getPixels());
                paintCount++;
            }
        }
    }


    @Override
    public void resetMovePoints() {
        if (mFillMode != FillMode.FILL) {
            // Rebuilds the temporary buffers from the committed pixels, dropping an unfinished
            // stroke.
            mColoringBrush.clearPoints(mController);
            this.invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 单击填充：srcFillFlags copy to tempFillFlags;
     * 然后srcBitmap填充拿到的pixels
     */
    private void fillColorToSrc(int x, int y) {
        int[] pixels = mController.getPixels();
        byte[] tempFillFlags = mController.getTempFillFlags();
        byte[] srcFillFlags = mController.getSrcFillFlags();

        int width = mController.getWidth();
        int height = mController.getHeight();

        // The fill works on a copy of the flags, so srcFillFlags keeps the values built from the
        // picture, and every later fill starts from them.
        System.arraycopy(srcFillFlags, 0, tempFillFlags, 0, width * height);

        //重设pixels
        ScanLineFill.fill(x, y, width, height, tempFillFlags, pixels, mController.getFillColor());
        Bitmap bitmap = mController.getSrcBitmap();
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        invalidate();

    }


    @Override
    public void setPaintColor(int color) {
        if (mController != null) {
            mController.setFillColor(color);
        }

    }

    public void setFillMode(FillMode fillMode) {
        this.mFillMode = fillMode;
    }

    public FillMode getFillMode() {
        return mFillMode;
    }

    public void setStrokeWidth(int width) {
        if (mController != null) {
            // Widths passed in are in view pixels and are converted to bitmap pixels here.
            mController.setStrokeWidth((int) (width * mController.getScaleX()));
        }

    }

    @Override
    public void setBrush(BaseBrush brush) {
        // Choosing a brush switches to draw mode with that brush's width and colour.
        if (brush != null) {
            this.setStrokeWidth(brush.getStrokeWidth());
            this.setFillMode(FillMode.DRAW);
            this.setPaintColor(brush.getPenColor());
        }
    }


    @Override
    public void setBucket(boolean isBucket) {
        if (isBucket) {
            this.setFillMode(FillMode.FILL);
        } else {
            this.setFillMode(FillMode.DRAW);
        }
    }

    @Override
    public void undo() {
        if (mUndoAndRedo != null && !mUndoAndRedo.currentIsFirst()) {
            // The temporary pixel array receives the snapshot as scratch space, and
            // updateAllPixels then copies it everywhere.
            int[] tmpPixels = mController.getTempPixels();
            mUndoAndRedo.undo(tmpPixels);
            updateAllPixels(tmpPixels);
            paintCount--;
        }
        this.invalidate();
    }

    @Override
    public boolean canUndo() {
        if (mUndoAndRedo != null && !mUndoAndRedo.currentIsFirst()) {
            return true;
        }
        return false;
    }

    @Override
    public void redo() {
        if (mUndoAndRedo != null && !mUndoAndRedo.currentIsLast()) {
            // Same scratch use as in undo, stepping forward in the history instead.
            int[] tmpPixels = mController.getTempPixels();
            mUndoAndRedo.redo(tmpPixels);
            updateAllPixels(tmpPixels);
            paintCount++;
        }
        this.invalidate();
    }

    @Override
    public boolean canRedo() {
        if (mUndoAndRedo != null && !mUndoAndRedo.currentIsLast()) {
            return true;
        }
        return false;
    }

    /**
     * Keeps both bitmaps and both pixel arrays identical, so the next fill or stroke starts from
     * the restored image.
     */
    private void updateAllPixels(int[] pixels) {
        mController.getSrcBitmap().setPixels(pixels, 0, mController.getWidth(), 0, 0, mController.getWidth(), mController.getHeight());
        mController.getTempBitmap().setPixels(pixels, 0, mController.getWidth(), 0, 0, mController.getWidth(), mController.getHeight());

        System.arraycopy(pixels, 0, mController.getPixels(), 0, mController.getPixels().length);
        System.arraycopy(pixels, 0, mController.getTempPixels(), 0, mController.getPixels().length);
    }


    private ColoringBrush mColoringBrush;
    private UndoAndRedo mUndoAndRedo;
    private Canvas mDrawCanvas;

    @Override
    public void destroy() {
        // Frees the history, the controller's buffers and any original not yet processed; after
        // this, onDraw and onDrawTouchEvent do nothing.
        if (mUndoAndRedo != null) {
            mUndoAndRedo.freeBitmaps();
            mUndoAndRedo = null;
        }
        if (mController != null) {
            mController.release();
            mController = null;
        }

        if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
    }

}

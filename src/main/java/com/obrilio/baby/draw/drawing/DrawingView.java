/*
 * A drawing board view whose strokes go into an off-screen ARGB bitmap kept at bitmap resolution
 * rather than view resolution. The first onMeasure with a positive size builds that bitmap, its
 * canvas, the brush, the sticker list and the undo history; until then the drawing, editing and
 * saving methods return early. Touches are scaled into bitmap space and offered to stickers first,
 * then to any pending geometry, and only then drawn with the brush or the bucket. Each finger lift
 * records an undo step. onDraw scales back down and layers background, strokes, pending geometry
 * and stickers.
 */
package com.obrilio.baby.draw.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.obrilio.baby.common.utils.BitmapUtils;
import com.obrilio.baby.draw.IPaintView;
import com.obrilio.baby.draw.MatrixDrawingView;
import com.obrilio.baby.draw.PenConfig;
import com.obrilio.baby.draw.StorageInSDCard;
import com.obrilio.baby.draw.UndoAndRedo;
import com.obrilio.baby.draw.brush.BaseBrush;
import com.obrilio.baby.draw.brush.PencilBrush;
import com.obrilio.baby.draw.geometry.BasicGeometry;
import com.obrilio.baby.draw.sticker.StickerBitmap;
import com.obrilio.baby.draw.sticker.StickerBitmapList;

/**
 * 画画板
 */

public class DrawingView extends MatrixDrawingView implements IPaintView {
    private static final String TAG = "DrawPenView";

    /**
     * Rises on each finger lift and each redo and falls on each undo.
     */
    private int paintCount;

    private Canvas mCanvas;     // canvas

    private Bitmap mBgBitmap;   // background bitmap
    private Bitmap mCanvasBitmap;   // 未保存时的临时绘图画布

    /**
     * Offset at which the background is drawn; every assignment here sets it to the origin.
     */
    private Point mBgPoint;

    private BaseBrush mStokeBrushPen;

    private int mPenColor = PenConfig.getConfig().getDefaultPenColor();
    private int mStrokeWidth = PenConfig.getConfig().getDefaultPenWidth();

    // draw with the bucket
    private boolean mIsBucket;

    // draw the basic graphic
    private BasicGeometry mBasicGeometry;

    /**
     * Bitmap pixels per view pixel, set once in initParameter: touch coordinates are multiplied by
     * these, and onDraw divides by them.
     */
    private float mBitmapScaleX;
    private float mBitmapScaleY;

    private boolean mInitialized = false;

    // undo
    private UndoAndRedo mUndoAndRedo;
    private StickerBitmapList mStickerList; // sticker


    public DrawingView(Context context) {
        super(context);
        mBgPoint = new Point(0, 0);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPoint = new Point(0, 0);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBgPoint = new Point(0, 0);
    }

    /**
     * Runs only once, so later size changes do not rebuild the bitmap or the undo history.
     */
    private void initParameter(int width, int height) {
        if(mInitialized) return;
        mInitialized = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PenConfig.DEFAULT_BITMAP_WIDTH = width;
            PenConfig.DEFAULT_BITMAP_HEIGHT = height;
        }

        // From Android M on, the bitmap size was just set to the view size, which makes both
        // scales 1. Below that the preset size is kept: for example, a 1080-wide bitmap on a
        // 540-wide view gives a scale of 2.
        mBitmapScaleX = PenConfig.DEFAULT_BITMAP_WIDTH / width;
        mBitmapScaleY = PenConfig.DEFAULT_BITMAP_HEIGHT / height;

        // create a bitmap to draw
        int mWidth = (int) PenConfig.DEFAULT_BITMAP_WIDTH;
        int mHeight = (int) PenConfig.DEFAULT_BITMAP_HEIGHT;
        mCanvasBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

        // initialize Paint-Pen
        mStokeBrushPen = new PencilBrush(getContext(), (int)(mStrokeWidth * 4 * mBitmapScaleX), mPenColor);
        // initCanvas must run after the bitmap exists, since the canvas wraps it, and before the
        // sticker list, which is given that canvas.
        initCanvas();
        mStickerList = new StickerBitmapList(getContext(), mCanvas, mWidth, mHeight);

        mUndoAndRedo = new UndoAndRedo(mWidth, mHeight);
        paintCount = 0;
    }

    public int getPaintCount() {
        return paintCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // Measuring can happen with zero size and more than once; initParameter ignores every call
        // after the first one that gets a positive size.
        if(width > 0 && height > 0) {
            initParameter(width, height);
        }
    }

    private void initCanvas() {
        // initialize canvas
        mCanvas = new Canvas(mCanvasBitmap);
        mCanvas.drawColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!mInitialized) return;

        super.onDraw(canvas);

        canvas.save();

        // 缩放
        canvas.scale(1f / mBitmapScaleX, 1f / mBitmapScaleY);

        //　绘制背景
        if(mBgBitmap != null) {
            canvas.drawBitmap(mBgBitmap, mBgPoint.x, mBgPoint.y, null);
        }

        // 绘制笔画
        canvas.drawBitmap(mCanvasBitmap, 0, 0, null);   // draw canvas bitmap

        // 绘制几何图形
        if(mBasicGeometry != null) {
            // Pending geometry is drawn only onto the screen canvas here, not into mCanvasBitmap,
            // so it stays editable until realDrawGeometry bakes it in.
            mBasicGeometry.drawGraphic(canvas);
        }

        // 绘制贴纸
        mStickerList.drawStickerBitmapList(canvas);

        canvas.restore();
    }

    @Override
    public void setBrush(BaseBrush brush) {
        if(!mInitialized) return;

        mIsBucket = false;
        // The brush's own width is rescaled in place from view units into bitmap pixels.
        brush.setStrokeWidth((int) (brush.getStrokeWidth() * mBitmapScaleX));
        if(mStokeBrushPen != null) {
            mStokeBrushPen.release();
            mStokeBrushPen = null;
        }
        mStokeBrushPen = brush;

        invalidate();
    }

    @Override
    public boolean onDrawTouchEvent(MotionEvent event) {
        if(!mInitialized) return true;

        // A copy is moved into bitmap coordinates so the caller's event is left untouched; the
        // copy is recycled below.
        MotionEvent bitmapEvent = MotionEvent.obtain(event);
        bitmapEvent.setLocation(event.getX() * mBitmapScaleX, event.getY() * mBitmapScaleY);

        // If a sticker or the pending geometry consumes the event, nothing is drawn and no undo
        // step is recorded.
        if((!mStickerList.onTouchEvent(bitmapEvent)) &&
                (mBasicGeometry == null || !mBasicGeometry.onTouchEvent(bitmapEvent)))
        {
            // Touching the board anywhere else first commits any pending geometry into the stroke
            // bitmap.
            realDrawGeometry();
            if(mIsBucket) {
                if(bitmapEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Bucket mode paints the pen colour over the whole stroke bitmap once, on
                    // finger down, rather than filling a region.
                    mCanvas.drawColor(mPenColor);
                }
            } else {
                mStokeBrushPen.onTouchEvent(bitmapEvent, mCanvas);
            }

            if(bitmapEvent.getAction() == MotionEvent.ACTION_UP) {
                // Each finger lift hands the stroke bitmap to the history as a new undo step.
                mUndoAndRedo.addBitmap(mCanvasBitmap);
                paintCount++;
            }
        }

        bitmapEvent.recycle();

        // 刷新图像
        invalidate();

        return true;
    }

    @Override
    public void undo() {
        if(!mInitialized) return;

        // Undo stops at the first snapshot, so paintCount only falls when a step is actually
        // undone.
        if(!mUndoAndRedo.currentIsFirst()) {
            mUndoAndRedo.undo(mCanvasBitmap);
            paintCount--;
        }
        invalidate();
    }

    @Override
    public boolean canUndo() {
        return !mUndoAndRedo.currentIsFirst();
    }

    @Override
    public void redo() {
        if(!mInitialized) return;

        if(!mUndoAndRedo.currentIsLast()) {
            mUndoAndRedo.redo(mCanvasBitmap);
            paintCount++;
        }
        invalidate();
    }

    @Override
    public boolean canRedo() {
        return !mUndoAndRedo.currentIsLast();
    }

    public void realDrawGeometry() {
        if(!mInitialized) return;

        if(mBasicGeometry != null) {
            mBasicGeometry.drawGraphic(mCanvas);
            // Clearing the reference keeps onDraw and touch handling from treating the shape as
            // pending once it is baked in.
            mBasicGeometry = null;
        }
    }

    public void addBasicGeometry(BasicGeometry basicGeometry) {
        if(!mInitialized) return;

        // Only one geometry can be pending at a time; the previous one is committed before it is
        // replaced.
        realDrawGeometry();
        mBasicGeometry = basicGeometry;

        invalidate();
    }

    public void addStickerBitmap(Bitmap bitmap) {
        if(!mInitialized) return;

        mStickerList.setIsStickerToolsDraw(false, null);
        // A false return means the sticker list refused the new sticker, and a toast tells the
        // user there are too many.
        if(!mStickerList.addStickerBitmap(new StickerBitmap(mStickerList, bitmap))) {
            Toast.makeText(getContext(), "贴图太多了！", Toast.LENGTH_SHORT).show();
        }

        invalidate();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        if(!mInitialized) return;

        // A null bitmap leaves the current background unchanged.
        if(bitmap == null) return;

        // The old background is recycled before the scaled copy of the new one replaces it.
        if(mBgBitmap != null) {
            mBgBitmap.recycle();
            mBgBitmap = null;
        }

        // The copy is sized to the stroke bitmap, so it is drawn from the top-left corner. The
        // bitmap passed in is recycled below unless it came back as the copy itself, so callers
        // must not use it afterwards.
        mBgBitmap = Bitmap.createScaledBitmap(bitmap, mCanvasBitmap.getWidth(), mCanvasBitmap.getHeight(), false);
        mBgPoint = new Point();
        mBgPoint.x = 0;
        mBgPoint.y = 0;
        if (bitmap != mBgBitmap) {
            bitmap.recycle();
        }

        // refresh image
        invalidate();
    }

    // empty canvas
    public void reset() {
        if(!mInitialized) return;

        Paint paint = new Paint();
        // CLEAR mode sets every pixel of the stroke bitmap to transparent. The background,
        // stickers, pending geometry, undo history and paintCount are left as they are.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCanvas.drawPaint(paint);
        mStokeBrushPen.clear();
        invalidate();
    }

    @Override
    public void setPaintColor(int color) {
        if(!mInitialized) return;

        // The colour is also kept here because bucket mode reads mPenColor rather than the brush.
        mPenColor = color;
        mStokeBrushPen.setPenColor(mPenColor);
    }

    public void setStrokeWidth(int width) {
        if(!mInitialized) return;

        // Stored in bitmap pixels, so getStrokeWidth returns the scaled value: 10 at scale 2 gives
        // 20.
        mStrokeWidth = (int)(width * mBitmapScaleX);
        mStokeBrushPen.setStrokeWidth((int)(width * mBitmapScaleX));
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }

    // 保存图片并返回保存路径
    public String saveBitmap() {
        if(!mInitialized) return null;

        // The result is a new full-size bitmap layered like onDraw, but in bitmap coordinates and
        // over white, so transparent areas come out white.
        Bitmap bitmap = Bitmap.createBitmap(
                mCanvasBitmap.getWidth(),
                mCanvasBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if(mBgBitmap != null) {
            canvas.drawBitmap(mBgBitmap, mBgPoint.x, mBgPoint.y, null);
        } else {
            // Without a background, a white one is made and kept in mBgBitmap, so onDraw draws it
            // from then on.
            mBgBitmap = Bitmap.createBitmap(
                    mCanvasBitmap.getWidth(),
                    mCanvasBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            mBgBitmap = BitmapUtils.drawBg4Bitmap(Color.WHITE, mBgBitmap);
            canvas.drawBitmap(mBgBitmap,mBgPoint.x,mBgPoint.y, null);
        }
        canvas.drawBitmap(mCanvasBitmap, 0, 0,null);

        if(mBasicGeometry != null) {
            mBasicGeometry.drawGraphic(canvas);
        }

        mStickerList.drawStickerBitmapList(canvas);

        return StorageInSDCard.saveBitmapInExternalStorage(bitmap, getContext());
    }

    public Bitmap getBgBitmap() {
        return mBgBitmap;
    }

    public Bitmap getCanvasBitmap() {
        return mCanvasBitmap;
    }

    @Override
    public void onSingleClick(MotionEvent event) {

    }

    @Override
    public void resetMovePoints() {

    }

    @Override
    public void destroy() {
        // Each resource is checked before it is freed, so this can also be called before
        // initialization.
        if(mBgBitmap != null && !mBgBitmap.isRecycled()) {
            mBgBitmap.recycle();
        }
        if(mCanvasBitmap != null && !mCanvasBitmap.isRecycled()) {
            mCanvasBitmap.recycle();
        }
        if(mStokeBrushPen != null) {
            mStokeBrushPen.release();
        }
        if(mUndoAndRedo != null) {
            mUndoAndRedo.freeBitmaps();
        }
        if(mStickerList != null) {
            mStickerList.freeBitmaps();
        }
    }

    @Override
    public void setBucket(boolean flag) {
        // Only a flag is set, so no initialization check is needed; setBrush turns bucket mode off
        // again.
        mIsBucket = flag;
    }
}

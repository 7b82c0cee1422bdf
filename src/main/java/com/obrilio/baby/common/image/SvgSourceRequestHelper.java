/*
 * Shows SVG images in ImageViews by rasterising them to bitmaps kept in two caches keyed by
 * address: an in-memory LruCache and PNG files named by the MD5 of the address. A display call
 * records the wanted address for the view, tries memory, then disk, which also fills memory, and
 * on a miss hands the work to one of three pool threads. That thread fetches or receives the SVG,
 * draws it on white, writes the file, fills the memory cache and posts back through the Handler.
 * The posted callback calls display again, which now finds the bitmap in memory, but only if the
 * view still wants the same address. init must run first, on a thread with a Looper, since the
 * Handler binds to the thread that creates it.
 */
package com.obrilio.baby.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.caverock.androidsvg.SVG;
import com.obrilio.baby.androidsvg.SvgDecoder;
import com.obrilio.baby.androidsvg.SvgDrawableTranscoder;
import com.obrilio.baby.androidsvg.SvgSoftwareLayerSetter;
import com.obrilio.baby.api.OkHttpRequestor;
import com.obrilio.baby.common.utils.Logger;
import com.obrilio.baby.common.utils.MD5Util;
import com.larvalabs.svgandroid.SVGBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SvgSourceRequestHelper {
    private static final String TAG = "SvgSourceRequestHelper";
    /**
     * Created in init with no Looper argument, so posted callbacks run on the thread that called
     * init; that has to be the UI thread for the posted ImageView updates.
     */
    private Handler mHandler;
    private ExecutorService mThreadPool;
    /**
     * Budget and entry sizes are in bytes; see sizeOf in init.
     */
    private LruCache<String, Bitmap> mCache;
    // Weak keys: a view that is gone drops out, and a finished future no longer holds it.
    private Map<ImageView, Future<?>> mTaskTags = new WeakHashMap<ImageView, Future<?>>();
    // The address each view was last asked to show; a task for an older one does not show it.
    private Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();

    /**
     * Recomputed on every init call; the PNG files are written here.
     */
    private String mCacheDir;

    /**
     * The display paths and disk helpers check this and give up with a warning before init; the
     * Context overload of display does not check it.
     */
    private boolean mInitialized = false;

    private static SvgSourceRequestHelper instance;

    private SvgSourceRequestHelper() {
    }

    /**
     * Creates the single instance lazily; the lock is taken only while instance is still null.
     */
    public static SvgSourceRequestHelper getHelper() {
        if (instance == null) {
            synchronized (SvgSourceRequestHelper.class) {
                if (instance == null) instance = new SvgSourceRequestHelper();
            }
        }
        return instance;
    }

    /**
     * Can be called again: a later call keeps the existing cache, Handler and pool but
     * recalculates the cache directory.
     */
    public synchronized void init(Context context) {
        if (mCache == null) {
            // 5 * 1024 * 1024 = 5,242,880 bytes of pixel data before the least recently used
            // entries are evicted.
            mCache = new LruCache<String, Bitmap>(5 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Example: a 200 by 100 ARGB_8888 bitmap has 800 bytes per row, so it counts
                    // as 80,000 bytes.
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (mThreadPool == null) {
            // Three workers, so at most three fetches or rasterisations run at once; further tasks
            // wait in the pool's queue.
            mThreadPool = Executors.newFixedThreadPool(3);
        }
        mCacheDir = getCacheDir(context);
        mInitialized = true;
    }

    public void display(ImageView iv, String url) {
        // -1 means no rounding.
        display(iv, url, -1);
    }

    public void display(ImageView iv, String url, int roundRadius) {
        if (!mInitialized) {
            Logger.w(TAG, "SvgSourceRequestHelper 尚未初始化...");
            return;
        }
        // Recorded before any lookup, so a task still running for an earlier address of this view
        // will not overwrite what is shown now.
        mViewUrls.put(iv, url);
        Bitmap bmp = mCache.get(url);
        if (bmp != null) {
            // roundRadius only switches rounding on: any positive value gives the fixed 10 pixel
            // corners of createRoundBitmap, and the cached bitmap itself stays square.
            if (roundRadius > 0) {
                bmp = createRoundBitmap(bmp); //使用圆角矩形创建位图
                iv.setImageBitmap(bmp); // 尝试从缓存里面读取 bitmap
            } else {
                iv.setImageBitmap(bmp); // 尝试从缓存里面读取 bitmap
            }
            return;
        }
        // loadBitmapFromLocal also stores a disk hit in memory, so the next call for this address
        // stops at the memory check.
        bmp = loadBitmapFromLocal(url); // 尝试从本地加载 bitmap
        if (bmp != null) {
            if (roundRadius > 0) {
                bmp = createRoundBitmap(bmp); //使用圆角矩形创建位图
                iv.setImageBitmap(bmp); // 尝试从缓存里面读取 bitmap
            } else {
                iv.setImageBitmap(bmp); // 尝试从缓存里面读取 bitmap
            }
            return;
        }
        // Nothing is shown yet; the view is filled later by the task's callback.
        loadBitmapFromNet(iv, url, roundRadius); // 尝试从网上去加载 bitmap
    }

    /**
     * Same lookup order, but the network step goes through Glide instead of the helper's own
     * fetch; mInitialized is not checked, so init must already have run for mCache to exist.
     */
    public void display(Context context, ImageView iv, String url, int roundRadius) {
        mViewUrls.put(iv, url);
        Bitmap bmp = mCache.get(url);
        if (bmp != null) {
            if (roundRadius > 0) {
                bmp = createRoundBitmap(bmp); //使用圆角矩形创建位图
                iv.setImageBitmap(bmp); // 尝试从缓存里面读取 bitmap
            } else {
                iv.setImageBitmap(bmp); // 尝试从缓存里面读取 bitmap
            }
            return;
        }
        bmp = loadBitmapFromLocal(url); // 尝试从本地加载 bitmap
        if (bmp != null) {
            if (roundRadius > 0) {
                bmp = createRoundBitmap(bmp); //使用圆角矩形创建位图
                iv.setImageBitmap(bmp); // 尝试从缓存里面读取 bitmap
            } else {
                iv.setImageBitmap(bmp); // 尝试从缓存里面读取 bitmap
            }
            return;
        }

        // Glide streams the Uri, decodes it with SvgDecoder into an SVG and transcodes it to a
        // PictureDrawable; DiskCacheStrategy.SOURCE keeps the raw stream on disk, and the cache
        // decoder reads that file back through the same decoder.
        Uri u = Uri.parse(url);
        Glide.with(context)
                .using(Glide
                        .buildStreamModelLoader(Uri.class, context), InputStream.class)
                .from(Uri.class)
                .as(SVG.class)
                .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                .sourceEncoder(new StreamEncoder())
                .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                .decoder(new SvgDecoder())
                .listener(new SvgSoftwareLayerSetter<Uri>())
                .load(u)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new ImageViewTarget<PictureDrawable>(iv) {

                    @Override
                    protected void setResource(PictureDrawable resource) {
                        // The drawable is not set on the view; it is rasterised on a pool thread,
                        // and the view gets the bitmap when the task's callback calls display
                        // again.
                        loadBitmapFromNet(iv, resource, url, roundRadius); // 尝试从网上去加载 bitmap
                    }
                });
    }

    private void loadBitmapFromNet(ImageView iv, PictureDrawable pictureDrawable, String url, int roundRadius) {
        if (!mInitialized) {
            Logger.w(TAG, "SvgSourceRequestHelper 尚未初始化...");
            return;
        }
        // A task for this view that is still pending or running is cancelled; cancel(true) only
        // interrupts the worker, so the address check in the posted callback is what keeps a stale
        // result off the view.
        Future<?> old = mTaskTags.get(iv);
        if (old != null && !old.isCancelled() && !old.isDone()) {
            old.cancel(true);
        }
        Future<?> future = mThreadPool.submit(new PictureDrawableLoadTask(iv, pictureDrawable, url, roundRadius));
        // Replaces the previous entry, so the map holds only the newest task per view.
        mTaskTags.put(iv, future);
    }

    private Bitmap createRoundBitmap(Bitmap bmp) { //用圆角矩形创建位图
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // A new bitmap of the same size; the input, which may be the cached bitmap, is left
        // unchanged.
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF rectF = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
        // Paints an opaque rounded rectangle with 10 pixel corner radii over the whole area as a
        // mask.
        canvas.drawRoundRect(rectF, 10, 10, paint);
        // SRC_IN keeps source pixels only where the mask was painted, so the four corners come out
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return output;
    }

    private void loadBitmapFromNet(ImageView iv, String url, int roundRadius) {
        if (!mInitialized) {
            Logger.w(TAG, "SvgSourceRequestHelper 尚未初始化...");
            return;
        }
        Future<?> old = mTaskTags.get(iv);
        if (old != null && !old.isCancelled() && !old.isDone()) {
            old.cancel(true);
        }
        Future<?> future = mThreadPool.submit(new ImageLoadTask(iv, url, roundRadius));
        mTaskTags.put(iv, future);
    }

    private Bitmap loadBitmapFromLocal(String url) {
        if (!mInitialized) {
            Logger.w(TAG, "SvgSourceRequestHelper 尚未初始化...");
            return null;
        }
        Bitmap loadBmp = null;
        try {
            // The MD5 of the address is the file name, the same name write2Local uses.
            String fileName = MD5Util.encode(url);
            File cacheFile = new File(mCacheDir, fileName);
            if (cacheFile.exists()) {
                // decodeFile gives null for a file it cannot decode; LruCache.put then rejects the
                // null value with a NullPointerException, the catch absorbs it, and null sends the
                // caller on to the network.
                loadBmp = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                mCache.put(url, loadBmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadBmp;
    }

    /**
     * Runs on a pool thread: downloads the SVG text, rasterises it and stores the bitmap in both
     * caches.
     */
    class ImageLoadTask implements Runnable {
        private ImageView iv;
        private String mUrl;
        private int radius;

        public ImageLoadTask(ImageView iv, String mUrl, int radius) {
            this.mUrl = mUrl;
            this.iv = iv;
            this.radius = radius;
        }

        @Override
        public void run() {
            try {
                // Any failure from here on, in network, parsing or drawing, ends in the catch
                // below and leaves the view as it is.
                String str = OkHttpRequestor.getString(mUrl);
                String removeStr = "&#x56FE;&#x5C42;";
                // Every occurrence of this fixed character-reference sequence is removed from the
                // text before parsing.
                str = str.replace(removeStr, "");
                // 精简 svg
                com.larvalabs.svgandroid.SVG svg = new SVGBuilder().readFromString(str).build();
                Picture picture = svg.getPicture();
                // The bitmap takes the picture's own width and height; createBitmap throws for a
                // zero size, and the catch absorbs that.
                Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // White is painted first, so transparent parts of the SVG become white in the
                // bitmap and in the PNG.
                canvas.drawColor(Color.WHITE);
                canvas.drawPicture(svg.getPicture());
                // Written to disk before the memory put, so the file is there even if the memory
                // entry is evicted before the callback runs.
                write2Local(mUrl, bitmap); // 写入到本地
                mCache.put(mUrl, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Displays only if this is still the view's latest requested address; a
                        // view since given another address is left alone.
                        if (mUrl.equals(mViewUrls.get(iv)))
                            display(iv, mUrl, radius); // 再次读取本地的 bitmap
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as ImageLoadTask, starting from a PictureDrawable Glide already decoded instead
     * of downloaded text.
     */
    class PictureDrawableLoadTask implements Runnable {
        private ImageView iv;
        private PictureDrawable mPictureDrawable;
        private String mUrl;
        private int radius;

        public PictureDrawableLoadTask(ImageView iv, PictureDrawable pictureDrawable, String mUrl, int radius) {
            this.mUrl = mUrl;
            this.iv = iv;
            this.radius = radius;
            this.mPictureDrawable = pictureDrawable;
        }

        @Override
        public void run() {
            // There is no catch here: an exception is held in the Future returned by submit and
            // never reported, and the view stays unchanged.
            Picture picture = mPictureDrawable.getPicture();
            Bitmap bmp = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.WHITE);
            canvas.drawPicture(mPictureDrawable.getPicture());
            write2Local(mUrl, bmp); // 写入到本地
            mCache.put(mUrl, bmp);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mUrl.equals(mViewUrls.get(iv)))
                        display(iv, mUrl, radius); // 再次读取本地的 bitmap
                }
            });
        }
    }

    private void write2Local(String url, Bitmap bmp) {
        if (!mInitialized) {
            Logger.w(TAG, "SvgSourceRequestHelper 尚未初始化...");
            return;
        }
        FileOutputStream fos = null;
        try {
            String fileName = MD5Util.encode(url);
            File cacheFile = new File(mCacheDir, fileName);
            // The image is written to a file of its own and then renamed over the cache file, so
            // a read never sees it half written; an older image under the same name is replaced.
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            // The temporary file is created in the cache directory itself, so the rename stays on
            // one file system.
            File tempFile = File.createTempFile(fileName, null, cacheFile.getParentFile());
            fos = new FileOutputStream(tempFile);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // Closed before the rename so every byte is flushed; the second close in finally then
            // does nothing more.
            fos.close();
            tempFile.renameTo(cacheFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getCacheDir(Context context) {
        File desFile = null;
        // With external storage mounted the files go to Android/data/<package>/svg there,
        // otherwise to svg under the app's internal cache directory; the leading slash in the
        // child name still gives a subdirectory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            desFile = new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/" + context.getPackageName() + "/svg");
        } else {
            desFile = new File(context.getCacheDir(), "/svg");
        }

        if (!desFile.exists()) {
            // The mkdirs result is not checked; if the directory cannot be made, later writes fail
            // inside their own catch.
            desFile.mkdirs();
        }
        return desFile.getAbsolutePath();
    }
}

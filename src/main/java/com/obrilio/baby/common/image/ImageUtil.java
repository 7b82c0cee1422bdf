/*
 * Wraps Glide loads in static helpers that take a Context and a model of any type and end in an
 * ImageView, a SimpleTarget or a returned Bitmap. The ImageView helpers run through a private
 * chain. First a check drops the load for null input or a finishing or destroyed Activity. Then
 * the int overload adds placeholder, error image, a 500 ms cross-fade and a 0.3 thumbnail, and the
 * public method may add a circle or rounded-corner transformation before into(). When the check
 * returns null the call does nothing. The download, disk-cache and GIF helpers build their own
 * Glide requests and skip that check.
 */
package com.obrilio.baby.common.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 图片加载工具类
 */
public class ImageUtil {

    /**
     * Never assigned in the shown code, so it keeps the int default 0. The two fields below copy
     * its value once, when the class is initialised, so they are 0 too and would not follow a
     * later assignment to this field.
     */
    private static int PLACE_HOLDER; //default placehoder
    private static int ERROR_HOLDER = PLACE_HOLDER;
    public static int PLACE_HOLDER_ALUBM = PLACE_HOLDER; //default placehoder

    /**
     * 圆形图片加载
     *
     * @param context
     * @param model
     * @param iv
     * @param <T>
     */
    public static <T> void displayCircle(Context context, T model, ImageView iv) {
        // Passing 0 means no id: the int display chain treats any value that is not positive as
        // missing and falls back to PLACE_HOLDER and ERROR_HOLDER.
        displayCircle(context, model, 0, iv);
    }

    public static <T> void displayCircle(Context context, T model, @DrawableRes int default_error, ImageView iv) {
        // The one id serves as both placeholder and error image.
        displayCircle(context, model, default_error, default_error, iv);
    }

    public static <T> void displayCircle(Context context, T model, @DrawableRes int placeholderId, @DrawableRes int errorId, ImageView iv) {
        DrawableTypeRequest<T> dtr = display(context, model, placeholderId, errorId);
        if (dtr != null && iv != null) {
            // The transformation goes onto the request that display already configured; Glide's
            // shared bitmap pool is handed to it for reusing bitmaps.
            dtr.bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()));
            dtr.into(iv);
        }
    }

    /**
     * 带圆角图片加载
     *
     * @param context
     * @param model
     * @param iv
     * @param <T>
     */
    public static <T> void displayRounded(Context context, T model, ImageView iv) {
        displayRounded(context, model, 0, iv);
    }

    public static <T> void displayRounded(Context context, T model, @DrawableRes int default_error, ImageView iv) {
        displayRounded(context, model, default_error, default_error, iv);
    }

    public static <T> void displayRounded(Context context, T model, @DrawableRes int placeholderId, @DrawableRes int errorId, ImageView iv) {
        DrawableTypeRequest<T> dtr = display(context, model, placeholderId, errorId);
        if (dtr != null && iv != null) {
            // Corner radius 10 and margin 0 are fixed, so every caller gets the same corners
            // whatever the image size.
            dtr.bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 10, 0));
            dtr.into(iv);
        }
    }


    /**
     * @param context
     * @param model
     * @param iv
     * @param <T>     图片加载
     */
    public static <T> void display(Context context, T model, ImageView iv) {
        // PLACE_HOLDER is 0 here, so this resolves to the same fallback images as passing no id.
        display(context, model, PLACE_HOLDER, iv);
    }

    public static <T> void display(Context context, T model, @DrawableRes int placeholderId, ImageView iv) {
        DrawableTypeRequest<T> dtr = display(context, model, placeholderId, placeholderId);
        if (dtr != null && iv != null) {
            dtr.into(iv);
        }
    }

    /**
     * The Drawable overload goes through a chain that sets only the drawables that are non-null
     * and, unlike the int chain, adds no cross-fade or thumbnail.
     */
    public static <T> void display(Context context, T model, Drawable placeholderId, ImageView iv) {
        DrawableTypeRequest<T> dtr = display(context, model, placeholderId, placeholderId);
        if (dtr != null && iv != null) {
            dtr.into(iv);
        }
    }


    private static <T> DrawableTypeRequest<T> display(Context context, T model, @DrawableRes int placeholderId, @DrawableRes int errorId) {
        DrawableTypeRequest<T> dtr = display(context, model);
        if (dtr != null) {
            // Example: placeholderId 0 or -1 fails this test and the class default is used; a real
            // resource id, which is positive, is applied as given.
            if (placeholderId > 0) {
                dtr.placeholder(placeholderId);
            } else {
                dtr.placeholder(PLACE_HOLDER);
            }
            if (errorId > 0) {
                dtr.error(errorId);
            } else {
                dtr.error(ERROR_HOLDER);
            }
            // The cross-fade lasts 500 ms; thumbnail(0.3f) first shows the same model at 30
            // percent of the target size while the full image loads.
            dtr.crossFade(500).thumbnail(0.3f);
        }
        return dtr;
    }

    private static <T> DrawableTypeRequest<T> display(Context context, T model, Drawable placeholderId, Drawable errorId) {
        DrawableTypeRequest<T> dtr = display(context, model);
        if (dtr != null) {
            if (placeholderId != null) {
                dtr.placeholder(placeholderId);
            }
            if (errorId != null) {
                dtr.error(errorId);
            }
        }
        return dtr;
    }

    /**
     * 这里可以根据项目需求 改成 RequestManager 设置 Glide.with(context) 解决 内存泄漏问题,
     * 但是还要根据 model 的类型 进行判断 ，然后使用不同的 with 方法 ，确保不会生成新的 related fragment
     * 造成不必要的内存泄漏
     *
     * @param context
     * @param model
     * @param <T>
     * @return
     */
    private static <T> DrawableTypeRequest<T> display(Context context, T model) {
        // Returning null instead of throwing is the signal each caller checks before touching the
        // request.
        if (context == null || model == null) return null;
        // 解决 这种 错误 java.lang.IllegalArgumentException: You cannot start a load for a destroyed activity
        if (context instanceof Activity) {
            Activity mActivity = (Activity) context;
            //这里判断防止 activity 已经关闭 ，再去加载图片 抛出异常
            if (mActivity.isFinishing()) return null;
            // Activity.isDestroyed exists only from API 17, so on older devices only the
            // isFinishing test guards the load.
            if (Build.VERSION.SDK_INT >= 17) {
                if (mActivity.isDestroyed()) return null;
            }
        }
        return Glide.with(context)
                .load(model);
    }

    private static DrawableTypeRequest loadGlideUrl(Context context, GlideUrl glideUrl) {
        return Glide
                .with(context)
                .load(glideUrl);
    }


    public static void downloadImage(Context context, String url, int r_width, int r_height, final SimpleTarget<Bitmap> target) {
        // A null context or url ends the call without touching the target.
        if (context == null || url == null) return;
        BitmapTypeRequest<String> mBitmapTypeRequest = Glide.with(context).load(url).asBitmap();
        // Both sizes must be positive to resize; the shorter overload passes -1, -1 and so keeps
        // the image's own size.
        if (r_width > 0 && r_height > 0)
            mBitmapTypeRequest.override(r_width, r_height);

        // The caller's target is wrapped so a null target is allowed; only a ready bitmap is
        // forwarded, and a failed load reaches no callback of the caller's target.
        mBitmapTypeRequest.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (target != null)
                    target.onResourceReady(resource, glideAnimation);
            }
        });
    }

    public static void downloadImage(Context context, String url, final SimpleTarget<Bitmap> target) {
        downloadImage(context, url, -1, -1, target);
    }

    public static Bitmap downloadImage(Context context, String url, int r_width, int r_height) {
        try {
            // Always center-cropped; unlike the async variant, context and url are not checked
            // first.
            BitmapRequestBuilder<String, Bitmap> bitmapRequestBuilder = Glide.with(context).load(url).asBitmap().centerCrop();
            if (r_width > 0 && r_height > 0)
                return bitmapRequestBuilder.override(r_width, r_height).into(r_width, r_height).get();
            // Without a usable size the result is a 300 by 300 center crop.
            return bitmapRequestBuilder.into(300, 300).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reached only when the wait is interrupted or the load fails; the stack trace is printed
        // and the caller gets null.
        return null;
    }

    /**
     * DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk;
     * asBitmap decodes a still image, so an animated source shows one frame.
     */
    public static void displayImageForDisCache(Context context, String url, ImageView imageView) {
        Glide
                .with(context)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Same as above with a placeholder; the int goes to Glide unchecked.
     */
    public static void displayImageForDisCache(Context context, String url, int placeholderId, ImageView imageView) {
        Glide
                .with(context)
                .load(url)
                .asBitmap()
                .placeholder(placeholderId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Loads a resource id and decodes it as an animated GIF.
     */
    public static void displayGifToImageView(Context context, int gifId, ImageView imageView) {
        Glide.with(context)
                .load(gifId)
                .asGif()
                .into(imageView);
    }
}

/*
 * Crops a picture off the UI thread and reports the outcome to the caller as an activity result.
 * onCreate reads the input Uri, output Uri and limits from the Intent, then crop does the work and
 * throws on any failure. A UI-thread callback turns success or the caught error into setResult and
 * then calls finish. crop reads the image twice through decode: first for its size only, then
 * scaled down by a power-of-two sample size chosen so the cropped area still meets the maximum
 * size.
 */
package com.obrilio.baby.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.kevin.crop.UCrop;
import com.obrilio.baby.base.StatusBarActivity;
import com.obrilio.baby.common.thread.RunnableTask;
import com.obrilio.baby.common.thread.ThreadExecutorManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UCrop 的裁剪页：按要求的宽高比居中裁剪输入图片，缩到最大尺寸以内，以 JPEG 写到输出 Uri。
 * 成功返回 RESULT_OK 和输出 Uri，失败返回 UCrop.RESULT_ERROR 和错误。
 */
public class CropActivity extends StatusBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        final Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The decode, crop and write run on the executor's thread. Only setResult and finish go
        // back to the UI thread, through runOnUiThread.
        ThreadExecutorManager.getInstace().executor(new RunnableTask() {
            @Override
            public void runTask() {
                Throwable error = null;
                try {
                    crop(input, output, intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                            intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                            intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
                } catch (Exception | OutOfMemoryError e) {
                    error = e;
                }
                final Throwable cropError = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cropError == null) {
                            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
                        } else {
                            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, cropError));
                        }
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 宽高比或最大尺寸为 0 时表示不限制。
     */
    private void crop(Uri input, Uri output, float aspectX, float aspectY, int maxWidth, int maxHeight) throws IOException {
        if (input == null || output == null) {
            throw new IOException("输入或输出图片地址为空");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only decode returns no bitmap but fills outWidth and outHeight, so the size
        // is known before any pixels are loaded.
        options.inJustDecodeBounds = true;
        decode(input, options);
        // A file that is not an image leaves both sizes at or below zero. That becomes the error
        // message the caller receives.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("无法读取图片");
        }
        // The original width is kept so the code can later work out how much the sampled decode
        // shrank the picture.
        int sourceWidth = options.outWidth;
        // 居中裁剪区域（原图像素）
        int cropWidth = options.outWidth;
        int cropHeight = options.outHeight;
        if (aspectX > 0 && aspectY > 0) {
            // Ratios are compared by cross-multiplying. For a 1000 by 700 picture at 1:1, 1000 >
            // 700, so the width is cut to 700 and the area becomes 700 by 700, centred later.
            if (cropWidth * aspectY > cropHeight * aspectX) {
                cropWidth = Math.max(1, Math.round(cropHeight * aspectX / aspectY));
            } else {
                cropHeight = Math.max(1, Math.round(cropWidth * aspectY / aspectX));
            }
        }
        // 采样后裁剪区域仍不小于最大尺寸
        int sampleSize = 1;
        // The sample size doubles while one more halving still leaves both crop sides at or above
        // the limit. A 4000 px square with limit 480 stops at 8, since 4000/16 = 250 is below 480.
        while (maxWidth > 0 && maxHeight > 0
                && cropWidth / (sampleSize * 2) >= maxWidth && cropHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap source = decode(input, options);
        if (source == null) {
            throw new IOException("无法读取图片");
        }
        // The scale comes from the width actually decoded, so it holds even if the decoder used
        // another sample size. Math.min keeps the rounded size inside the bitmap.
        float scale = (float) source.getWidth() / sourceWidth;
        int w = Math.min(source.getWidth(), Math.max(1, Math.round(cropWidth * scale)));
        int h = Math.min(source.getHeight(), Math.max(1, Math.round(cropHeight * scale)));
        // The offsets centre the crop: for 1000 by 700 at scale 1, the 700 by 700 area starts at x
        // = 150, y = 0.
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        // This step only ever scales down, keeping the aspect ratio. A 700 by 700 area with limit
        // 480 gives ratio 480/700 and a 480 by 480 result.
        if (maxWidth > 0 && maxHeight > 0 && (w > maxWidth || h > maxHeight)) {
            float ratio = Math.min((float) maxWidth / w, (float) maxHeight / h);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
        }
        OutputStream out = getContentResolver().openOutputStream(output);
        if (out == null) {
            throw new IOException("无法写入裁剪结果");
        }
        try {
            // Writes JPEG at quality 90. A false return from compress becomes an IOException, and
            // the stream is closed either way.
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("无法写入裁剪结果");
            }
        } finally {
            out.close();
        }
    }

    /**
     * Opens a fresh stream on each call, since crop decodes twice, and closes it after decoding.
     * The options decide whether pixels or only bounds are read.
     */
    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法读取图片");
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}

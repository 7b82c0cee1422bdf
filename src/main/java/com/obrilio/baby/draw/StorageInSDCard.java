/*
 * Writes a bitmap as a lossless PNG into the app's root directory, or into the cache directory as
 * a fallback. Each attempt cleans up its partial file before moving on.
 */
package com.obrilio.baby.draw;

import android.content.Context;
import android.graphics.Bitmap;

import com.obrilio.baby.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageInSDCard {

    /**
     * 把图片保存为新的 PNG 文件（文件名唯一），返回绝对路径；外部存储不可用时改存应用缓存目录，都失败返回 null
     */
    public static String saveBitmapInExternalStorage(Bitmap bitmap, Context context) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The root directory is tried first and the cache directory second. A null entry, such as
        // the one from a null context, is skipped.
        String[] dirs = {FileUtils.getRootDirAbsolutePath(),
                context == null ? null : context.getCacheDir().getAbsolutePath()};
        for (String dir : dirs) {
            if (dir == null) {
                continue;
            }
            File file = null;
            FileOutputStream fos = null;
            try {
                File parent = new File(dir);
                parent.mkdirs();
                // createTempFile adds a random part to the name, so two saves in the same
                // millisecond still get separate files.
                file = File.createTempFile("paint_" + System.currentTimeMillis() + "_", ".png", parent);
                fos = new FileOutputStream(file);
                // If compress returns false, the stream is closed in finally and the partial file
                // is deleted before the next directory is tried.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.close();
                    fos = null;
                    return file.getAbsolutePath();
                }
            } catch (IOException | SecurityException e) {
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
            // This is reached only after a failure in this directory, so the incomplete file is
            // removed.
            if (file != null) {
                file.delete();
            }
        }
        return null;
    }
}

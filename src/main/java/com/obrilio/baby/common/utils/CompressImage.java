/*
 * Shrinks images in three ways: by re-encoding as JPEG at falling quality until about 500 KB, by
 * subsampling a file toward roughly 480 by 800, and by halving both sides with a matrix.
 * compressImage(String) feeds the subsampled decode into the quality loop. scalFile reads a whole
 * file into memory, decodes it, re-encodes it at a given JPEG quality and writes the result to a
 * target path. It returns null on any exception.
 */
package com.obrilio.baby.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressImage {
    /**
     * 图片质量压缩
     *
     * @param image
     * @return
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 80;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);   //质量压缩方法，以80的质量压缩，把压缩后的数据存放到baos中
        // Quality falls by 10 per pass from 80 and stops at 0, even if still too large. Size is
        // compared in whole KB, so 512,999 bytes counts as 500 and ends the loop.
        while (baos.toByteArray().length / 1024 > 500 && options > 0) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos); //这里压缩options%，把压缩后的数据存放到baos中
        }
        // Logs the final byte count at error priority on every call.
        Log.e("imageSize", baos.toByteArray().length + "");
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        // The result is decoded from the JPEG bytes, so it has the input's pixel dimensions but
        // carries the compression loss. The input bitmap is left untouched.
        return BitmapFactory.decodeStream(bais, null, null);
    }

    /**
     * 图片尺寸压缩
     *
     * @param srcPath
     * @return
     */
    public static Bitmap compressImage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        // Decodes no pixels and returns no bitmap; it only fills outWidth and outHeight.
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        //现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
        float hh = 800f;
        float ww = 480f;
        int be = 1;
        // Landscape images are scaled by width against 480 and portrait images by height against
        // 800. A square image matches neither branch and keeps be = 1. For example, 3000 by 2000
        // gives be = 3000 / 480 = 6, which the decoder rounds down to the power of two 4.
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        // Keeps the sample size at 1 or above.
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;
        // Second pass that decodes the pixels at the reduced size chosen above.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // A missing or undecodable file gives null.
        if (bitmap == null) {
            return null;
        }
        return compressImage(bitmap);

    }

    /**
     * 压缩图片文件
     * @param sourcePath 图片源路径
     * @param targetPath 图片压缩后路径
     * @param quality    压缩质量
     * @return
     */
    public static File scalFile(String sourcePath,String targetPath, int quality) {
        try {
        // Reads the whole file into memory. A null result from a read failure makes buffer.length
        // throw, and the outer catch turns that into a null return.
        byte[] buffer = getBytesFromFile(sourcePath);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        // Decodes at full size; inJustDecodeBounds false is already the default.
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0,
                buffer.length, opt);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baops = new ByteArrayOutputStream();
        // 压缩图片
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baops);
        // Closing a ByteArrayOutputStream has no effect, so its bytes stay readable below.
        baops.close();
        File newFile = new File(targetPath);
            // Any existing file at the target path is replaced.
            if (newFile.exists()) {
                newFile.delete();
            }
        FileOutputStream fileOutputStream = new FileOutputStream(newFile);
        try {
            fileOutputStream.write(baops.toByteArray());
            fileOutputStream.flush();
        } finally {
            // The stream is closed even if write fails. The failure then reaches the outer catch,
            // and the method returns null.
            fileOutputStream.close();
        }
        return newFile;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 读取文件得到byte数组
     * @param filePath
     * @return
     */
    private static byte[] getBytesFromFile(String filePath) {
        // Copies the file in 1000-byte chunks. Returns null on a missing file or a read error; the
        // input stream is closed in finally either way.
        FileInputStream fin = null;
        try {
            File file = new File(filePath);
            fin = new FileInputStream(file);
            int len = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            byte[] ios = new byte[1000];
            while ((len = fin.read(ios))!=-1) {
                baos.write(ios,0,len);
            }
            baos.close();
            return baos.toByteArray();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }
    /**
     * 压缩图片大小
     * @param bitmap
     * @return
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
         Matrix matrix = new Matrix();
        // Halves width and height, which quarters the pixel count; for example, 4000 by 3000
        // becomes 2000 by 1500. The input bitmap is not recycled, so the caller still owns it.
        matrix.setScale(0.5f, 0.5f);
         bitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),
                 matrix,true);
         // Size is logged in whole MB, so anything under 1 MB shows as 0.
         Log.i("wechat","压缩后图片的大小"+(bitmap.getByteCount()/1024/1024)
                 +"M宽度为"+bitmap.getWidth()+"高度为"+bitmap.getHeight());
        return bitmap;
    }
}

/*
 * Two bitmap helpers. One encodes a bitmap as lossless PNG bytes, optionally recycling the source.
 * The other makes a new bitmap with the source's size and config, filled with one color.
 */
package com.obrilio.baby.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/**
	 * bitMap 转换 byte[]
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG ignores the quality value, so 100 does not change the size.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling happens after compress has read the pixels. When needRecycle is true, the
            // caller must not use bmp afterwards.
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


	/**
	 * 生成与原bitmap同尺寸、以指定颜色填充的bitmap
	 * @param color
	 * @param bitmap
	 * @return
	 */
	public static  Bitmap drawBg4Bitmap(int color, Bitmap bitmap){
		Paint paint=new Paint();
		paint.setColor(color);
		Bitmap mbitmap=Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),bitmap.getConfig());
		Canvas canvas=new Canvas(mbitmap);
		// Only the source's width, height and config are used; none of its pixels are copied.
		canvas.drawColor(color);
		return mbitmap;
	}
}

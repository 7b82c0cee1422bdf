/*
 * Bitmap helpers for drawing. One builds a stroke-coloured bitmap blended with a Porter-Duff mode,
 * and the other loads a bitmap from the app's assets.
 */
package com.obrilio.baby.draw;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.IOException;
import java.io.InputStream;

public class DrawUtils {

	/**
	 * To add interesting texture to a given strokeBitmap
	 * 
	 * @param strokeBitmap
	 *            in ARGB format
	 * @param strokeColour
	 * @param textureMode
	 */
	public static Bitmap createTextureBitmap(Bitmap strokeBitmap, int strokeColour,
											 PorterDuff.Mode textureMode) {
		Canvas canvas = new Canvas();
		Bitmap resultBitmap = Bitmap.createBitmap(strokeBitmap.getWidth(), strokeBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		// The background is the stroke colour made fully opaque, because Color.rgb drops its
		// alpha. The stroke bitmap is then composited onto it with textureMode, so the result's
		// look depends on that mode.
		resultBitmap.eraseColor(Color.rgb(Color.red(strokeColour), Color.green(strokeColour),
				Color.blue(strokeColour)));
		canvas.setBitmap(resultBitmap);
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(textureMode));
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		canvas.drawBitmap(strokeBitmap, 0, 0, p);
		return resultBitmap;
	}

	/**
	 * Returns null when the asset cannot be opened, and also when BitmapFactory cannot decode it.
	 * The stream is closed in finally on every path where it was opened.
	 */
	public static Bitmap getImageFromAssetsFile(Context ctx,String fileName){
	    Bitmap image = null;
        InputStream is = null ;
	    AssetManager am = ctx.getResources().getAssets() ;
        try {
            is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if(is!= null){
                try{
                    is.close();
                }catch (IOException ex){
                    ex.printStackTrace();
                }
            }
        }
	    return image;

    }
}

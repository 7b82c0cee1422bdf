/*
 * Defines a textured brush whose texture is the brush image resource combined with the pen colour,
 * and whose stroke width changes with the distance between touch points, but only within a bounded
 * relative change from the base width.
 */
package com.obrilio.baby.draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;

import com.obrilio.baby.R;
import com.obrilio.baby.draw.DrawUtils;
import com.obrilio.baby.draw.PenConfig;

public class WritingBrush extends BaseBrushExtend {

    public WritingBrush(Context context, int defaultWidth, int penColor) {
        super(context, defaultWidth, penColor);
    }

    @Override
    public Bitmap createTextureBitmap(Context context, int color) {
        Bitmap bitmap = initTexture(context);
        // The decoded image is recycled once the coloured texture has been built from it, so only
        // the returned texture stays in memory.
        Bitmap texture = DrawUtils.createTextureBitmap(bitmap, color, PorterDuff.Mode.DST_IN);
        bitmap.recycle();
        return texture;
    }

    public Bitmap initTexture(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.brush);
    }

    @Override
    public double calcNewWidth(double distance, double downDis) {
        // calculate new width
        double consideredDeltaV = PenConfig.DIS_VEL_CAL_FACTOR * distance;
        double newWidth = mBaseWidth * Math.exp(-consideredDeltaV);

        // limit the relative change from the base width
        double maxNewVelChange = 0.01f * distance;

        maxNewVelChange = (maxNewVelChange > PenConfig.WIDTH_THRES_MAX) ? PenConfig.WIDTH_THRES_MAX : maxNewVelChange;
        // The allowed relative change is 1% of the distance, capped at WIDTH_THRES_MAX. At
        // distance 10 the limit is 0.1, so a width more than 10% away from mBaseWidth is pulled
        // back to 0.9 or 1.1 times it.
        if (((Math.abs(newWidth - mBaseWidth)) / mBaseWidth) > maxNewVelChange) {
            newWidth = (newWidth > mBaseWidth) ? (mBaseWidth * (1f + maxNewVelChange)) : (mBaseWidth * (1f - maxNewVelChange));
        }
        return newWidth;
    }
}

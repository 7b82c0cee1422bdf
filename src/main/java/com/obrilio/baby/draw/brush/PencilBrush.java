/*
 * Pencil brush: the base stroke pipeline unchanged, with a circular texture decoded from resources
 * and tinted to the pen color using DST_IN. The decoded source is recycled once the tinted copy
 * exists.
 */
package com.obrilio.baby.draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;

import com.obrilio.baby.R;
import com.obrilio.baby.draw.DrawUtils;

public class PencilBrush extends BaseBrushExtend {

    public PencilBrush(Context context, int width, int penColor) {
        super(context, width, penColor);
    }

    @Override
    public Bitmap createTextureBitmap(Context context, int penColor) {
        Bitmap textureBitmap = initTexture(context);
        Bitmap result = DrawUtils.createTextureBitmap(textureBitmap, penColor, PorterDuff.Mode.DST_IN);
        textureBitmap.recycle();
        return result;
    }

    private Bitmap initTexture(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.cicrle);
    }
}

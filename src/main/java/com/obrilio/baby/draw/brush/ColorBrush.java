/*
 * Crayon brush: the crayon texture is tinted with DST_OUT, and each sampled point's alpha is
 * derived from its width, so narrower parts draw fainter.
 */
package com.obrilio.baby.draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;

import com.obrilio.baby.R;
import com.obrilio.baby.draw.DrawUtils;
import com.obrilio.baby.draw.bezier.ControllerPoint;

public class ColorBrush extends BaseBrushExtend {

    public ColorBrush(Context context, int width, int penColor) {
        super(context, width, penColor);
    }

    private ControllerPoint getWithPointAlphaPoint(ControllerPoint controllerPoint) {
        ControllerPoint nPoint = new ControllerPoint();
        nPoint.x = controllerPoint.x;
        nPoint.y = controllerPoint.y;
        nPoint.width = controllerPoint.width;
        // Alpha is width*255/base/10, clamped to 10..255. Width equal to base gives 25, and the
        // 0.6*base finger start gives 15. Anything under about 0.4*base clamps to 10, and 255
        // needs ten times the base width.
        int a = (int) (controllerPoint.width * 255f / mBaseWidth / 10);
        if (a < 10) {
            a = 10;
        } else if (a > 255) {
            a = 255;
        }
        nPoint.alpha = a;
        return nPoint;
    }

    @Override
    protected ControllerPoint handlerPoint(ControllerPoint controllerPoint) {
        return getWithPointAlphaPoint(controllerPoint);
    }

    @Override
    public Bitmap createTextureBitmap(Context context, int penColor) {
        Bitmap textureBitmap = initTexture(context);
        Bitmap result = DrawUtils.createTextureBitmap(textureBitmap, penColor, PorterDuff.Mode.DST_OUT);
        // The decoded source is not needed once the tinted copy exists.
        textureBitmap.recycle();
        return result;
    }

    private Bitmap initTexture(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.crayon);
    }

    @Override
    public int getStrokeWidth() {
        return (int) mBaseWidth;
    }
}

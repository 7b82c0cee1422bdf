/*
 * Eraser brush. Its paint uses DST_OUT, so stamping the texture removes destination pixels instead
 * of adding color. Finger width grows with speed and stroke length.
 */
package com.obrilio.baby.draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.obrilio.baby.R;
import com.obrilio.baby.draw.DrawUtils;
import com.obrilio.baby.draw.PenConfig;

public class EraserBrush extends BaseBrushExtend {

    public EraserBrush(Context context, int width, int penColor) {
        super(context, width, penColor);
    }

    @Override
    public Paint createPaint(int width, int penColor) {
        Paint paint = super.createPaint(width, penColor);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        return paint;
    }

    public Bitmap initTexture(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.eraser);
    }

    @Override
    public Bitmap createTextureBitmap(Context context, int penColor) {
        Bitmap textureBitmap = initTexture(context);
        Bitmap result = DrawUtils.createTextureBitmap(textureBitmap, penColor, PorterDuff.Mode.DST_IN);
        textureBitmap.recycle();
        return result;
    }

    @Override
    public double calcNewWidth(double stepDistance, double downDis) {
        // sp is stroke length over 800, capped at 2, and f1 rises from 0 toward 1 with step
        // distance, so f2 stays in [1, 3) and width in [4, 12) times the default pen width. For
        // example, a step of 50 gives f1 = 1 - e^-1 ≈ 0.632; a length of 400 gives sp 0.5, so f2 ≈
        // 1.316, about 5.26 times the default.
        double sp = downDis / 800;
        if (sp > 2) {
            sp = 2;
        }
        double f1 = 1 - Math.exp(-(stepDistance * 0.02f));
        double f2 = sp * f1 + 1;
        return PenConfig.getConfig().getDefaultPenWidth() * 4 * f2;
    }
}

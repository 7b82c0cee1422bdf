/*
 * Blurs a bitmap into a new ARGB_8888 bitmap of the same size. fastBlur copies the pixels into an
 * int array, and boxBlur repeatedly averages a sliding window along rows or columns between that
 * array and a scratch array. A radius of zero or less returns an unblurred copy.
 */
package com.obrilio.baby.common.widgets.Blur;

import android.graphics.Bitmap;

/**
 * 快速模糊: 横向、纵向各做两遍盒式模糊(滑动求和), 结果接近高斯模糊
 */
public class FastBlur {

    /**
     * @return 与原图同尺寸的模糊图; src 为 null 时返回 null
     */
    public static Bitmap fastBlur(Bitmap src, int radius) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] tmp = new int[w * h];
            // Each pass goes rows-into-tmp and then columns-back-into-pixels, so the finished
            // image is always in pixels.
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, tmp, w, h, radius, true);
                boxBlur(tmp, pixels, w, h, radius, false);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * 一维盒式模糊, horizontal 为 true 时逐行, 否则逐列; 边缘像素向外延伸
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        // Each output is the integer mean of 2r+1 samples; for r = 2 each channel sum is divided
        // by 5, rounding down.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, red = 0, g = 0, b = 0;
            // This primes the window for index 0 with out-of-range indexes clamped to the edge, so
            // for r = 2 the first pixel is counted three times.
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, len) * step];
                // The unsigned shift keeps alpha in 0..255 rather than a sign-extended negative.
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                // After writing index i, the window slides: the sample at i-r leaves and the one
                // at i+r+1 enters, so each step costs constant time.
                out[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[start + clamp(i - r, len) * step];
                int pIn = in[start + clamp(i + r + 1, len) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xFF) - ((pOut >> 16) & 0xFF);
                g += ((pIn >> 8) & 0xFF) - ((pOut >> 8) & 0xFF);
                b += (pIn & 0xFF) - (pOut & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}

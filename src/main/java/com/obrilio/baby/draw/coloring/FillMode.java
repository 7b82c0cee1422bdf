package com.obrilio.baby.draw.coloring;

/**
 * FILL floods a region on a single tap. DRAW and ERASER paint strokes through the temporary layer.
 */
public enum FillMode {
    /* 填充 */
    FILL,
    /* 绘制线条 */
    DRAW,
    /* 橡皮擦 */
    ERASER
}

/*
 * Container for app-wide constants, currently the PaintSelect tool enum.
 */
package com.obrilio.baby.base;

public class Constant {

    /**
     * 画板上当前选中的工具
     */
    public enum PaintSelect {
        PEN2, PEN3, PEN4, PAINTBUCKET, BRUSH, WRITINGBRUSH, ERASER
    }
}

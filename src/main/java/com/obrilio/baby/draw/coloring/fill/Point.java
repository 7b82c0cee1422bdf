/*
 * A plain mutable integer x, y pair with no validation.
 */
package com.obrilio.baby.draw.coloring.fill;

/**
 * 扫描线填充队列中的像素坐标
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

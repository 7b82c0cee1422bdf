package com.obrilio.baby.draw.bezier;

/**
 * One sampled stroke point: position and stamp width in bitmap pixels, alpha 0..255.
 */
public class ControllerPoint {
    public float x;
    public float y;
    public float width;
    public int alpha = 255;

    public ControllerPoint() {
    }

    public ControllerPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

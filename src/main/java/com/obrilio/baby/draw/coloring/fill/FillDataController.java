/*
 * Holds the shared state of one fill session: a source bitmap and a temporary bitmap, their pixel
 * arrays and per-pixel fill-flag byte arrays, plus size, scale, stroke width and the current fill
 * colour. Every setter stores the reference it is given. Arrays passed in therefore stay shared
 * with the caller, and a change made on either side is seen by both. release drops every array
 * reference and recycles both bitmaps, after which the array getters return null.
 */
package com.obrilio.baby.draw.coloring.fill;

import android.graphics.Bitmap;

public class FillDataController {
    private Bitmap mSrcBitmap;
    //当前填充的颜色
    private int mFillColor;
    private int mWidth;
    private int mHeight;
    //线条的宽度
    private float mStrokeWidth;
    private float scaleX = 1;
    private float scaleY = 1;

    private int[] mPixels;
    private byte[] mSrcFillFlags;

    private byte[] mTempFillFlag;
    private Bitmap mTempBitmap;
    private int[] mTempPixels;

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(float mStrokeWidth) {
        this.mStrokeWidth = mStrokeWidth;
    }

    public void setSrcFillFlags(byte[] mFillFlags) {
        this.mSrcFillFlags = mFillFlags;
    }

    public byte[] getSrcFillFlags() {
        return mSrcFillFlags;
    }

    public void setTempFillFlag(byte[] mTempFillFlag) {
        this.mTempFillFlag = mTempFillFlag;
    }

    public byte[] getTempFillFlags() {
        return mTempFillFlag;
    }

    public void setPixels(int[] mPixels) {
        this.mPixels = mPixels;
    }

    public int[] getPixels() {
        return mPixels;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setFillColor(int mFillColor) {
        this.mFillColor = mFillColor;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setSrcBitmap(Bitmap mBitmap) {
        this.mSrcBitmap = mBitmap;
    }

    public Bitmap getSrcBitmap() {
        return mSrcBitmap;
    }

    public void setTempBitmap(Bitmap mTempBitmap) {
        this.mTempBitmap = mTempBitmap;
    }

    public Bitmap getTempBitmap() {
        return mTempBitmap;
    }

    public int[] getTempPixels() {
        return mTempPixels;
    }

    public void setTempPixels(int[] mTempPixels) {
        this.mTempPixels = mTempPixels;
    }

    /**
     * The arrays are only dereferenced here, not cleared, so any caller still holding one keeps
     * its contents.
     */
    public void release() {
        mTempFillFlag = null;
        mTempPixels = null;
        mPixels = null;
        mSrcFillFlags = null;

        // A bitmap is recycled and its reference dropped only while it is still live. One that was
        // already recycled keeps its reference, so getSrcBitmap or getTempBitmap can then return a
        // recycled bitmap.
        if (mTempBitmap != null && !mTempBitmap.isRecycled()) {
            mTempBitmap.recycle();
            mTempBitmap = null;
        }

        if (mSrcBitmap != null && !mSrcBitmap.isRecycled()) {
            mSrcBitmap.recycle();
            mSrcBitmap = null;
        }
    }
}

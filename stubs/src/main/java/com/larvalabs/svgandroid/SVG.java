// Stand-in for svg-android com.larvalabs.svgandroid.SVG: holds the Picture rendered by com.caverock.androidsvg.
package com.larvalabs.svgandroid;

import android.graphics.Picture;

public class SVG {
    private final Picture mPicture;

    SVG(Picture picture) {
        mPicture = picture;
    }

    public Picture getPicture() {
        return mPicture;
    }
}

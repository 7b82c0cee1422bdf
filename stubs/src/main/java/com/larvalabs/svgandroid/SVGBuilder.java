// Stand-in for svg-android com.larvalabs.svgandroid.SVGBuilder (2.0.3 fails on Java 9+): parsing is done by com.caverock.androidsvg.
package com.larvalabs.svgandroid;

import com.caverock.androidsvg.SVGParseException;

public class SVGBuilder {
    private String mData;

    public SVGBuilder readFromString(String svgData) {
        mData = svgData;
        return this;
    }

    /** Throws an unchecked exception when the data cannot be parsed, as the library does. */
    public SVG build() {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromString(mData).renderToPicture());
        } catch (SVGParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

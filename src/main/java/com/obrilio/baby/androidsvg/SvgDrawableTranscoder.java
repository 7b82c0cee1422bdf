/*
 * Second step of the SVG load: renderToPicture records the decoded document into a Picture with no
 * target size given, and a PictureDrawable wraps it for display.
 */
package com.obrilio.baby.androidsvg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

/**
 * 把 SVG 绘制成 Picture, 交给 PictureDrawable 显示
 */
public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode) {
        Picture picture = toTranscode.get().renderToPicture();
        return new SimpleResource<PictureDrawable>(new PictureDrawable(picture));
    }

    @Override
    public String getId() {
        // Fixed id that Glide puts into cache keys for this transcoding step.
        return "SvgDrawableTranscoder.com.obrilio.baby.androidsvg";
    }
}

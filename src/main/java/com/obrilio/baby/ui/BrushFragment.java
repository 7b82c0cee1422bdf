package com.obrilio.baby.ui;

/**
 * 画廊的"画笔"页（自由绘画作品），与涂色页 PaintingFragment 相同，只是列表类型不同。
 * 同样必须由 GalleryActivity 承载。
 */
public class BrushFragment extends PaintingFragment {

    @Override
    protected int getGalleryType() {
        return 1;
    }
}

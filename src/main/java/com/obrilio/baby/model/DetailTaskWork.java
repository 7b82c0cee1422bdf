/*
 * Adds a single imageUrl field and its getter on top of SimpleGallery.
 */
package com.obrilio.baby.model;

/**
 * 作品: 画廊里的作品信息加上原图地址
 */
public class DetailTaskWork extends SimpleGallery {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}

/*
 * Holds one gallery work's thumbnail path, read through a single getter.
 */
package com.obrilio.baby.model;

public class HomeGalleryWork extends BaseModel {

    private String thumbPath;

    public String getThumbPath() {
        return thumbPath;
    }
}

/*
 * Holds one page of gallery entries: a page number and page size beside a list of SimpleGallery
 * items. The list starts empty, so the getter on a new instance returns an empty list, not null.
 */
package com.obrilio.baby.model;

import java.util.ArrayList;
import java.util.List;

public class GalleryListType extends BaseModel {

    private int pageNum;
    private int pageSize;
    private List<SimpleGallery> galleryList = new ArrayList<>();

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<SimpleGallery> getGalleryList() {
        return galleryList;
    }
}

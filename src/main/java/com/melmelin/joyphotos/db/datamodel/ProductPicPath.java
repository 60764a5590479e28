package com.melmelin.joyphotos.db.datamodel;

import java.util.List;

/**
 * Picture URLs of a product, parsed from its product_pic_path object: thumbnail images for lists
 * and detail images for the product page.
 */
public class ProductPicPath {
    /**
     * Gson leaves either list null when the reply has no such key.
     */
    private List<String> thumbnail;
    private List<String> detail;

    public List<String> getThumbnail() {
        return thumbnail;
    }

    public List<String> getDetail() {
        return detail;
    }
}

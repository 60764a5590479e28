package com.melmelin.joyphotos.db.datamodel;

import java.util.List;

/**
 * One cart entry: the product or print size, the photos chosen for it and how many sets are
 * ordered. Stored in the preferences with Gson, so T is rebuilt from the caller's type token.
 */
public class ShoppingCartData<T> {
    private PhotoSizeData<T> photoSizeData;
    private List<PhotoData> drr;
    /**
     * Starts at 1, because several callers add an entry without setting the amount.
     */
    private int amount = 1;
    /**
     * Only set and read by callers; nothing in this class uses it.
     */
    private int position;

    public PhotoSizeData<T> getPhotoSizeData() {
        return photoSizeData;
    }

    public void setPhotoSizeData(PhotoSizeData<T> photoSizeData) {
        this.photoSizeData = photoSizeData;
    }

    public List<PhotoData> getDrr() {
        return drr;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show here too.
     */
    public void setDrr(List<PhotoData> drr) {
        this.drr = drr;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Stores the value as given; nothing here keeps it at 1 or above.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

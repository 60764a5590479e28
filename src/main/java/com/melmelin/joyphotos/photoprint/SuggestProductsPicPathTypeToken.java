/*
 * A Gson TypeToken subclass that fixes ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>> in
 * its signature, so Gson can recover that nested type at runtime, and that stores the
 * SuggestProductsLoading task it is given.
 */
package com.melmelin.joyphotos.photoprint;

import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;

import java.util.List;

// Gson 型別標記:建議商品列表(圖片路徑為ProductPicPath)
class SuggestProductsPicPathTypeToken extends TypeToken<ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>>> {
    final ShoppingCart.SuggestProductsLoading loading;

    SuggestProductsPicPathTypeToken(ShoppingCart.SuggestProductsLoading loading) {
        this.loading = loading;
    }
}

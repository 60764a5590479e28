/*
 * Captures ResponseMultiDetail<List<PhotoSizeData<String>>> as a TypeToken subclass for Gson's use
 * at runtime, and keeps the SuggestProductsLoading task passed to its constructor.
 */
package com.melmelin.joyphotos.photoprint;

import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;

import java.util.List;

// Gson 型別標記:建議商品列表(圖片路徑為字串)
class SuggestProductsStringTypeTokenAlt extends TypeToken<ResponseMultiDetail<List<PhotoSizeData<String>>>> {
    final ShoppingCart.SuggestProductsLoading loading;

    SuggestProductsStringTypeTokenAlt(ShoppingCart.SuggestProductsLoading loading) {
        this.loading = loading;
    }
}

/*
 * A Gson TypeToken subclass for ResponseMultiDetail<List<PhotoSizeData<String>>>, with String as
 * the PhotoSizeData type argument, that keeps the SuggestProductsLoading task it is given.
 */
package com.melmelin.joyphotos.photoprint;

import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;

import java.util.List;

// Gson 型別標記:建議商品列表(圖片路徑為字串)
class SuggestProductsStringTypeToken extends TypeToken<ResponseMultiDetail<List<PhotoSizeData<String>>>> {
    final ShoppingCart.SuggestProductsLoading loading;

    SuggestProductsStringTypeToken(ShoppingCart.SuggestProductsLoading loading) {
        this.loading = loading;
    }
}

/*
 * Gson TypeToken subclass that captures the generic type List<ShoppingCartData<ProductPicPath>> so
 * it can be read at runtime for deserialisation; it also keeps the AppGlobalVariable it is built
 * with.
 */
package com.melmelin.joyphotos.util;

import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;

import java.util.List;

class ShoppingCartPicPathTypeToken extends TypeToken<List<ShoppingCartData<ProductPicPath>>>
{
    final AppGlobalVariable appGlobalVariable;

    ShoppingCartPicPathTypeToken(AppGlobalVariable appGlobalVariable)
    {
        this.appGlobalVariable = appGlobalVariable;
    }
}

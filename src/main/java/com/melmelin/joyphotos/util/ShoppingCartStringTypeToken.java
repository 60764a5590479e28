/*
 * Gson TypeToken subclass capturing List<ShoppingCartData<String>> for runtime deserialisation; it
 * stores the AppGlobalVariable passed in.
 */
package com.melmelin.joyphotos.util;

import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;

import java.util.List;

class ShoppingCartStringTypeToken extends TypeToken<List<ShoppingCartData<String>>>
{
    final AppGlobalVariable appGlobalVariable;

    ShoppingCartStringTypeToken(AppGlobalVariable appGlobalVariable)
    {
        this.appGlobalVariable = appGlobalVariable;
    }
}

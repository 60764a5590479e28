/*
 * Gson type token for ResponseMultiDetail<List<PhotoSizeData<String>>>, built by subclassing so
 * the generic type survives erasure; it also keeps the GetAllProductsLoading task passed in.
 */
package com.melmelin.joyphotos;

import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;

import java.util.List;

class GetAllProductsStringTypeTokenOne extends TypeToken<ResponseMultiDetail<List<PhotoSizeData<String>>>>{
	final NavigationMain.GetAllProductsLoading loading;
	GetAllProductsStringTypeTokenOne(NavigationMain.GetAllProductsLoading loading) {
	    this.loading = loading;
  	}
}

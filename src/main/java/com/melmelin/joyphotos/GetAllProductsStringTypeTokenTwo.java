/*
 * Subclassing TypeToken captures ResponseMultiDetail<List<PhotoSizeData<String>>> for Gson at run
 * time; the constructor only stores the GetAllProductsLoading task it receives, with no other
 * work.
 */
package com.melmelin.joyphotos;

import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;

import java.util.List;

class GetAllProductsStringTypeTokenTwo extends TypeToken<ResponseMultiDetail<List<PhotoSizeData<String>>>>{
	final NavigationMain.GetAllProductsLoading loading;
	GetAllProductsStringTypeTokenTwo(NavigationMain.GetAllProductsLoading loading) {
	    this.loading = loading;
    }
}

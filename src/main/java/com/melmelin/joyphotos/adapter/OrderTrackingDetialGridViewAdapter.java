/*
 * Shows an order's photos as square thumbnails in a grid, downloading each one through a
 * BitmapCache. getView tags each cell's ImageView with the square-derivative URL and asks the
 * cache to load that URL. The shared callback sets the bitmap only when the URL it gets back still
 * equals the view's tag, so a cell recycled for another position ignores a late download.
 * recycleBitmap releases the cache's bitmaps and stops its thread pool once the grid is no longer
 * needed.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.ImagesData;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;

import java.util.List;

public class OrderTrackingDetialGridViewAdapter extends BaseAdapter {
	
	/**
	 * Owned by this adapter and released in recycleBitmap.
	 */
	BitmapCache cache; // 從網路上下載的縮圖

	private Context mContext;
	private List<ImagesData> listImagesData;
	
	
	/**
	 * getClass gives the runtime class, so a subclass logs under its own name.
	 */
	final String TAG = getClass().getSimpleName();

	
	public OrderTrackingDetialGridViewAdapter(Context context, List<ImagesData> list) {
		mContext = context;
		listImagesData = list;
		
		cache = new BitmapCache( ( 60 - 9 ) , context );
	}

	@Override
	public int getCount() {
		return listImagesData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder holder;
		
		if (convertView == null) {
			
			convertView = View.inflate(mContext, R.layout.order_tracking_detial_gridview_list_item, null);
			
			holder = new ViewHolder();
			
			holder.mCustomImageView = (ImageView)convertView.findViewById(R.id.image);
			
			
			convertView.setTag(holder);
			
		}else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		
		// Missing derivatives or URLs throw; the cell is then cleared, so it shows no other
		// position's photo and takes no late download.
		try{
			
			// 以網址作為 tag，讓 callback 確認圖片是否仍對應此 View
			holder.mCustomImageView.setTag( listImagesData.get(position).getDerivatives().getSquare().getUrl() );
			// imageLoad reads params[0] as the URL and compares it with the tag set just above.
			cache.downLoadImage( holder.mCustomImageView, // View v
					listImagesData.get(position).getDerivatives().getSquare().getUrl() ,// 圖片的網址
					callback ); // callback: 自定義一個imageLoad()
			
		}catch(Exception e){
			holder.mCustomImageView.setTag( null );
			holder.mCustomImageView.setImageDrawable( null );
		}
		 
		
		return convertView;
		
	}
	
	static class ViewHolder{
		
		public ImageView mCustomImageView;
	
	}
	
	/**
	 * Runs when a download finishes. It sets the bitmap only if the view and bitmap are non-null
	 * and params[0] equals the view's current tag; otherwise it logs and drops the result.
	 */
	BitmapCache.DownLoadImageCallback callback = new BitmapCache.DownLoadImageCallback() {
        @Override
        public void imageLoad(ImageView v, Bitmap bmp, Object... params) {
            //顯示圖片
         	String url = null;
            String tag = null;
            if (v != null && bmp != null) {
                url = (String) params[0]; //取出傳入的url
                tag = (String) v.getTag();
                if (url != null && url.equals(tag)) {
                	Log.e(TAG, url + "-HEIGHT-" + bmp.getHeight() + "-WIDTH-" + bmp.getWidth() );
                    v.setImageBitmap( bmp );
                }else{
                	Log.e(  TAG , "callback, bmp not match" );
            	} 
            }else{
            	Log.e( TAG  , "callback, bmp null" );
        	} 

        }
    };

    /**
     * Drops the callback reference, then recycles the cache's bitmaps and stops its pool. Any
     * Throwable from these calls is printed, not rethrown.
     */
    public void recycleBitmap() {
    	callback = null;
    	try {
    		cache.recycleBitmap();
    		cache.shutdownNowFixedThreadPool();
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
	}
    
}

/*
 * Shows a list of background image URLs as ViewPager pages. Each page inflates an item layout,
 * tags its ImageView with the URL, and starts BitmapCache.downLoadImage; the image is stretched
 * with FIT_XY. The download callback only sets a bitmap whose URL still equals the view's tag, and
 * it logs the bitmap's size. recycleBitmap nulls the callback, recycles the cached bitmaps and
 * stops the cache's thread pool.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;

import java.util.List;

public class StyleSettingImageAdapter extends PagerAdapter {
	final String TAG = getClass().getSimpleName();
	private List<String> styleSettingBackgroudImageList;
	private Context context;
	public BitmapCache cache;
	private StyleSettingImageAdapter self;

	public StyleSettingImageAdapter(
			List<String> styleSettingBackgroudImageList, Context context) {
		this.styleSettingBackgroudImageList = styleSettingBackgroudImageList;
		this.context = context;
		self = this;
		cache = new BitmapCache(3, context);
	}

	@Override
	public int getCount() {
		return styleSettingBackgroudImageList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(context, R.layout.style_setting_image_list_item, null);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.styleSettingImageView);
		// The tag is set before the download starts, so the callback can match the result to this
		// view.
		imageView.setTag(styleSettingBackgroudImageList.get(position));
		
		cache.downLoadImage(imageView, styleSettingBackgroudImageList.get(position), callback);
		
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		((ViewPager) container).addView(view);
		return view;
	}

	/**
	 * 销毁position位置的界面
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * 判断是否由对象生成界面
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key from instantiateItem is the page view itself, so identity comparison pairs a
		// page with its key.
		return view == object;
	}
	
	BitmapCache.DownLoadImageCallback callback = new BitmapCache.DownLoadImageCallback() {
        public void imageLoad(ImageView imageView, Bitmap bitmap,
        		Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                // A URL that does not match the tag is logged and discarded.
                if (url != null && url.equals((String) imageView.getTag())) {  
                    imageView.setImageBitmap(bitmap); 
                    Log.e(TAG, url + "-HEIGHT-" + bitmap.getHeight() + "-WIDTH-" + bitmap.getWidth() );
                } else {
                    Log.e(TAG, "callback, bmp not match");
                }
            } else {
                Log.e(TAG, "callback, bmp null");
            }
        }
    };
    
    public void recycleBitmap() {
    	
    	// Nulled before the cache is released; any Throwable from the release is printed, not
    	// rethrown.
    	callback = null;
    	
    	try {
    		cache.recycleBitmap();
    		cache.shutdownNowFixedThreadPool();
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    	
	}
	
}

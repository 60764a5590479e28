/*
 * Feeds a ViewPager with pages that each show one image URL. It reports Integer.MAX_VALUE pages
 * and picks the URL by taking the position modulo the list size, so paging wraps around the list.
 * Each page is freshly inflated, tagged with its URL and filled by this adapter's own BitmapCache,
 * whose callback only sets the bitmap when the URL still matches the tag. recycleBitmap releases
 * the cache and its thread pool.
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

public class PeripheralDetailImageAdapter extends PagerAdapter {
    final String TAG = getClass().getSimpleName();
    BitmapCache.DownLoadImageCallback callback = new BitmapCache.DownLoadImageCallback() {

        //此方法是为了给ImageView赋图
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if(imageView != null && bitmap != null){
                String url = (String)params[0];
                if(url != null && url.equals((String)imageView.getTag())){
                    Log.e(TAG, url+"-HEIGHT-"+bitmap.getHeight()+"-WIDTH-"+bitmap.getWidth());
                    imageView.setImageBitmap(bitmap);
                }else{
                    Log.e(TAG, "callback, bmp not match");
                }
            }else{
                Log.e(TAG, "callback, bmp null");
            }
        }
    };
    // 图片资源url集合
    private List<String> imageUrls;
    private Context context;

    private PeripheralDetailImageAdapter self;
    BitmapCache cache;

    public PeripheralDetailImageAdapter(List<String> imageUrls, Context context) {
        this.imageUrls = imageUrls;
        this.context = context;
        this.self = this;
        cache = new BitmapCache(3, context);
    }

    @Override
    public int getCount() {
        // 设置成最大值以达到无限循环的视觉效果
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = View.inflate(context, R.layout.peripheral_detail_image_list_item, null);

        // 给ImageView设置资源
        ImageView imageView;

        imageView = (ImageView) view.findViewById(R.id.peripheralDetailImageView);
        if (imageUrls.size() > 0) {
            // With three URLs, for example, position 7 maps to 7 % 3 = 1, the second URL. An empty
            // list leaves the page with no tag and no download, and also avoids a modulo by zero.
            imageView.setTag(imageUrls.get(position % imageUrls.size()));
            cache.downLoadImage(imageView, imageUrls.get(position % imageUrls.size()),callback);
        }

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // 添加到容器中
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Nulls the callback, then frees the cache and stops its threads. Any Throwable is printed
     * rather than thrown, so teardown continues.
     */
    public void recycleBitmap()
    {
        callback = null;
        try {
            cache.recycleBitmap();
            cache.shutdownNowFixedThreadPool();
        }catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

}

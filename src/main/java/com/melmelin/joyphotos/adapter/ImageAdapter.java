/*
 * Feeds an endlessly paging ViewPager with full-screen ImageViews for a list of image URLs,
 * wrapping each page position onto the list by modulo. Bitmaps are looked up in the imagesCache
 * map owned by the hosting StartAd activity. On a miss, the page shows the cached "background_"
 * entry for that index and starts a LoadImageTask that downloads and decodes the URL, stores it in
 * the same map and swaps it into the page. Every finished task, whether or not it got a bitmap,
 * calls setIsCanStart(true) on the activity. The Context must be a StartAd, or the casts throw
 * ClassCastException.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.melmelin.joyphotos.StartAd;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;

/**
 * photo browser view adapter
 */
public class ImageAdapter extends PagerAdapter {

    /**
     * Must hold at least one URL, since every position is reduced modulo its size.
     */
    private List<String> imageUrls;
    private Context context;
    private ImageAdapter self;

    public ImageAdapter(List<String> imagesString, Context mContext) {
        super();
        this.imageUrls = imagesString;
        context = mContext;
        self = this;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ImageView imageView = new ImageView(context, null);

        // The cache is shared with the activity and written from background tasks, so entries can
        // appear between calls.
        HashMap<String, Bitmap> imagesCache = ((StartAd) context).imagesCache;
        // With 3 URLs, position 7 gives index 7 % 3 = 1, so the second URL is looked up.
        Bitmap bitmap = imagesCache.get(imageUrls.get(position % imageUrls.size()));

        if (bitmap == null){
            // show the bundled background until the remote image arrives
            bitmap = ((StartAd) context).imagesCache.get("background_" + String.valueOf(position % imageUrls.size()));
            // Each miss starts its own task, so a page recreated before its download finishes
            // triggers another download of the same URL.
            LoadImageTask loadImageTask = new LoadImageTask(imageView);
            loadImageTask.execute(imageUrls.get(position % imageUrls.size()));
        }
        // The tag holds the shown bitmap and is overwritten by the task's result, which can be
        // null.
        imageView.setTag(bitmap);

        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ((ViewPager) container).addView(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // effectively endless paging; positions wrap around the image list
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
        // images now in the cache replace the placeholders.
        return POSITION_NONE;
    }

    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView resultView;

        LoadImageTask(ImageView iamgeView) {
            resultView = iamgeView;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; a null result leaves the placeholder visible but still clears
            // the tag and allows starting.
            resultView.setTag(result);
            if (result != null) {
                resultView.setImageBitmap(result);
            }
            ((StartAd) context).setIsCanStart(true);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                conn.connect();
                InputStream in = conn.getInputStream();
                try {
                    // Returns null for data it cannot decode, and that null is then stored in the
                    // cache under the URL.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // Closes the stream even when decoding throws.
                    in.close();
                }

                ((StartAd) context).imagesCache.put(params[0], bitmap);

            } catch (Exception e) {
                // On any failure nothing is cached and null is returned to onPostExecute.
                e.printStackTrace();
            }
            return bitmap;
        }
    }
}

/*
 * Shows one square thumbnail per ImagesData item in a grid, loading images asynchronously through
 * a BitmapCache. Before each request the cell's ImageView is tagged with its URL, and the callback
 * applies a bitmap only when the tag still equals the URL it was loaded for. This stops a recycled
 * cell from showing a late image meant for an earlier position. recycleBitmap ends the cache's
 * work: it drops the callback, recycles cached bitmaps and stops the thread pool, and should be
 * called once the grid is no longer shown.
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

public class ImageConfirmGridAdapter extends BaseAdapter {

    final String TAG = getClass().getSimpleName();

    private List<ImagesData> listImagesData;
    private Context mContext;

    BitmapCache cache;
    /**
     * params[0] is the URL the bitmap was loaded for; a null view or bitmap is only logged.
     */
    BitmapCache.DownLoadImageCallback callback = new BitmapCache.DownLoadImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bmp, Object... params) {
            if (null != imageView && null != bmp) {
                // only apply the bitmap if the view still shows the same url
                if (null != params[0] && ((String) params[0]).equals((String) imageView.getTag())) {
                    Log.e(TAG, params[0] + "-HEIGHT-" + bmp.getHeight() + "-WIDTH-" + bmp.getWidth());
                    imageView.setImageBitmap(bmp);
                } else {
                    Log.e(TAG, "callback, bmp not match");
                }
            } else {
                Log.e(TAG, "callback, bmp null");
            }
        }
    };

    /**
     * init do initial job
     *
     * @param context
     * @param listImagesData
     */

    public ImageConfirmGridAdapter(Context context, List<ImagesData> listImagesData) {
        this.mContext = context;
        this.listImagesData = listImagesData;
        // 51 cache slots, and a thread pool of the same size.
        cache = new BitmapCache(51, mContext);
    }

    public int getCount() {
        return listImagesData.size();
    }

    /**
     * Returns the position rather than the ImagesData item.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A new cell inflates the layout once and keeps its ImageView in a ViewHolder; a recycled
        // cell reuses it through the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_image_confirm_grid, null);

            holder = new ViewHolder();
            holder.mCustomImageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // The tag must be set before downloadImage, because the callback compares against it.
            holder.mCustomImageView.setTag(listImagesData.get(position).getDerivatives().getSquare().getUrl());
            // If any part of the derivatives chain is null, the exception is swallowed and a
            // recycled cell keeps its old image.
            cache.downLoadImage(holder.mCustomImageView, listImagesData.get(position).getDerivatives().getSquare().getUrl(), callback);
        } catch (Exception exception) {

        }
        return convertView;
    }

    public void recycleBitmap() {
        // Nulling the callback first means later downloadImage calls pass no callback.
        callback = null;
        // Errors during teardown are printed instead of thrown.
        try {
            cache.recycleBitmap();
            cache.shutdownNowFixedThreadPool();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        public ImageView mCustomImageView;
    }


}

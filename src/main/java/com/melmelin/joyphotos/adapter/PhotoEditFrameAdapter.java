/*
 * Lists frame images for photo editing, one ImageView per row, each loaded by the URL from
 * getEditFramePhoto through this adapter's own BitmapCache. Rows reuse a ViewHolder. On each bind
 * the old bitmap is cleared and the tag is set to the new URL, and the callback only displays a
 * result whose URL still matches that tag. recycleBitmap drops the callback and releases the cache
 * and its threads.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.FrameData;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;

import java.util.List;

public class PhotoEditFrameAdapter extends BaseAdapter
{
    final String TAG = getClass().getSimpleName();
    BitmapCache.DownLoadImageCallback callback = new BitmapCache.DownLoadImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    Log.e(TAG, url + "-HEIGHT-" + bitmap.getHeight() + "-WIDTH-" + bitmap.getWidth());
                    // Marking the bitmap as xhigh density makes the ImageView's drawable scale it
                    // by screen density divided by 320; for example, a 320-pixel-wide frame is
                    // drawn 480 pixels wide on a 480 dpi screen.
                    bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
                    imageView.setImageBitmap(bitmap);
                } else {
                    Log.e(TAG, "callback, bmp not match");
                }
            } else {
                Log.e(TAG, "callback, bmp null");
            }
        }
    };
    private Context mContext;
    private List<FrameData> listFrameData = null;
    /**
     * Created here with its own thread pool and left public, but released only through
     * recycleBitmap.
     */
    public BitmapCache cache;

    public PhotoEditFrameAdapter(Context context, List<FrameData> listFrameData) {
        this.mContext = context;
        this.listFrameData = listFrameData;
        cache = new BitmapCache(3, context);
    }

    @Override
    public int getCount() {
        return listFrameData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.photo_edit_frame_list_item, null);

            holder = new ViewHolder();

            holder.photoEditFramePhoto = (ImageView) convertView.findViewById(R.id.photoEditFramePhoto);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception during binding is swallowed, leaving the row with its cleared image or its
        // earlier contents.
        try {

            //將上一次留下來的bitmap拿掉
            holder.photoEditFramePhoto.setImageBitmap(null);
            // The tag must be set before the download starts, because the callback checks the URL
            // against it.
            holder.photoEditFramePhoto.setTag(listFrameData.get(position).getEditFramePhoto());
            cache.downLoadImage(holder.photoEditFramePhoto, listFrameData.get(position).getEditFramePhoto(),callback);

        } catch (Exception e) {

        }
        return convertView;
    }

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

    static class ViewHolder {
        public ImageView photoEditFramePhoto;
    }
}

/*
 * Shows frame choices as rows with a picture, a description and a radio button. Pictures are
 * fetched asynchronously through a BitmapCache. Each ImageView's tag holds the URL of the frame
 * currently bound to it, and the callback compares the URL it is given with that tag. A result
 * arriving for a row that has since been rebound to another frame is dropped. recycleBitmap ends
 * the cache's work when the list is gone.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.FrameData;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;

import java.util.List;

/**
 * Frame rows of the style settings: the frame picture (downloaded), its description, and a mark on
 * the checked frame (frameIsCheck 1). Has its own three-thread BitmapCache; the owner must call
 * recycleBitmap when done.
 */
public class FrameAdapter extends BaseAdapter {

    final String TAG = getClass().getSimpleName();
    /**
     * Reads params[0] as the URL that was requested. If it no longer equals the view's tag, the
     * row was recycled for another frame and the bitmap is not applied.
     */
    BitmapCache.DownLoadImageCallback callback = new BitmapCache.DownLoadImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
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
    public BitmapCache cache;

    public FrameAdapter(Context context, List<FrameData> listFrameData) {
        this.mContext = context;
        this.listFrameData = listFrameData;
        cache = new BitmapCache(3, context);
    }

    @Override
    public int getCount() {
        return listFrameData.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position, not the FrameData; callers look the frame up in their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.style_setting_frame_list_item, null);
            holder = new ViewHolder();
            holder.styleSettingFramePhoto = (ImageView) convertView.findViewById(R.id.styleSettingFramePhoto);
            holder.styleSettingFrameDescription = (TextView) convertView.findViewById(R.id.styleSettingFrameDescription);
            holder.styleSettingFrameRadioButton = (RadioButton) convertView.findViewById(R.id.styleSettingFrameRadioButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FrameData frameData = listFrameData.get(position);
        holder.styleSettingFrameDescription.setText(frameData.getFrameDescription());
        // Only the value 1 counts as checked. Setting the state on every bind clears a stale check
        // left on a reused row.
        holder.styleSettingFrameRadioButton.setChecked(frameData.getFrameIsCheck() == 1);
        // A reused row drops the other frame's picture; the tag must be set before downloading so
        // the callback can match the result to this row.
        if (frameData.getFramePhoto() == null || !frameData.getFramePhoto().equals(holder.styleSettingFramePhoto.getTag())) {
            // When the same frame is bound again its URL already equals the tag, so the current
            // picture stays and the row does not flash blank.
            holder.styleSettingFramePhoto.setImageBitmap(null);
        }
        holder.styleSettingFramePhoto.setTag(frameData.getFramePhoto());
        // The picture is requested on every bind; the tag set just above is what lets the callback
        // accept the result for this row only.
        cache.downLoadImage(holder.styleSettingFramePhoto, frameData.getFramePhoto(), callback);
        return convertView;
    }

    public void recycleBitmap() {
        callback = null;
        // Any Throwable from teardown is caught and printed so it does not propagate into the
        // owner's lifecycle code.
        try {
            cache.recycleBitmap();
            cache.shutdownNowFixedThreadPool();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    static class ViewHolder {
        public ImageView styleSettingFramePhoto;
        public TextView styleSettingFrameDescription;
        public RadioButton styleSettingFrameRadioButton;
    }
}

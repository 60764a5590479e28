/*
 * Backs the album list of the photo picker: one row per image bucket, plus a leading "add" row
 * when the current photo size type is "HEAD". Rows are recycled through a Holder stored as the
 * view tag, and cover thumbnails load through a BitmapCache whose callback only paints a bitmap
 * whose path still matches the view's tag. Tapping a row's select icon adds or removes every image
 * of that bucket in the shared selection list held by AppGlobalVariable, then reports to the
 * handler and the text callback. Tapping the row body stores the bucket index globally and opens
 * SelectPhoto.
 */
package com.melmelin.joyphotos.library.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.photoprint.SelectPhoto;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.view.RecycleBitmapImageView;

import java.io.IOException;
import java.util.List;

public class ImageBucketAdapter extends BaseAdapter {

    /**
     * Receives the size of the shared selection list after each bucket toggle; may stay null, in
     * which case nothing is reported.
     */
    private TextCallback textcallback = null;
    /**
     * Fired only when the leading add row of HEAD mode is tapped.
     */
    private ClickCallback clickcallback = null;
    final String TAG = getClass().getSimpleName();
    Activity act;
    List<ImageBucket> dataList;
    BitmapCache cache;
    private Handler mHandler;
    ColorDrawable colorDrawable;

    public interface TextCallback{
        public void onListen(int count);
    }

    public interface ClickCallback{
        public void onClick();
    }

    public void setTextCallback(TextCallback listener){
        this.textcallback = listener;
    }

    public void setClickCallback(ClickCallback listener){
        this.clickcallback = listener;
    }

    /**
     * Runs when the cache has a bitmap ready. params[0] is compared with the path stored as the
     * view's tag.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(RecycleBitmapImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                // A mismatch means the recycled view has since been bound to another bucket or to
                // the add row, so the late bitmap is dropped rather than shown in the wrong row.
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }else {
                    Log.e(TAG, "callback, bmp not match");
                }
            }else {
                Log.e(TAG, "callback, bmp null");
            }
        }
    };

    /**
     * Each adapter owns its own BitmapCache. The white ColorDrawable is reused as a placeholder on
     * every bind.
     */
    public ImageBucketAdapter(Activity act, List<ImageBucket> list, Handler mHandler) {
        this.act = act;
        dataList = list;
        cache = new BitmapCache(51,act.getApplicationContext());
        this.mHandler = mHandler;
        colorDrawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view instead of a NullPointerException.
        if(dataList == null){
            return 0;
        }
        int length = 0;
        // HEAD mode adds one row in front for the add entry. For example, 5 buckets give 6 rows.
        switch (AppGlobalVariable.getInstance().getPhotoSizeData().getType()){
            case "HEAD":
                length = dataList.size()+1;
                break;
            default:
                length = dataList.size();
                break;
        }
        return length;
    }

    @Override
    public Object getItem(int position) {
        // Callers do not use getItem; rows read buckets straight from dataList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder viewHolder;
        View mView;
        // A new row view is inflated only when there is none to recycle. Otherwise the Holder
        // saved in its tag gives the child views without another findViewById.
        if (convertView == null) {
            viewHolder = new Holder();
            mView = View.inflate(act, R.layout.item_image_bucket, null);
            viewHolder.albumLinearLayout = (LinearLayout) mView.findViewById(R.id.albumLinearLayout);
            viewHolder.iv = (RecycleBitmapImageView) mView.findViewById(R.id.image);
            viewHolder.selected = (ImageView) mView.findViewById(R.id.isselected);
            viewHolder.name = (TextView) mView.findViewById(R.id.name);
            viewHolder.count = (TextView) mView.findViewById(R.id.count);
            mView.setTag(viewHolder);
        }else {
            viewHolder = (Holder) convertView.getTag();
            mView = convertView;
        }

        if(position == 0 && AppGlobalVariable.getInstance().getPhotoSizeData().getType().equals("HEAD")){
            // Clearing the tag makes any thumbnail load still pending for this recycled view fail
            // the path check, so it cannot paint over the add icon.
            viewHolder.iv.setTag(null);
            viewHolder.iv.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), R.drawable.icon_addpic_unfocused));
            viewHolder.count.setText("");
            viewHolder.name.setText("");
            viewHolder.selected.setVisibility(View.GONE);
            // The listener is set on every bind because a recycled view may still carry a
            // bucket-opening listener from an earlier position.
            viewHolder.albumLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickcallback!=null){
                        clickcallback.onClick();
                    }
                }
            });
        }else {
            int mPosition;
            // In HEAD mode the first row is the "add" entry and buckets cannot be selected as a whole
            switch (AppGlobalVariable.getInstance().getPhotoSizeData().getType()){
                case "HEAD":
                    viewHolder.selected.setVisibility(View.GONE);
                    // Rows are shifted by one past the add row. For example, row 3 maps to bucket
                    // index 2.
                    mPosition = position - 1;
                    break;
                default:
                    viewHolder.selected.setVisibility(View.VISIBLE);
                    mPosition = position;
                    break;
            }
            final ImageBucket imageBucketItem = dataList.get(mPosition);
            // A final copy is needed so the anonymous click listener below can capture the bucket
            // index.
            final int mmPosition = mPosition;
            viewHolder.count.setText(imageBucketItem.count+act.getResources().getString(R.string.photos));
            viewHolder.name.setText(imageBucketItem.bucketName);
            if(imageBucketItem.isSelected)viewHolder.selected.setImageResource(R.drawable.select);
            else viewHolder.selected.setImageResource(R.drawable.select_00);
            // Toggles the whole bucket. The icon is updated directly on the captured holder rather
            // than by rebinding the list.
            viewHolder.selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < imageBucketItem.imageList.size(); i++){
                        ImageItem mImageItem = imageBucketItem.imageList.get(i);
                        boolean mImageItemSelectStatus = mImageItem.isSelected;
                    }
                    // Select path: flags the bucket, then adds a PhotoData for each image that was
                    // not already selected.
                    if (!imageBucketItem.isSelected) {
                        viewHolder.selected.setImageResource(R.drawable.select);
                        imageBucketItem.isSelected = !imageBucketItem.isSelected;
                        int selectedCount = 0;
                        for (int i = 0; i < imageBucketItem.imageList.size(); i++){
                            ImageItem mImageItem = imageBucketItem.imageList.get(i);
                            if(!mImageItem.isSelected){
                                PhotoData photoData;
                                String mImageItemImagePath = mImageItem.imagePath;
                                BitmapFactory.Options options;
                                try {
                                    // If the size cannot be read, options stays null. That image
                                    // is left unselected and is not counted.
                                    options = Bimp.getImageSize(mImageItemImagePath);
                                } catch (IOException e) {
                                    options = null;
                                    e.printStackTrace();
                                }

                                if(options != null){
                                    /*Get image size*/
                                    float imageHeight = options.outHeight;
                                    float imageWidth = options.outWidth;
                                    // Minimum pixel size is 300 times the size data. For example,
                                    // width 4 and height 6 give 1200 by 1800.
                                    float imagePhotoSizeHeight = 300 * AppGlobalVariable.getInstance().getPhotoSizeData().getHeight();
                                    float imagePhotoSizeWidth = 300 * AppGlobalVariable.getInstance().getPhotoSizeData().getWidth();
                                    // Either orientation passes. With a 1200 by 1800 minimum, a
                                    // 2000 by 1500 image fails the first test (1500 < 1800) but
                                    // passes the rotated one (2000 >= 1800, 1500 >= 1200). The &
                                    // and | operators evaluate every comparison, with the same
                                    // result as && and ||.
                                    if((imageHeight >= imagePhotoSizeHeight & imageWidth >= imagePhotoSizeWidth) | (imageWidth >= imagePhotoSizeHeight & imageHeight >= imagePhotoSizeWidth)){
                                        photoData = new PhotoData(mImageItemImagePath);
                                        photoData.setImageHeight((int)imageHeight);
                                        photoData.setImageWidth((int)imageWidth);
                                        photoData.setPhotoSizeData(AppGlobalVariable.getInstance().getPhotoSizeData());
                                        photoData.setIsImageSizeEnough(true);
                                        photoData.setImageItem(mImageItem);
                                        // The image joins the shared list with its size-enough
                                        // flag set, and the image's own flag is flipped so the
                                        // grid shows it as selected.
                                        AppGlobalVariable.getInstance().getDrr().add(photoData);
                                        mImageItem.isSelected = !mImageItem.isSelected;
                                    }else {
                                        // Image size not enough, still selected but flagged
                                        photoData = new PhotoData(mImageItemImagePath);
                                        photoData.setImageHeight((int)imageHeight);
                                        photoData.setImageWidth((int)imageWidth);
                                        photoData.setPhotoSizeData(AppGlobalVariable.getInstance().getPhotoSizeData());
                                        photoData.setIsImageSizeEnough(false);
                                        photoData.setImageItem(mImageItem);
                                        AppGlobalVariable.getInstance().getDrr().add(photoData);
                                        mImageItem.isSelected = !mImageItem.isSelected;
                                    }
                                    // Counts only images that were newly added. Ones already
                                    // selected or with unreadable size are not included.
                                    selectedCount += 1;
                                }
                            }
                        }
                        // Code 1 carries the count of newly added images in arg1 and the bucket
                        // name in obj.
                        Message msg = Message.obtain(mHandler, 1 , selectedCount, 0, imageBucketItem.bucketName);
                        msg.sendToTarget();
                    }else {
                        // Deselect path: removes each selected image of this bucket from the
                        // shared list.
                        if(imageBucketItem.isSelected){
                            viewHolder.selected.setImageResource(R.drawable.select_00);
                            imageBucketItem.isSelected = !imageBucketItem.isSelected;
                            int selectedCount = 0;
                            for (int i = 0; i < imageBucketItem.imageList.size(); i++){
                                ImageItem mImageItem = imageBucketItem.imageList.get(i);
                                if(mImageItem.isSelected){
                                    String mImageItemImagePath = mImageItem.imagePath;
                                    PhotoData tmpPhotoData = null;
                                    // Linear search for the first entry with the same image path.
                                    // Only that first match is removed.
                                    for (int j = 0; j < AppGlobalVariable.getInstance().getDrr().size(); j++) {
                                        if (AppGlobalVariable.getInstance().getDrr().get(j).getImagePath().equals(mImageItemImagePath)) {
                                            tmpPhotoData = AppGlobalVariable.getInstance().getDrr().get(j);
                                            break;
                                        }
                                    }
                                    AppGlobalVariable.getInstance().getDrr().remove(tmpPhotoData);
                                    mImageItem.isSelected = !mImageItem.isSelected;
                                    selectedCount += 1;
                                }
                            }
                            // Code 2 carries the count of images unselected in arg1 and the bucket
                            // name in obj.
                            Message msg = Message.obtain(mHandler, 2 , selectedCount, 0, imageBucketItem.bucketName);
                            msg.sendToTarget();
                        }
                    }
                    // Reports the total size of the shared list across all buckets, not just this
                    // bucket.
                    if(textcallback != null){
                        textcallback.onListen(AppGlobalVariable.getInstance().getDrr().size());
                    }
                }
            });
            // The placeholder is shown first so a recycled view does not keep the previous
            // bucket's cover while the new one loads.
            viewHolder.iv.setImageDrawable(colorDrawable);
            if (imageBucketItem.imageList != null && imageBucketItem.imageList.size() > 0) {
                // The bucket's first image serves as its cover.
                String thumbPath = imageBucketItem.imageList.get(0).thumbnailPath;
                String sourcePath = imageBucketItem.imageList.get(0).imagePath;
                // The tag must be set before displayBmp so the callback's path check sees this
                // bucket's path.
                viewHolder.iv.setTag(sourcePath);
                cache.displayBmp(viewHolder.iv, thumbPath, sourcePath, callback, mPosition);
            }else {
                // Empty bucket: the cleared tag makes any pending load for this view get rejected.
                viewHolder.iv.setTag(null);
                viewHolder.iv.setImageBitmap(null);
                Log.e(TAG,"no images in bucket " + imageBucketItem.bucketName);
            }
            viewHolder.albumLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(act, SelectPhoto.class);
                    // Stores the bucket index, not the row position, so in HEAD mode it is already
                    // shifted past the add row.
                    AppGlobalVariable.getInstance().setImageBucketPosition(mmPosition);
                    act.startActivity(mIntent);
                    // This activity is finished, so the picker does not stay on the back stack
                    // under SelectPhoto.
                    act.finish();
                }
            });
        }
        return mView;
    }

    /**
     * Recycle cached bitmaps and stop the loader threads
     *
     * */
    public void recycleBitmap(){
        // Clears the callback, then recycles the cache's bitmaps and stops its thread pool. Any
        // Throwable during teardown is only logged, so callers never see it.
        callback = null;
        try {
            cache.recycleBitmap();
            cache.shutdownNowFixedThreadPool();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Child views of one row, cached in the row's tag so each is looked up once per inflated view.
     */
    class Holder {
        private LinearLayout albumLinearLayout;
        private RecycleBitmapImageView iv;
        private TextView name;
        private TextView count;
        private ImageView selected;
    }
}

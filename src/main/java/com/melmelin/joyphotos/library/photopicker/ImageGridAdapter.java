/*
 * Shows the images of one bucket as a grid and lets the user pick them against the current photo
 * size from AppGlobalVariable. Each tap reads the image's pixel size through Bimp and compares it,
 * in either orientation, with 300 times the size data. In HEAD mode one tap replaces the shared
 * selection with that single photo and moves on to StyleSettings. In other modes taps toggle
 * images in and out of the shared selection list. Images below the size are only taken after the
 * user confirms in a dialog. Selection changes are shown directly on the tapped row's holder,
 * mirrored on each ImageItem's flag and on the bucket's isSelected flag, and reported through the
 * text callback.
 */
package com.melmelin.joyphotos.library.photopicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.photoprint.StyleSettings;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.view.RecycleBitmapImageView;

import java.io.IOException;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    /**
     * Bucket whose isSelected flag is kept in step here. Its imageList is what the all-selected
     * scan walks.
     */
    ImageBucket imageBucket;

    /**
     * Gets the size of the shared selection list after each add or remove.
     */
    private TextCallback textcallback = null;
    final String TAG = getClass().getSimpleName();
    Activity act;
    List<ImageItem> dataList;
    BitmapCache cache;
    private Handler mHandler;
    ColorDrawable colorDrawable;

    public interface TextCallback{
        public void onListen(int count);
    }

    public void setTextCallback(TextCallback listener){
        textcallback = listener;
    }

    /**
     * Paints a loaded bitmap only if params[0] still equals the path in the view's tag. Otherwise
     * the recycled cell now shows another image and the bitmap is dropped.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(RecycleBitmapImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null&&bitmap != null) {
                String url = (String) params[0];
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
     * Each adapter owns its own BitmapCache. The white ColorDrawable is the placeholder shown
     * while a thumbnail loads.
     */
    public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler, ImageBucket imageBucket){
        this.act = act;
        dataList = list;
        cache = new BitmapCache(51,act.getApplicationContext());
        this.mHandler = mHandler;
        colorDrawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
        this.imageBucket = imageBucket;
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid.
        if(dataList!=null){
            return dataList.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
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
        // A new cell is inflated only when no view is offered for reuse. Otherwise the Holder kept
        // in its tag is reused.
        if (convertView == null) {
            viewHolder = new Holder();
            mView = View.inflate(act, R.layout.item_image_grid, null);
            viewHolder.iv = (RecycleBitmapImageView) mView.findViewById(R.id.image);
            viewHolder.selected = (ImageView) mView.findViewById(R.id.isselected);
            viewHolder.text = (TextView)mView.findViewById(R.id.item_image_grid_text);
            mView.setTag(viewHolder);
        }else {
            mView = convertView;
            viewHolder = (Holder) mView.getTag();
        }

        final ImageItem item = dataList.get(position);
        // The tag is set before displayBmp so the callback's path check matches this item.
        viewHolder.iv.setTag(item.imagePath);
        // Clears whatever image a recycled cell showed before its new thumbnail arrives.
        viewHolder.iv.setImageDrawable(colorDrawable);
        cache.displayBmp(viewHolder.iv, item.thumbnailPath, item.imagePath, callback, position);
        // Selection state is redrawn from the item's flag on every bind, since recycled cells keep
        // the old marker.
        if(item.isSelected){
            // Context.getDrawable needs API 21. Older devices use the Resources method instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Drawable image = act.getDrawable(R.drawable.select);
                viewHolder.selected.setImageDrawable(image);
            } else {
                Drawable image = act.getResources().getDrawable(R.drawable.select);
                viewHolder.selected.setImageDrawable(image);
            }
            viewHolder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
        }else {
            viewHolder.selected.setImageDrawable(null);
            // A fully transparent color removes the selected frame.
            viewHolder.text.setBackgroundColor(Color.parseColor("#00000000"));
        }

        // Both modes are handled in this one listener on the image itself.
        viewHolder.iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same image as item. The path is kept final for the dialog listeners created
                // below.
                final String selectedImagePath = dataList.get(position).imagePath;
                // HEAD mode takes a single photo and leaves this screen; the select flags are not
                // toggled.
                if(AppGlobalVariable.getInstance().getPhotoSizeData().getType().equals("HEAD")){
                    BitmapFactory.Options mOptions;
                    try {
                        mOptions = Bimp.getImageSize(selectedImagePath);
                    } catch (IOException e) {
                        mOptions = null;
                        e.printStackTrace();
                    }
                    // An unreadable size only shows an error dialog. Nothing is selected and the
                    // screen stays.
                    if(mOptions == null){
                        //Show Dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        builder.setMessage(R.string.dialog_get_image_size_error).setPositiveButton(R.string.dialog_get_image_size_error_fire, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }else {
                        /*Get image size*/
                        final int selectedImageHeight = mOptions.outHeight;
                        final int selectedImageWidth = mOptions.outWidth;
                        // For example, size data of width 4 and height 6 need at least 1200 by
                        // 1800 pixels, in either orientation.
                        float imagePhotoSizeHeight = 300*AppGlobalVariable.getInstance().getPhotoSizeData().getHeight();
                        float imagePhotoSizeWidth = 300*AppGlobalVariable.getInstance().getPhotoSizeData().getWidth();
                        // Both orientations are accepted. A 2000 by 1500 image meets a 1200 by
                        // 1800 minimum because 2000 >= 1800 and 1500 >= 1200.
                        if((selectedImageHeight >= imagePhotoSizeHeight & selectedImageWidth >= imagePhotoSizeWidth) | (selectedImageWidth >= imagePhotoSizeHeight & selectedImageHeight >= imagePhotoSizeWidth)){
                            PhotoData mPhotoData = new PhotoData(selectedImagePath);
                            mPhotoData.setImageHeight(selectedImageHeight);
                            mPhotoData.setImageWidth(selectedImageWidth);
                            mPhotoData.setPhotoSizeData(AppGlobalVariable.getInstance().getPhotoSizeData());
                            mPhotoData.setIsImageSizeEnough(true);
                            mPhotoData.setImageItem(item);
                            // The shared selection is reset with setDrr(null) just before the add,
                            // so in HEAD mode this photo replaces any earlier pick.
                            AppGlobalVariable.getInstance().setDrr(null);
                            AppGlobalVariable.getInstance().getDrr().add(mPhotoData);
                            // Records this activity's class name for StyleSettings before this
                            // activity is finished.
                            AppGlobalVariable.getInstance().setStyleSettingsParentClassName(act.getClass().getName());
                            Intent mIntent = new Intent();
                            mIntent.setClass(act, StyleSettings.class);
                            act.startActivity(mIntent);
                            act.finish();
                        }else {
                            //Show dialog, image size not enough
                            AlertDialog.Builder builder = new AlertDialog.Builder(act);
                            // The positive button only closes the dialog. The negative button goes
                            // ahead with the undersized photo.
                            builder.setMessage(R.string.dialog_image_size_not_enough).setPositiveButton(R.string.dialog_image_size_not_enough_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setNegativeButton(R.string.dialog_image_size_not_enough_fire, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same steps as the size-enough path, except the size-enough
                                    // flag is false.
                                    PhotoData mPhotoData = new PhotoData(selectedImagePath);
                                    mPhotoData.setImageHeight(selectedImageHeight);
                                    mPhotoData.setImageWidth(selectedImageWidth);
                                    mPhotoData.setPhotoSizeData(AppGlobalVariable.getInstance().getPhotoSizeData());
                                    mPhotoData.setIsImageSizeEnough(false);
                                    mPhotoData.setImageItem(item);
                                    AppGlobalVariable.getInstance().setDrr(null);
                                    AppGlobalVariable.getInstance().getDrr().add(mPhotoData);
                                    AppGlobalVariable.getInstance().setStyleSettingsParentClassName(act.getClass().getName());
                                    Intent mIntent = new Intent();
                                    mIntent.setClass(act, StyleSettings.class);
                                    act.startActivity(mIntent);
                                    act.finish();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }

                }else {
                    // Other modes toggle: an unselected image is size-checked and added, and a
                    // selected one is removed.
                    if (!item.isSelected) {
                        BitmapFactory.Options mOptions;
                        try {
                            mOptions = Bimp.getImageSize(selectedImagePath);
                        } catch (IOException e) {
                            mOptions = null;
                            e.printStackTrace();
                        }
                        if(mOptions == null){
                            //Show Dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(act);
                            builder.setMessage(R.string.dialog_get_image_size_error).setPositiveButton(R.string.dialog_get_image_size_error_fire, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }else {
                            /*Get image size*/
                            final int selectedImageHeight = mOptions.outHeight;
                            final int selectedImageWidth = mOptions.outWidth;
                            float imagePhotoSizeHeight = 300*AppGlobalVariable.getInstance().getPhotoSizeData().getHeight();
                            float imagePhotoSizeWidth = 300*AppGlobalVariable.getInstance().getPhotoSizeData().getWidth();
                            if((selectedImageHeight >= imagePhotoSizeHeight & selectedImageWidth >= imagePhotoSizeWidth) | (selectedImageWidth >= imagePhotoSizeHeight & selectedImageHeight >= imagePhotoSizeWidth)){
                                // The tapped cell is updated in place. The item flag flipped below
                                // keeps later rebinds consistent.
                                viewHolder.selected.setImageResource(R.drawable.select);
                                viewHolder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
                                PhotoData mPhotoData = new PhotoData(selectedImagePath);
                                mPhotoData.setImageHeight(selectedImageHeight);
                                mPhotoData.setImageWidth(selectedImageWidth);
                                mPhotoData.setPhotoSizeData(AppGlobalVariable.getInstance().getPhotoSizeData());
                                mPhotoData.setIsImageSizeEnough(true);
                                mPhotoData.setImageItem(item);
                                AppGlobalVariable.getInstance().getDrr().add(mPhotoData);
                                // The count goes out after the add, so it already includes this
                                // photo.
                                if(textcallback != null){
                                    textcallback.onListen(AppGlobalVariable.getInstance().getDrr().size());
                                }
                                // The item flag is flipped only once the photo has been added, so
                                // a dialog cancel leaves it unselected.
                                item.isSelected = !item.isSelected;
                                // Marks the bucket selected only if every image in it is now
                                // selected. For [sel, sel, sel] the last index sets it. For [sel,
                                // unsel, sel] the loop breaks at index 1 and the bucket flag is
                                // left unchanged.
                                for(int i = 0; i < imageBucket.imageList.size(); i++){
                                    if(imageBucket.imageList.get(i).isSelected){
                                        if(i == (imageBucket.imageList.size()-1)){
                                            imageBucket.isSelected = true;
                                        }
                                    }else {
                                        break;
                                    }
                                }
                            }else {
                                //Show dialog, image size not enough
                                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                                builder.setMessage(R.string.dialog_image_size_not_enough).setPositiveButton(R.string.dialog_image_size_not_enough_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setNegativeButton(R.string.dialog_image_size_not_enough_fire, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirmed undersized pick: the same steps as the normal
                                        // select, with the size-enough flag set to false.
                                        viewHolder.selected.setImageResource(R.drawable.select);
                                        viewHolder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
                                        PhotoData mPhotoData = new PhotoData(selectedImagePath);
                                        mPhotoData.setImageHeight(selectedImageHeight);
                                        mPhotoData.setImageWidth(selectedImageWidth);
                                        mPhotoData.setPhotoSizeData(AppGlobalVariable.getInstance().getPhotoSizeData());
                                        mPhotoData.setIsImageSizeEnough(false);
                                        mPhotoData.setImageItem(item);
                                        AppGlobalVariable.getInstance().getDrr().add(mPhotoData);
                                        if(textcallback != null){
                                            textcallback.onListen(AppGlobalVariable.getInstance().getDrr().size());
                                        }
                                        item.isSelected = !item.isSelected;
                                        for(int i = 0; i < imageBucket.imageList.size(); i++){
                                            if(imageBucket.imageList.get(i).isSelected){
                                                if(i == (imageBucket.imageList.size()-1)){
                                                    imageBucket.isSelected = true;
                                                }
                                            }else {
                                                break;
                                            }
                                        }
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        }
                    } else if (item.isSelected) {
                        // Deselect: clears the marker and frame right away.
                        viewHolder.selected.setImageDrawable(null);
                        viewHolder.text.setBackgroundColor(Color.parseColor("#00000000"));
                        PhotoData tmpPhotoData = null;
                        // Finds the first shared entry with this image's path. Only that one is
                        // removed.
                        for (int i = 0; i < AppGlobalVariable.getInstance().getDrr().size(); i++) {
                            if (AppGlobalVariable.getInstance().getDrr().get(i).getImagePath().equals(selectedImagePath)) {
                                tmpPhotoData = AppGlobalVariable.getInstance().getDrr().get(i);
                                break;
                            }
                        }
                        AppGlobalVariable.getInstance().getDrr().remove(tmpPhotoData);
                        if(textcallback != null){
                            textcallback.onListen(AppGlobalVariable.getInstance().getDrr().size());
                        }
                        item.isSelected = !item.isSelected;
                        // With at least one image now unselected, the bucket can no longer count
                        // as fully selected.
                        imageBucket.isSelected = false;
                    }
                }
            }
        });
        return mView;
    }

    /**
     * Recycle cached bitmaps and stop the loader threads
     *
     * */
    public void recycleBitmap(){
        // Clears both callbacks so neither is called after teardown. Then recycles the cache's
        // bitmaps and stops its thread pool. Any Throwable is only logged.
        callback = null;
        textcallback = null;
        try {
            cache.recycleBitmap();
            cache.shutdownNowFixedThreadPool();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Views of one grid cell, cached in the cell's tag so each is looked up once per inflated
     * view.
     */
    class Holder {
        private RecycleBitmapImageView iv;
        private ImageView selected;
        private TextView text;
    }
}

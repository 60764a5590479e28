/*
 * Lists photo print sizes as rows, each with a name, a price line and a header image, and turns a
 * tap on a row into choosing that size. getView binds a row through a ViewHolder, formats the
 * price by the city id held in AppGlobalVariable, attaches a TouchListene for that row and asks
 * the shared BitmapCache to fetch the row's first thumbnail. The callback sizes the ImageView once
 * the bitmap arrives. The URL kept as the ImageView tag ties a late download to the row that asked
 * for it. recycleBitmap tears the cache down.
 */
package com.melmelin.joyphotos.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelin.joyphotos.NavigationMain;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;
import com.melmelin.joyphotos.photoprint.SelectPhotoFolder;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PhotoSizeAdapter extends BaseAdapter {

    final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private List<PhotoSizeData> listPhotoSizeData;
    /**
     * Shared by every row: getView asks it for each thumbnail, and recycleBitmap releases it.
     */
    public BitmapCache cache;

    public PhotoSizeAdapter (Context mContext, List<PhotoSizeData> listPhotoSizeData) {
        Log.e(TAG , "PhotoSizeAdapter start");
        this.mContext = mContext;
        this.listPhotoSizeData = listPhotoSizeData;
        cache = new BitmapCache(3, mContext);
    }

    @Override
    public int getCount() {
        return listPhotoSizeData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index boxed as an Integer, not the PhotoSizeData at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e(TAG, "PhotoSizeAdapter getView");
        ViewHolder viewHolder;
        // A row is inflated only when the list has no view to recycle. Its children are found once
        // and kept in a ViewHolder set as the row's tag, so later binds skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.print_size_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.photoSizeBackgroudImageView = (ImageView) convertView.findViewById(R.id.photoSizeBackgroudImageView);
            viewHolder.photoSizeBackgroudPb = (ProgressBar) convertView.findViewById(R.id.photoSizeBackgroudPb);
            viewHolder.photoSizeBackgroudRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.photoSizeBackgroudRelativeLayout);
            viewHolder.photoSizeLinearLayout = (LinearLayout) convertView.findViewById(R.id.photoSizeLinearLayout);
            viewHolder.photoSizeTextView = (TextView) convertView.findViewById(R.id.photoSizeTextView);
            viewHolder.photoSizeSpecialPriceTextView = (TextView) convertView.findViewById(R.id.photoSizeSpecialPriceTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Any exception while binding is swallowed below, and the row is returned as bound so far;
        // an empty thumbnail list, for example, leaves the row without an image.
        try {
            // A recycled row may still show the previous item's bitmap at the size the callback
            // gave it. The image is cleared and set back to full width and 500 pixels high until
            // its own bitmap arrives.
            viewHolder.photoSizeBackgroudImageView.setImageBitmap(null);
            viewHolder.photoSizeBackgroudImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 500)
            );
            viewHolder.photoSizeBackgroudPb.setVisibility(View.GONE);
            viewHolder.photoSizeTextView.setText(listPhotoSizeData.get(position).getName());
            // The price line follows the selected city id. Id 3 uses the dollar_sign_sg string
            // with device-locale formatting; id 4 uses dollar_sign_cn, and any other id uses
            // dollar_sign_tw, both with US formatting rounded to two places. In every case a limit
            // quantity of 0 shows the regular price, 9999999 shows the special price alone, and
            // any other quantity shows the quantity prefix before the special price.
            switch (AppGlobalVariable.getInstance().getSelectCityDataId()) {
                case 3:
                    // This formatter follows the device locale and keeps grouping, so 1234.5 shows
                    // as "1,234.50" on a US-locale device and with that locale's separators
                    // elsewhere. It keeps at least two decimals but is not rounded to two
                    // afterwards.
                    NumberFormat numberFormatSGD = NumberFormat.getInstance();
                    numberFormatSGD.setMinimumFractionDigits(2);
                    if (listPhotoSizeData.get(position).getSpecial_price_limit_qty() == 0) {
                        viewHolder.photoSizeSpecialPriceTextView.setText(mContext.getResources().getString(R.string.dollar_sign_sg)
                                + numberFormatSGD.format(listPhotoSizeData.get(position).getPrice()));
                    } else if (listPhotoSizeData.get(position).getSpecial_price_limit_qty() == 9999999) {
                        viewHolder.photoSizeSpecialPriceTextView.setText(mContext.getResources().getString(R.string.dollar_sign_sg)
                                + numberFormatSGD.format(listPhotoSizeData.get(position).getSpecial_price()));
                    } else {
                        // With a limit quantity of 10 and a special price of 8, the text is
                        // photo_size_ago, "10", photo_size_piece, dollar_sign_sg and then "8.00".
                        viewHolder.photoSizeSpecialPriceTextView.setText(mContext.getResources().getString(R.string.photo_size_ago)
                                + String.valueOf(listPhotoSizeData.get(position).getSpecial_price_limit_qty()) + mContext.getResources().getString(R.string.photo_size_piece)
                                + mContext.getResources().getString(R.string.dollar_sign_sg)
                                + numberFormatSGD.format(listPhotoSizeData.get(position).getSpecial_price()));
                    }
                    break;
                case 4:
                    NumberFormat numberFormatCNY = NumberFormat.getInstance(Locale.US);
                    numberFormatCNY.setMinimumFractionDigits(2);
                    numberFormatCNY.setGroupingUsed(false);
                    if (listPhotoSizeData.get(position).getSpecial_price_limit_qty() == 0) {
                        // The BigDecimal is parsed from the formatted text, not from the number, so
                        // the text is formatted in US form without grouping ("1234.00") whatever
                        // the phone's locale.
                        BigDecimal cnyPrice = new BigDecimal(numberFormatCNY.format(listPhotoSizeData.get(position).getPrice()));
                        // BigDecimal is immutable, so the rounded value is assigned back: a price
                        // formatted with three decimals ("12.345") shows as "12.35".
                        cnyPrice = cnyPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
                        viewHolder.photoSizeSpecialPriceTextView.setText(mContext.getResources().getString(R.string.dollar_sign_cn) + cnyPrice);
                    } else if (listPhotoSizeData.get(position).getSpecial_price_limit_qty() == 9999999) {
                        BigDecimal cnyPrice = new BigDecimal(numberFormatCNY.format(listPhotoSizeData.get(position).getSpecial_price()));
                        cnyPrice = cnyPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
                        viewHolder.photoSizeSpecialPriceTextView.setText(mContext.getResources().getString(R.string.dollar_sign_cn) + cnyPrice);
                    } else {
                        BigDecimal cnyPrice = new BigDecimal(numberFormatCNY.format(listPhotoSizeData.get(position).getSpecial_price()));
                        cnyPrice = cnyPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
                        viewHolder.photoSizeSpecialPriceTextView.setText(mContext.getResources().getString(R.string.photo_size_ago)
                                + String.valueOf(listPhotoSizeData.get(position).getSpecial_price_limit_qty()) + mContext.getResources().getString(R.string.photo_size_piece)
                                + mContext.getResources().getString(R.string.dollar_sign_cn)
                                + cnyPrice);
                    }
                    break;
                default :
                    NumberFormat numberFormatTWD = NumberFormat.getInstance(Locale.US);
                    numberFormatTWD.setMinimumFractionDigits(2);
                    numberFormatTWD.setGroupingUsed(false);
                    if (listPhotoSizeData.get(position).getSpecial_price_limit_qty() == 0) {
                        // This is the same parse-from-formatted-text path as the city-4 branch.
                        BigDecimal twPrice = new BigDecimal(numberFormatTWD.format(listPhotoSizeData.get(position).getPrice()));
                        twPrice = twPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
                        viewHolder.photoSizeSpecialPriceTextView.setText(mContext.getResources().getString(R.string.dollar_sign_tw) + twPrice);
                    } else if (listPhotoSizeData.get(position).getSpecial_price_limit_qty() == 9999999) {
                        BigDecimal twPrice = new BigDecimal(numberFormatTWD.format(listPhotoSizeData.get(position).getSpecial_price()));
                        twPrice = twPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
                        viewHolder.photoSizeSpecialPriceTextView.setText(mContext.getResources().getString(R.string.dollar_sign_tw) + twPrice);
                    } else {
                        BigDecimal twPrice = new BigDecimal(numberFormatTWD.format(listPhotoSizeData.get(position).getSpecial_price()));
                        twPrice = twPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
                        viewHolder.photoSizeSpecialPriceTextView.setText(mContext.getResources().getString(R.string.photo_size_ago)
                                + String.valueOf(listPhotoSizeData.get(position).getSpecial_price_limit_qty()) + mContext.getResources().getString(R.string.photo_size_piece)
                                + mContext.getResources().getString(R.string.dollar_sign_tw)
                                + twPrice);
                    }
                    break;
            }

            // A new listener is made on every bind, so a recycled row's listener always refers to
            // the position it now shows.
            viewHolder.photoSizeBackgroudRelativeLayout.setOnTouchListener(new TouchListene(viewHolder.photoSizeLinearLayout, position));
            // The first thumbnail URL is kept as the ImageView tag and also passed to the cache.
            // The callback compares the two, so a bitmap that arrives after the row was rebound to
            // another item is ignored.
            viewHolder.photoSizeBackgroudImageView.setTag(((ProductPicPath) listPhotoSizeData.get(position).getProduct_pic_path()).getThumbnail().get(0));
            cache.downLoadImage(viewHolder.photoSizeBackgroudImageView, (String) viewHolder.photoSizeBackgroudImageView.getTag(), callback);
        } catch (Exception e) {

        }

        return convertView;
    }

    /**
     * Treats a press and release on a row, within the touch slop, as a tap, and then acts on that
     * row's size.
     */
    private class TouchListene implements View.OnTouchListener {
        private LinearLayout mLinearLayout;
        private int mPosition;
        /**
         * Where the last press started, in the view's own coordinates; it is compared with the
         * release point.
         */
        private float lastDownX;
        private float lastDownY;

        public TouchListene (LinearLayout mLinearLayout, int mPosition) {
            this.mLinearLayout = mLinearLayout;
            this.mPosition = mPosition;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    lastDownX = event.getX();
                    lastDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:

                    // Movement of more than the scaled touch slop on either axis counts as a
                    // scroll, not a tap. With a slop of 24 px, a 30 px vertical drag does nothing.
                    final int touchSlop = ViewConfiguration.get(mContext)
                            .getScaledTouchSlop();
                    if (Math.abs(lastDownX - event.getX()) > touchSlop
                            || Math.abs(lastDownY - event.getY()) > touchSlop) {
                        // Cancel
                    }else {
                        // The analytics event is sent only on Lollipop and later, while the
                        // selection below runs on every version.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            AppGlobalVariable.getInstance().sendFirbaseEventData("啟動尺寸選擇頁", "選擇照片尺寸 :" + listPhotoSizeData.get(mPosition).getName());
                        }
                        final PhotoSizeData mPhotoSizeData = listPhotoSizeData.get(mPosition);
                        // A size with a minimum order above one goes to the host's MOQ prompt,
                        // which needs mContext to be a NavigationMain. Any other size is stored in
                        // AppGlobalVariable, because the Intent carries no extras; then
                        // SelectPhotoFolder is started and the host Activity finished.
                        if (mPhotoSizeData.getMoq() > 1) {
                            ((NavigationMain)mContext).alertMoq(mPhotoSizeData);
                        } else {
                            Intent mIntent = new Intent();
                            mIntent.setClass(mContext, SelectPhotoFolder.class);

                            AppGlobalVariable.getInstance().setPhotoSizeData(listPhotoSizeData.get(mPosition));
                            mContext.startActivity(mIntent);
                            ((Activity) mContext).finish();
                        }
                    }

                    break;
            }

            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    }

    /**
     * Runs when the cache delivers a bitmap; params[0] holds the URL that was loaded, which is
     * checked against the view's tag.
     */
    BitmapCache.DownLoadImageCallback callback = new BitmapCache.DownLoadImageCallback(){
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if(imageView != null && bitmap != null){
                String url = (String) params[0];
                if(url != null && url.equals((String) imageView.getTag())){

                    Log.d(TAG, url + "-HEIGHT-" + bitmap.getHeight() + "-WIDTH-" + bitmap.getWidth());
                    ViewGroup.LayoutParams vp = imageView.getLayoutParams();
                    vp.width = AppGlobalVariable.getInstance().getScreenWidth();
                    // The height keeps the bitmap's aspect ratio at full screen width. A bitmap
                    // 600 wide and 400 high on a 1080-pixel-wide screen gets 1080 × 400 / 600 =
                    // 720 pixels.
                    vp.height = (int) (AppGlobalVariable.getInstance().getScreenWidth() *
                            ((float) bitmap.getHeight() / bitmap.getWidth()));
                    imageView.setLayoutParams(vp);
                    // The bitmap is rescaled, without filtering, to exactly the view size just
                    // set.
                    imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, vp.width, vp.height, false));
                }else{
                    Log.e(TAG, "callback, bmp not match");
                }
            }else{
                Log.e(TAG, "callback, bmp null");
            }
        }
    };

    /**
     * Clears the adapter's callback, then releases the cache's bitmaps and shuts down its thread
     * pool. Any Throwable is printed, not rethrown, so this call does not fail.
     */
    public void recycleBitmap() {
        callback = null;
        try{
            cache.recycleBitmap();
            cache.shutdownNowFixedThreadPool();
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds a row's child views; one is made per inflated row and stored as that row's tag.
     */
    static class ViewHolder {
        public RelativeLayout photoSizeBackgroudRelativeLayout;
        public ImageView photoSizeBackgroudImageView;
        public ProgressBar photoSizeBackgroudPb;
        public LinearLayout photoSizeLinearLayout;
        public TextView photoSizeTextView;
        public TextView photoSizeSpecialPriceTextView;
    }
}

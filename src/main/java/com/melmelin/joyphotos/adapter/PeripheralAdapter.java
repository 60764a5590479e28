/*
 * Binds a list of PhotoSizeData products to rows that each show a thumbnail, name, description,
 * original and special price with a currency sign, a percentage figure and an add-to-cart button.
 * Rows are recycled through a ViewHolder kept in the view tag. Thumbnails come from a BitmapCache
 * passed in by the caller, and its callback only applies a bitmap whose URL still equals the
 * ImageView tag. The currency sign and price format follow the city id read from
 * AppGlobalVariable. Tapping the cart button appends a new ShoppingCartData to the global cart
 * list.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.text.NumberFormat;
import java.util.List;

public class PeripheralAdapter extends BaseAdapter
{
    final String TAG = getClass().getSimpleName();
    /**
     * Runs when the cache has a bitmap for a requested URL, with params[0] holding the URL that
     * was asked for. Comparing it with the ImageView's current tag drops results for a row that
     * has since been rebound to another product, so a late download never overwrites the newer
     * picture.
     */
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
    /**
     * Supplied by the caller rather than created here, so this adapter never recycles or shuts it
     * down; recycleBitmap below only drops the callback.
     */
    private BitmapCache cache;
    private Context mContext;
    /**
     * Held by reference, not copied, and getCount and every bind read it at call time.
     */
    private List<PhotoSizeData> listPhotoSizeData = null;

    public PeripheralAdapter(Context context, List<PhotoSizeData> listPhotoSizeData, BitmapCache cache) {
        this.mContext = context;
        this.listPhotoSizeData = listPhotoSizeData;
        this.cache = cache;
    }

    @Override
    public int getCount()
    {
        return listPhotoSizeData.size();
    }

    /**
     * Returns the position itself as an Integer, not the PhotoSizeData at that position.
     */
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

    /**
     * Inflates a row only when there is no view to reuse, then rebinds every field for the
     * position. The percentage text is the special price minus the original price, divided by the
     * original and multiplied by 100, then truncated toward zero by the int cast.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;

        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.peripheral_list_item, null);

            holder = new ViewHolder();

            holder.peripheralImageView = (ImageView) convertView.findViewById(R.id.peripheralImageView);

            holder.peripheralFreeTextView = (TextView) convertView.findViewById(R.id.peripheralFreeTextView);

            holder.peripheralNameTextView = (TextView) convertView.findViewById(R.id.peripheralNameTextView);

            holder.peripheralDescriptionTextView = (TextView) convertView.findViewById(R.id.peripheralDescriptionTextView);

            holder.peripheralPriceSignTextView = (TextView) convertView.findViewById(R.id.peripheralPriceSignTextView);

            // The strike-through flag is added once per inflated row and survives reuse, because
            // every row shows the original price crossed out.
            holder.peripheralPriceTextView = (TextView) convertView.findViewById(R.id.peripheralPriceTextView);
            //原價加上刪除線
            holder.peripheralPriceTextView.setPaintFlags(holder.peripheralPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            holder.peripheralSpecialPriceSignTextView = (TextView) convertView.findViewById(R.id.peripheralSpecialPriceSignTextView);

            holder.peripheralSpecialPriceTextView = (TextView) convertView.findViewById(R.id.peripheralSpecialPriceTextView);

            holder.addShoppingCartImageView = (ImageView) convertView.findViewById(R.id.addShoppingCartImageView);

            // The selected state is set once at inflation and stays with the row when it is
            // reused.
            holder.peripheralNameTextView.setSelected(true);

            holder.peripheralDescriptionTextView.setSelected(true);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding, such as a missing field, is swallowed and the row keeps
        // whatever it showed before.
        try {

            // With no picture path or no thumbnail, the image and tag are cleared, so a reused row
            // shows no picture of the previous product.
            if (listPhotoSizeData.get(position).getProduct_pic_path() != null
                    && !((ProductPicPath) listPhotoSizeData.get(position).getProduct_pic_path()).getThumbnail().isEmpty())
            {
                // The old bitmap is cleared first so the previous product's picture is not shown
                // while the new one loads. The tag is set before the download so the callback
                // compares against the new URL.
                holder.peripheralImageView.setImageBitmap(null);
                holder.peripheralImageView.setTag(((ProductPicPath) listPhotoSizeData.get(position).getProduct_pic_path()).getThumbnail().get(0));
                cache.downLoadImage(holder.peripheralImageView,((ProductPicPath) listPhotoSizeData.get(position).getProduct_pic_path()).getThumbnail().get(0),callback);
            } else {
                holder.peripheralImageView.setImageBitmap(null);
                holder.peripheralImageView.setTag(null);
            }

            //set photo view text value

            holder.peripheralFreeTextView.setText(String.valueOf((int)(((listPhotoSizeData.get(position).getSpecial_price()-listPhotoSizeData.get(position).getPrice())/listPhotoSizeData.get(position).getPrice())*100)));

            holder.peripheralNameTextView.setText(listPhotoSizeData.get(position).getName());

            holder.peripheralDescriptionTextView.setText(listPhotoSizeData.get(position).getDescription());

            // The city id is read on every bind, so rows bound after the selection changes pick up
            // the matching currency sign.
            int countryId = AppGlobalVariable.getInstance().getSelectCityDataId();

            // Case 4 and the default show the raw prices through String.valueOf, while case 3
            // formats both prices with NumberFormat and the _sg sign.
            switch (countryId) {
                //大陸版
                case 4 :

                    holder.peripheralPriceSignTextView.setText(mContext.getString(R.string.dollar_sign_cn));

                    holder.peripheralSpecialPriceSignTextView.setText(mContext.getString(R.string.dollar_sign_cn));

                    holder.peripheralPriceTextView.setText(String.valueOf(listPhotoSizeData.get(position).getPrice()));

                    holder.peripheralSpecialPriceTextView.setText(String.valueOf(listPhotoSizeData.get(position).getSpecial_price()));

                    break;

                case 3 :

                    // Uses the default locale with at least two fraction digits; for example
                    // 1234.5 becomes 1,234.50 in a locale that groups with commas.
                    NumberFormat formatNF = NumberFormat.getInstance();
                    formatNF.setMinimumFractionDigits(2);

                    holder.peripheralPriceSignTextView.setText(mContext.getString(R.string.dollar_sign_sg));

                    holder.peripheralSpecialPriceSignTextView.setText(mContext.getString(R.string.dollar_sign_sg));

                    holder.peripheralPriceTextView.setText(String.valueOf(formatNF.format(listPhotoSizeData.get(position).getPrice())));

                    holder.peripheralSpecialPriceTextView.setText(String.valueOf(formatNF.format(listPhotoSizeData.get(position).getSpecial_price())));

                    break;

                //台灣版
                default :

                    holder.peripheralPriceSignTextView.setText(mContext.getString(R.string.dollar_sign_tw));

                    holder.peripheralSpecialPriceSignTextView.setText(mContext.getString(R.string.dollar_sign_tw));

                    holder.peripheralPriceTextView.setText(String.valueOf(listPhotoSizeData.get(position).getPrice()));

                    holder.peripheralSpecialPriceTextView.setText(String.valueOf(listPhotoSizeData.get(position).getSpecial_price()));

                    break;

            }

            // A new listener is set on each bind, so a reused row's button always refers to the
            // position it is showing now.
            holder.addShoppingCartImageView.setOnClickListener(new ClickListener(position));


        } catch (Exception e) {

        }

        return convertView;
    }

    /**
     * Only drops the callback; the cache belongs to whoever passed it in.
     */
    public void recycleBitmap()
    {
        callback = null;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row, not once per bind.
     */
    static class ViewHolder {
        public ImageView peripheralImageView;
        public TextView peripheralFreeTextView;
        public TextView peripheralNameTextView;
        public TextView peripheralDescriptionTextView;
        public TextView peripheralPriceSignTextView;
        public TextView peripheralPriceTextView;
        public TextView peripheralSpecialPriceSignTextView;
        public TextView peripheralSpecialPriceTextView;
        public ImageView addShoppingCartImageView;
    }

    /**
     * Keeps the position from bind time and looks the product up again on click, so it reads
     * whatever the list holds at that index when tapped.
     */
    private class ClickListener implements View.OnClickListener
    {
        private int position;

        public ClickListener(int position){ this.position = position; }

        @Override
        public void onClick(View v)
        {
            if(v.getId() == R.id.addShoppingCartImageView)
            {
                // Each tap appends a new ShoppingCartData wrapping the product, so tapping twice
                // adds two separate entries instead of raising a count.
                ShoppingCartData shoppingCartData = new ShoppingCartData();
                shoppingCartData.setPhotoSizeData(listPhotoSizeData.get(position));

                AppGlobalVariable.getInstance().getListShoppingCartData().add(shoppingCartData);

                // The toast shows the product name followed by a fixed added-to-cart message.
                Toast.makeText(mContext, listPhotoSizeData.get(position).getName()+"已加入購物車", Toast.LENGTH_LONG).show();
            }
        }
    }
}

/*
 * Lists suggested products, each a ShoppingCartData whose PhotoSizeData supplies a name, a
 * description, prices and an optional thumbnail URL. Each row shows the regular price and its
 * currency sign struck through, followed by the special price. The currency sign comes from the
 * global selected city id, and id 3 formats prices with at least two decimals. Minus and plus
 * buttons change the item's amount in place and update the row's amount text directly, without
 * rebinding the list. Thumbnails load through BitmapCache, and the callback only sets a bitmap
 * whose URL still equals the view's tag.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.text.NumberFormat;
import java.util.List;

public class SuggestProductsAdapter extends BaseAdapter {

	final String TAG = getClass().getSimpleName();
	private Context mContext;
	/**
	 * Kept by reference, so amount changes from the buttons land in the caller's list.
	 */
	private List<ShoppingCartData> listShoppingCartData;
	BitmapCache cache;
	/**
	 * Shared scratch value: each click reads the item's amount into it, changes it and writes it
	 * back, so it only holds the last clicked result.
	 */
	private int amount;// 数目
	ColorDrawable colorDrawable;

	public SuggestProductsAdapter(Context context, List<ShoppingCartData> listShoppingCartData) {
		this.mContext = context;
		this.listShoppingCartData = listShoppingCartData;

		// Created per adapter; this class has no method that releases it.
		cache = new BitmapCache(51, context);
		colorDrawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
	}

	public int getCount() {
		return listShoppingCartData.size();
	}

	public Object getItem(int position) {
		// Returns the boxed position, not the ShoppingCartData.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row inflates its layout once and keeps its child views in a ViewHolder tag for
		// later binds.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.suggest_products_list_item, null);

			holder = new ViewHolder();
			holder.suggestProductsOnlinePhotoImageView = (ImageView) convertView.findViewById(R.id.suggestProductsOnlinePhotoImageView);
			holder.suggestProductsNameTextView = (TextView) convertView.findViewById(R.id.suggestProductsNameTextView);
			holder.suggestProductsDescriptionTextView = (TextView) convertView.findViewById(R.id.suggestProductsDescriptionTextView);
			holder.suggestProductsPriceMarkTextView = (TextView) convertView.findViewById(R.id.suggestProductsPriceMarkTextView);
			holder.suggestProductsPriceTextView = (TextView) convertView.findViewById(R.id.suggestProductsPriceTextView);
			holder.suggestProductsSpecialPriceMarkTextView = (TextView) convertView.findViewById(R.id.suggestProductsSpecialPriceMarkTextView);
			holder.suggestProductsSpecialPriceTextView = (TextView) convertView.findViewById(R.id.suggestProductsSpecialPriceTextView);

			holder.suggestProductsMinusLinearLayout = (LinearLayout) convertView.findViewById(R.id.suggestProductsMinusLinearLayout);
			holder.suggestProductsAmoutTextView = (TextView) convertView.findViewById(R.id.suggestProductsAmoutTextView);
			holder.suggestProductsPlusLinearLayout = (LinearLayout) convertView.findViewById(R.id.suggestProductsPlusLinearLayout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// White placeholder, so a recycled row does not keep the previous product's picture.
			holder.suggestProductsOnlinePhotoImageView.setImageDrawable(colorDrawable);
			// The tag is cleared too, so a late download of the previous product's thumbnail is
			// refused when this product has none.
			holder.suggestProductsOnlinePhotoImageView.setTag(null);
			// Only the first thumbnail URL is used, and nothing is downloaded when the product has
			// no picture path or no thumbnail.
			if (listShoppingCartData.get(position).getPhotoSizeData().getProduct_pic_path() != null
					&& !((ProductPicPath) listShoppingCartData.get(position).getPhotoSizeData().getProduct_pic_path()).getThumbnail().isEmpty()) {
				// The tag is the same URL that is downloaded, which the callback compares against.
				holder.suggestProductsOnlinePhotoImageView.setTag(((ProductPicPath) listShoppingCartData.get(position)
						.getPhotoSizeData().getProduct_pic_path()).getThumbnail().get(0));
				cache.downLoadImage(holder.suggestProductsOnlinePhotoImageView, 
						((ProductPicPath) listShoppingCartData.get(position).getPhotoSizeData().getProduct_pic_path()).getThumbnail().get(0), 
						downLoadCallback);
			}
			holder.suggestProductsNameTextView.setText(listShoppingCartData.get(position).getPhotoSizeData().getName());
			holder.suggestProductsDescriptionTextView.setText(listShoppingCartData.get(position).getPhotoSizeData().getDescription());
			

			// Id 3 picks dollar_sign_sg, 4 picks dollar_sign_cn and any other id picks
			// dollar_sign_tw, with a trailing space.
			switch (AppGlobalVariable.getInstance().getSelectCityDataId()) {
			case 3:// 新加坡
				holder.suggestProductsPriceMarkTextView.setText(mContext.getString(R.string.dollar_sign_sg) + " ");
				break;
			case 4:// 中国
				holder.suggestProductsPriceMarkTextView.setText(mContext.getString(R.string.dollar_sign_cn) + " ");
				break;
			default:
				holder.suggestProductsPriceMarkTextView.setText(mContext.getString(R.string.dollar_sign_tw) + " ");
				break;
			}
			// The strike-through flag is ORed onto the current flags, so setting it again on a
			// recycled row changes nothing.
			holder.suggestProductsPriceMarkTextView.setPaintFlags(holder.suggestProductsPriceMarkTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			// Other ids show Java's default double text, so a price of 12.5 shows "12.5". Id 3
			// uses a default-locale NumberFormat with at least two fraction digits, so 12.5 shows
			// "12.50" in a locale that uses a dot.
			if (AppGlobalVariable.getInstance().getSelectCityDataId() != 3) {// 判断是不是新加坡
				holder.suggestProductsPriceTextView.setText(String.valueOf(listShoppingCartData.get(position)
						.getPhotoSizeData().getPrice()));
			} else {
				// A new formatter on each bind; its grouping and separators follow the device's
				// default locale.
				NumberFormat formater = NumberFormat.getInstance();
				formater.setMinimumFractionDigits(2);
				holder.suggestProductsPriceTextView.setText(formater.format(listShoppingCartData.get(position)
						.getPhotoSizeData().getPrice()));// 保留两位小数
			}
			holder.suggestProductsPriceTextView.setPaintFlags(holder.suggestProductsPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			switch (AppGlobalVariable.getInstance().getSelectCityDataId()) {
			case 3:// 新加坡
				holder.suggestProductsSpecialPriceMarkTextView.setText(mContext.getString(R.string.dollar_sign_sg) + " ");
				break;
			case 4:// 中国
				holder.suggestProductsSpecialPriceMarkTextView.setText(mContext.getString(R.string.dollar_sign_cn) + " ");
				break;
			default:
				holder.suggestProductsSpecialPriceMarkTextView.setText(mContext.getString(R.string.dollar_sign_tw) + " ");
				break;
			}
			// Same formatting rule as the regular price, but the special price is not struck
			// through.
			if (AppGlobalVariable.getInstance().getSelectCityDataId() != 3) {// 判断是不是新加坡
				holder.suggestProductsSpecialPriceTextView.setText(String.valueOf(listShoppingCartData.get(position)
						.getPhotoSizeData().getSpecial_price()));
			} else {
				NumberFormat formater = NumberFormat.getInstance();
				formater.setMinimumFractionDigits(2);
				holder.suggestProductsSpecialPriceTextView.setText(formater.format(listShoppingCartData.get(position)
						.getPhotoSizeData().getSpecial_price()));// 保留两位小数
			}
			
            // Both listeners get the row's amount TextView, because clicks update it directly
            // instead of calling notifyDataSetChanged.
            holder.suggestProductsMinusLinearLayout.setOnClickListener(new ClickListener(position, holder.suggestProductsAmoutTextView));
            holder.suggestProductsAmoutTextView.setText(String.valueOf(listShoppingCartData.get(position).getAmount()));
			holder.suggestProductsPlusLinearLayout.setOnClickListener(new ClickListener(position, holder.suggestProductsAmoutTextView));
		} catch (Exception e) {
		}
		
		// 判断系统语言
		AppGlobalVariable.getInstance().languageToSelect(mContext);

		return convertView;
	}
	
	private class ClickListener implements View.OnClickListener {
		
		private int position;
		/**
		 * The amount TextView of the row this listener was bound with.
		 */
		private View amountView;
		
		public ClickListener(int position, View amountView) {
			this.position = position;
			this.amountView = amountView;
		}
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.suggestProductsMinusLinearLayout:
				amount = listShoppingCartData.get(position).getAmount();
				amount--;
				// The amount never goes below zero: minus on 1 gives 0, and on 0 it stays 0.
				if (amount < 0) {
					amount = 0;
				}
				listShoppingCartData.get(position).setAmount(amount);
				((TextView)amountView).setText(String.valueOf(amount));
				break;
				
			case R.id.suggestProductsPlusLinearLayout:
				amount = listShoppingCartData.get(position).getAmount();
				// Plus has no upper bound.
				amount++;
				listShoppingCartData.get(position).setAmount(amount);
				((TextView)amountView).setText(String.valueOf(amount));
				break;

			default:
				break;
			}
		}
	}
	
	BitmapCache.DownLoadImageCallback downLoadCallback = new BitmapCache.DownLoadImageCallback() {
        public void imageLoad(ImageView imageView, Bitmap bitmap,
        		Object... params) {
            // Logs instead of setting the image when the bitmap is null or its URL no longer
            // matches the tag, for example after the row was rebound to another product.
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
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
	

	/**
	 * The row's child views are looked up once and stored as the row view's tag.
	 */
	static class ViewHolder {
		public ImageView suggestProductsOnlinePhotoImageView;
		public TextView suggestProductsNameTextView;
		public TextView suggestProductsDescriptionTextView;
		public TextView suggestProductsPriceMarkTextView;
		public TextView suggestProductsPriceTextView;
		public TextView suggestProductsSpecialPriceMarkTextView;
		public TextView suggestProductsSpecialPriceTextView;
		public LinearLayout suggestProductsMinusLinearLayout;
		public TextView suggestProductsAmoutTextView;
		public LinearLayout suggestProductsPlusLinearLayout;
	}

}

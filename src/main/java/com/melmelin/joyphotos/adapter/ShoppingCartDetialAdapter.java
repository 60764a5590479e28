/*
 * Binds the PhotoData entries of one shopping-cart entry to swipeable rows. Each row is a
 * SlideView wrapping an inflated item layout and shows the index, a thumbnail loaded through
 * BitmapCache, the size name, the amount and a one-decimal subtotal. Every bound row is put into
 * the global slide-view map under its position string and collapsed, and SlideListener collapses
 * the previously opened row when another one slides. Tapping the delete area removes the item, and
 * removing the last item also drops the global cart entry and moves to the parent activity. The
 * amount field opens a number-picker dialog that writes the chosen amount back and rebinds the
 * list.
 */
package com.melmelin.joyphotos.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.view.RecycleBitmapImageView;
import com.melmelin.joyphotos.view.SlideView;

import java.text.DecimalFormat;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class ShoppingCartDetialAdapter extends BaseAdapter {

	final String TAG = getClass().getSimpleName();
	private Context mContext;
	/**
	 * The caller's list is kept by reference, so deletions and amount changes made here change
	 * that list directly.
	 */
	private List<PhotoData> listPhotoData;
	BitmapCache cache;
	ColorDrawable colorDrawable;

	public ShoppingCartDetialAdapter(Context context, List<PhotoData> listPhotoData) {
		this.mContext = context;
		this.listPhotoData = listPhotoData;

		// Created per adapter; recycleBitmap releases its bitmaps and stops its thread pool.
		cache = new BitmapCache(51, context);
		// Opaque white placeholder set before each thumbnail load, so a recycled row does not keep
		// showing the previous photo.
		colorDrawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
	}

	public int getCount() {
		return listPhotoData.size();
	}

	public Object getItem(int position) {
		return listPhotoData.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they change when an item is deleted.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Every row this adapter returns is a SlideView, so a recycled convertView can be cast
		// back to one.
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			View itemView = View.inflate(mContext, R.layout.shopping_car_detial_list_item, null);
			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);

			holder = new ViewHolder();
			holder.shoppingCartDetialPositionTextView = (TextView) slideView
					.findViewById(R.id.shoppingCartDetialPositionTextView);
			holder.shoppingCartDetialPhotoImageView = (RecycleBitmapImageView) slideView
					.findViewById(R.id.shoppingCartDetialPhotoImageView);
			holder.shoppingCartDetialNameTextView = (TextView) slideView
					.findViewById(R.id.shoppingCartDetialNameTextView);
			holder.shoppingCartDetialSubtotalSignTextView = (TextView) slideView
					.findViewById(R.id.shoppingCartDetialSubtotalSignTextView);
			holder.shoppingCartDetialSubtotalTextView = (TextView) slideView
					.findViewById(R.id.shoppingCartDetialSubtotalTextView);
			holder.shoppingCartDetialAmoutEditText = (EditText) slideView
					.findViewById(R.id.shoppingCartDetialAmoutEditText);// 编辑数目输入框
			// The delete area; its clicks reach the R.id.holder case of ClickListener.
			holder.deleteHolder = (ViewGroup) slideView.findViewById(R.id.holder);

			// Each new row gets its own SlideListener, but all of them share
			// mLastSlideViewWithStatusOn.
			slideView.setOnSlideListener(new SlideListener());
			
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		// The bind position is stored on the item so the delete handler can later find the map key
		// this row was registered under.
		listPhotoData.get(position).setPosition(position);// 位置
		
		// 滚动键
		AppGlobalVariable.getInstance().getSlideViewList().put(String.valueOf(position), slideView);//(position的类型为int)
		
		// The row just registered is collapsed, so a recycled row that was swiped open is shown
		// closed.
		AppGlobalVariable.getInstance().getSlideViewList().get(String.valueOf(position)).shrink();
		
		// Any exception while binding, such as a null image item or price, is swallowed, and the
		// partly filled row is still returned.
		try {
			// A new listener per bind captures the current position.
			holder.deleteHolder.setOnClickListener(new ClickListener(position));
			// The index shown is one-based: position 0 shows "1".
			holder.shoppingCartDetialPositionTextView.setText(String.valueOf(position + 1));
			// The full image path is the tag; the callback only applies a bitmap whose first
			// parameter equals it, so a load that finishes after the row was rebound for another
			// photo is dropped.
			holder.shoppingCartDetialPhotoImageView.setTag(listPhotoData.get(position).getImageItem().imagePath);
			holder.shoppingCartDetialPhotoImageView.setImageDrawable(colorDrawable);
			cache.displayBmp(holder.shoppingCartDetialPhotoImageView,
					listPhotoData.get(position).getImageItem().thumbnailPath,
					listPhotoData.get(position).getImageItem().imagePath,
					callback, position);
			holder.shoppingCartDetialNameTextView.setText(listPhotoData.get(position).getPhotoSizeData().getName());
			int amount = listPhotoData.get(position).getAmount();// 数目

			Double special_price = listPhotoData.get(position).getPhotoSizeData().getSpecial_price();
			// The int amount is multiplied by the unboxed price, for example 3 × 4.5 = 13.5.
			Double subtotal = amount * special_price;// 小计

			// "#.#" keeps at most one decimal and drops a zero fraction: 13.5 gives "13.5" and
			// 12.0 gives "12".
			DecimalFormat decimalFormat = new DecimalFormat("#.#");
			String subtotalString = decimalFormat.format(subtotal);// 只取一位小数

			// Id 3 picks dollar_sign_sg, 4 picks dollar_sign_cn and any other id picks
			// dollar_sign_tw.
			switch (AppGlobalVariable.getInstance().getSelectCityDataId()) {
			case 3:// 新加坡
				holder.shoppingCartDetialSubtotalSignTextView.setText(mContext
						.getString(R.string.dollar_sign_sg));
				break;
			case 4:// 中国
				holder.shoppingCartDetialSubtotalSignTextView.setText(mContext
						.getString(R.string.dollar_sign_cn));
				break;
			default:
				holder.shoppingCartDetialSubtotalSignTextView.setText(mContext
						.getString(R.string.dollar_sign_tw));
				break;
			}

			holder.shoppingCartDetialSubtotalTextView.setText(subtotalString);
			holder.shoppingCartDetialAmoutEditText.setText(String.valueOf(amount));
			// Both the click and the focus listener open the picker, so tapping the field or
			// moving focus into it both work.
			holder.shoppingCartDetialAmoutEditText.setOnClickListener(new ClickListener(position));
			holder.shoppingCartDetialAmoutEditText
					.setOnFocusChangeListener(new FocusChangeListener(position));
		} catch (Exception e) {
			
		}

		return slideView;
	}

	/**
	 * Logs instead of setting the image when the bitmap is null or its first parameter differs
	 * from the view's current tag.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		public void imageLoad(RecycleBitmapImageView imageView, Bitmap bitmap, Object... params) {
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

	/**
	 * The row last reported as slid open, shared by all rows.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	private class SlideListener implements SlideView.OnSlideListener {

		@Override
		public void onSlide(View view, int status) {

			// Another row that was left open is shrunk; the same row is skipped so its own gesture
			// is not undone.
			if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}

			if (status == SlideView.SLIDE_STATUS_ON) {
				// A row that closes is not cleared here, so the field can keep pointing at a row
				// that is already closed.
				mLastSlideViewWithStatusOn = (SlideView) view;
			}
		}

	}
	
	private class ClickListener implements View.OnClickListener {
		
		/**
		 * The position at bind time; it goes stale once an earlier item is deleted and the list is
		 * not yet rebound.
		 */
		private int position;
		
		public ClickListener(int position) {
			this.position = position;
            //Keep the position because if clicked, this listener can know which item is clicked.
        }
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.holder:
				
				AppGlobalVariable.getInstance().getSlideViewList().remove(String.valueOf(listPhotoData.get(position).getPosition()));// 这要放在listPhotoData.remove(position)前面//(position的类型为int)
				
				// Removing by index shifts later items down; notifyDataSetChanged rebinds them,
				// and each is registered again under its new position.
				listPhotoData.remove(position);
				
				if(listPhotoData.size() == 0) {
				
					// Once the last photo is gone, the cart entry at the globally stored index is
					// removed as well.
					AppGlobalVariable.getInstance().getListShoppingCartData().remove(AppGlobalVariable.getInstance().getListShoppingCartDataPosition());
					
					// mContext must be an Activity here; the parent intent is started and this
					// activity finished.
					Intent upIntent = NavUtils.getParentActivityIntent((Activity)mContext);
					mContext.startActivity(upIntent);
					((Activity)mContext).finish();
					
				}
				else {
					notifyDataSetChanged();
				}
			
				break;
				
			case R.id.shoppingCartDetialAmoutEditText:
				if (numberPickerDialog == null || !numberPickerDialog.isShowing()) {//防止重复弹出数目选择窗口							
					// Guards against a listener that was created before a deletion shrank the
					// list.
					if (position < listPhotoData.size()){//Index不能大于size
						showNumberPickerDialog(position, (EditText)v);
					}
				}
				break;

			default:
				break;
			}
		}
	}
	
	private class FocusChangeListener implements View.OnFocusChangeListener {
		
		private int position;
		
		public FocusChangeListener(int position) {
            this.position = position;
        }

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			if (hasFocus) {
				if (numberPickerDialog == null || !numberPickerDialog.isShowing()) {//防止重复弹出数目选择窗口
					if (position < listPhotoData.size()){//Index不能大于size
						showNumberPickerDialog(position, (EditText)v);
					}
				}
			}
		}
		
	}
	
	/**
	 * Holds the most recent dialog; each call to showNumberPickerDialog replaces it.
	 */
	private Dialog numberPickerDialog;
	
	/*数目选择窗口*/
	private void showNumberPickerDialog(final int position, final EditText editText) {
		
		numberPickerDialog = new Dialog(mContext);
		
		numberPickerDialog.setTitle(R.string.select_amount);
		
		numberPickerDialog.setContentView(R.layout.number_picker_dialog_layout);
		
		Button setButton = (Button) numberPickerDialog.findViewById(R.id.setButton);
		
		Button cancelButton = (Button) numberPickerDialog.findViewById(R.id.cancelButton);
		
		final NumberPicker numberPicker = (NumberPicker) numberPickerDialog.findViewById(R.id.numberPicker);
		// The range is 1 to Integer.MAX_VALUE without wrapping, so the picker cannot set an amount
		// of zero.
		numberPicker.setMaxValue(Integer.MAX_VALUE);
		numberPicker.setMinValue(1);
		numberPicker.setWrapSelectorWheel(false);
		// The picker starts at the item's current amount.
		numberPicker.setValue(listPhotoData.get(position).getAmount());
		
		setButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The new amount goes into the data model first, then the field is updated and the
				// list rebound, so the row's subtotal follows the new amount.
				listPhotoData.get(position).setAmount(numberPicker.getValue());
				editText.setText(String.valueOf(numberPicker.getValue()));
				notifyDataSetChanged();

				// The field stops taking focus, which leaves the click listener to reopen the
				// picker.
				editText.setFocusable(false);
				
				numberPickerDialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel closes the dialog without changing the amount.
				numberPickerDialog.dismiss();
			}
		});
		
		numberPickerDialog.show();
		
	}

	/**
	 * The row's child views are looked up once and stored as the SlideView's tag.
	 */
	static class ViewHolder {
		public TextView shoppingCartDetialPositionTextView;
		public RecycleBitmapImageView shoppingCartDetialPhotoImageView;
		public TextView shoppingCartDetialNameTextView;
		public TextView shoppingCartDetialSubtotalSignTextView;
		public TextView shoppingCartDetialSubtotalTextView;
		public EditText shoppingCartDetialAmoutEditText;
		public ViewGroup deleteHolder;
	}

	/**
	 * Nulls the callback first, then recycles the cached bitmaps and stops the loader threads at
	 * once; any Throwable is printed, not rethrown.
	 */
	public void recycleBitmap() {
		callback = null;
		try {
			cache.recycleBitmap();
			cache.shutdownNowFixedThreadPool();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
}

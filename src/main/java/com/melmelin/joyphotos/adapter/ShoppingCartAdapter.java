/*
 * Binds a list of shopping-cart entries to swipeable rows, each wrapped in a SlideView whose
 * revealed delete area removes that entry from the list. Each row shows either a downloaded
 * product thumbnail or a local photo thumbnail through one shared BitmapCache, plus a piece count,
 * a subtotal and a currency sign picked by the selected city id. Clicking or focusing the quantity
 * field opens a number-picker dialog that writes the new amount into the entry and calls
 * notifyDataSetChanged, which then tells an optional listener. Row views are also put in a global
 * map keyed by position, and SlideListener collapses the last opened row when another one slides.
 * recycleBitmap clears both image callbacks and releases the cache and its thread pool.
 */
package com.melmelin.joyphotos.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.MultiFunction;
import com.melmelin.joyphotos.view.RecycleBitmapImageView;
import com.melmelin.joyphotos.view.SlideView;

import java.text.DecimalFormat;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class ShoppingCartAdapter extends BaseAdapter {

	/** slideview於改變狀態之前狀態 */
	private SlideView mLastSlideViewWithStatusOn;    
    final String TAG = getClass().getSimpleName();
    private Context mContext;
    private List<ShoppingCartData> listShoppingCartData;
    /**
     * One cache loads the images for every row; recycleBitmap recycles its bitmaps and shuts down
     * its thread pool.
     */
    BitmapCache cache;
    /**
     * Opaque white placeholder set before each image load, so a reused row shows blank instead of
     * the previous entry's picture until the new bitmap arrives.
     */
    ColorDrawable colorDrawable;
    /**
     * Called after every notifyDataSetChanged, including the ones caused by a deletion or a
     * quantity change.
     */
    private OnNotifyDataSetChangedListener onNotifyDataSetChangedListener;
    /**
     * The dialog most recently created; both listeners check isShowing on it so a second picker is
     * not opened over a visible one.
     */
    private Dialog numberPickerDialog;
    
	/**
	 * Lets the owner react to any data change, for example to recompute cart totals.
	 */
	public interface OnNotifyDataSetChangedListener {
		public void onNotifyDataSetChanged();
	}

    /**
     * The list reference itself is kept, so deletions and amount changes made here change the
     * caller's list directly.
     */
    public ShoppingCartAdapter(Context mContext, List<ShoppingCartData> listShoppingCartData) {
		this.mContext = mContext;
		this.listShoppingCartData = listShoppingCartData;
		
        cache = new BitmapCache(51,mContext);
        colorDrawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
    }

    @Override
    public int getCount() {
        return listShoppingCartData.size();
    }

    @Override
    public Object getItem(int position) {
        return listShoppingCartData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after an entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {  
    	SlideView slideView = (SlideView)convertView;
    	ViewHolder holder;  
        
    	if (slideView == null) {
    		View contentView = View.inflate(mContext, R.layout.shopping_car_list_item, null);
    		slideView = new SlideView(mContext);
    		slideView.setContentView(contentView);
    		holder = new ViewHolder();
    		holder.shoppingCartPositionTextView = (TextView) slideView.findViewById(R.id.shoppingCartPositionTextView);
    		holder.shoppingCartPhotoImageView = (RecycleBitmapImageView) slideView.findViewById(R.id.shoppingCartPhotoImageView);
    		holder.shoppingCartOnlinePhotoImageView = (ImageView) slideView.findViewById(R.id.shoppingCartOnlinePhotoImageView);
    	    holder.shoppingCartNameTextView = (TextView) slideView.findViewById(R.id.shoppingCartNameTextView);
    	    holder.shoppingCartDescriptionTextView = (TextView) slideView.findViewById(R.id.shoppingCartDescriptionTextView);
    	    holder.shoppingCartTotalAmoutLinearLayout = (LinearLayout) slideView.findViewById(R.id.shoppingCartTotalAmoutLinearLayout);
    	    holder.shoppingCartTotalAmoutTextView = (TextView) slideView.findViewById(R.id.shoppingCartTotalAmoutTextView);
    	    holder.shoppingCartSubtotalSignTextView = (TextView) slideView.findViewById(R.id.shoppingCartSubtotalSignTextView);
    	    holder.shoppingCartSubtotalTextView = (TextView) slideView.findViewById(R.id.shoppingCartSubtotalTextView);
    	    holder.shoppingCartTotalAmoutEditText = (EditText) slideView.findViewById(R.id.shoppingCartTotalAmoutEditText);
    	    holder.shoppingCartTotalAmoutUnitTextView = (TextView) slideView.findViewById(R.id.shoppingCartTotalAmoutUnitTextView);
    	    // The area revealed by sliding; its id R.id.holder is what ClickListener uses to
    	    // recognise a delete tap.
    	    holder.deleteHolder = (ViewGroup) slideView.findViewById(R.id.holder);

    	    slideView.setOnSlideListener(new SlideListener());
    	    // store the holder with the view.
            slideView.setTag(holder); 
            
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        
        // Stores the row's current position on the entry so deletion can later find the matching
        // key in the global slide-view map.
        listShoppingCartData.get(position).setPosition(position);
        // Registers this view under the position string, replacing whatever view was stored there,
        // then collapses it so a reused row never appears already slid open.
        AppGlobalVariable.getInstance().getSlideViewList().put(String.valueOf(position), slideView);
        AppGlobalVariable.getInstance().getSlideViewList().get(String.valueOf(position)).shrink();
        
        try{
        	// A new listener on every bind, so the captured position always matches the entry now
        	// shown.
        	holder.deleteHolder.setOnClickListener(new ClickListener(position));
            int amout = 0;
            // Flag 0 is an online product: the first thumbnail URL, a fixed count of 1 and the
            // count row hidden. Flag 1 is local photos: the first photo's thumbnail and a count
            // from MultiFunction.getAmout over the photo list. Any other value leaves the count at
            // 0, so the subtotal formats as "0".
            switch(listShoppingCartData.get(position).getPhotoSizeData().getIs_printing_product()){
            case 0:
            	holder.shoppingCartPhotoImageView.setVisibility(View.GONE);
            	holder.shoppingCartOnlinePhotoImageView.setVisibility(View.VISIBLE);
            	holder.shoppingCartOnlinePhotoImageView.setImageDrawable(colorDrawable);
            	// Downloads only when a path object exists and has at least one thumbnail;
            	// otherwise the white placeholder stays.
            	if(listShoppingCartData.get(position).getPhotoSizeData().getProduct_pic_path()!= null
            			&& !((ProductPicPath) listShoppingCartData.get(position).getPhotoSizeData().getProduct_pic_path()).getThumbnail().isEmpty()){
	            	// The URL goes into the tag before the download starts, so downLoadCallback
	            	// can drop a bitmap that arrives after this view was rebound.
	            	holder.shoppingCartOnlinePhotoImageView.setTag(((ProductPicPath) listShoppingCartData.get(position).getPhotoSizeData().getProduct_pic_path()).getThumbnail().get(0));
	                cache.downLoadImage(holder.shoppingCartOnlinePhotoImageView, ((ProductPicPath) listShoppingCartData.get(position).getPhotoSizeData().getProduct_pic_path()).getThumbnail().get(0), downLoadCallback);
            	}
            	amout = 1;
            	holder.shoppingCartTotalAmoutLinearLayout.setVisibility(View.GONE);
            	holder.shoppingCartTotalAmoutUnitTextView.setText(R.string.shopping_cart_each);
            	break;
            case 1:
            	holder.shoppingCartPhotoImageView.setVisibility(View.VISIBLE);
            	// The full image path is the tag that callback compares params[0] against before
            	// showing a bitmap.
            	holder.shoppingCartPhotoImageView.setTag(((PhotoData) listShoppingCartData.get(position).getDrr().get(0)).getImageItem().imagePath);
            	holder.shoppingCartPhotoImageView.setImageDrawable(colorDrawable);

         		cache.displayBmp(holder.shoppingCartPhotoImageView, ((PhotoData) listShoppingCartData.get(position).getDrr().get(0)).getImageItem().thumbnailPath,     //小圖
                   ((PhotoData) listShoppingCartData.get(position).getDrr().get(0)).getImageItem().imagePath, //大圖
                   callback, position);
            	holder.shoppingCartOnlinePhotoImageView.setVisibility(View.GONE);
            	
            	holder.shoppingCartTotalAmoutLinearLayout.setVisibility(View.VISIBLE);
            	amout = MultiFunction.getAmout(listShoppingCartData.get(position).getDrr());
            	holder.shoppingCartTotalAmoutUnitTextView.setText(R.string.shopping_cart_piece);
            	break;
            default:
            	break;
            }
            
            // Shows a 1-based row number.
            holder.shoppingCartPositionTextView.setText(String.valueOf(position + 1));
            holder.shoppingCartNameTextView.setText(listShoppingCartData.get(position).getPhotoSizeData().getName());
            holder.shoppingCartDescriptionTextView.setText(listShoppingCartData.get(position).getPhotoSizeData().getDescription());
            double price = listShoppingCartData.get(position).getPhotoSizeData().getSpecial_price();
            // The pieces times the quantity field's amount, as the total sent to the server counts
            // them. At most one decimal, trailing zero dropped: 3 pieces at 12.5 gives "37.5", 3 at
            // 10.0 gives "30".
            DecimalFormat df = new DecimalFormat("#.#");
            String pricestr = df.format(amout * price * listShoppingCartData.get(position).getAmount());

            // The count line reads "altogether N pieces", with N being the count chosen in the
            // switch above.
            holder.shoppingCartTotalAmoutTextView.setText(mContext.getString(R.string.shopping_cart_altogether) + String.valueOf(amout) + mContext.getString(R.string.shopping_cart_altogether_piece));
            
            // City ids 3 and 4 get their own currency signs; any other id falls back to the tw
            // sign.
            switch(AppGlobalVariable.getInstance().getSelectCityDataId()){
            	case 3:
            		holder.shoppingCartSubtotalSignTextView.setText(mContext.getString(R.string.dollar_sign_sg) + " ");
            		break;
            	case 4:
            		holder.shoppingCartSubtotalSignTextView.setText(mContext.getString(R.string.dollar_sign_cn) + " ");
            		break;
            	default:
            		holder.shoppingCartSubtotalSignTextView.setText(mContext.getString(R.string.dollar_sign_tw) + " ");
            		break;
            }
            
            holder.shoppingCartSubtotalTextView.setText(pricestr);
            // Both click and focus open the picker; each listener checks for an already visible
            // dialog so only one opens.
            holder.shoppingCartTotalAmoutEditText.setText(String.valueOf(listShoppingCartData.get(position).getAmount()));
            holder.shoppingCartTotalAmoutEditText.setOnClickListener(new ClickListener(position));
            holder.shoppingCartTotalAmoutEditText.setOnFocusChangeListener(new FocusChangeListener(position));
            
        }catch(Exception e){
        	
        }
        return slideView;  
    }   
    
    // bitmap回调    
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback(){                    
        // Shows the bitmap only when params[0] equals the view's current tag; a load finishing
        // after the view was reused for another photo is logged and dropped.
        @Override    
        public void imageLoad(RecycleBitmapImageView imageView, Bitmap bitmap,  Object... params) {                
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
    
    BitmapCache.DownLoadImageCallback downLoadCallback=new BitmapCache.DownLoadImageCallback(){    
        @Override    
        public void imageLoad(ImageView imageView, Bitmap bitmap,  Object... params) {    
            if (imageView != null && bitmap != null) {    
                String url = (String) params[0]; 
                if (url != null && url.equals((String) imageView.getTag())) {    
                	Log.e(TAG,url+"-HEIGHT-"+bitmap.getHeight()+"-WIDTH-"+bitmap.getWidth());
                	imageView.setImageBitmap(bitmap);  

                } else {    
                    Log.e(TAG, "callback, bmp not match");    
                }    
            } else {    
                Log.e(TAG, "callback, bmp null");    
            }    
        }    
    };
    
    @Override
	public void notifyDataSetChanged() {
		// Runs the base notification first so the list rebinds before the listener reacts.
		super.notifyDataSetChanged();
		if(onNotifyDataSetChangedListener!=null){
			onNotifyDataSetChangedListener.onNotifyDataSetChanged();
		}
	}
	
	/**
	 * Views found once per new row and kept as the SlideView's tag, so rebinding skips
	 * findViewById.
	 */
	static class ViewHolder {  
       	public ViewGroup deleteHolder;  
        public TextView shoppingCartPositionTextView;
        public RecycleBitmapImageView shoppingCartPhotoImageView;
        public ImageView shoppingCartOnlinePhotoImageView;
        public TextView shoppingCartNameTextView;
        public TextView shoppingCartDescriptionTextView;
        public TextView shoppingCartTotalAmoutTextView;
        public TextView shoppingCartSubtotalSignTextView;
        public TextView shoppingCartSubtotalTextView;
        public EditText shoppingCartTotalAmoutEditText;
        public TextView shoppingCartTotalAmoutUnitTextView;
        public LinearLayout shoppingCartTotalAmoutLinearLayout;
        
   }  
	
	/**
	 * Nulls both callback fields, then recycles the cache's bitmaps and stops its thread pool; any
	 * Throwable from those two calls is printed and ignored, so the method returns normally.
	 */
	public void recycleBitmap(){
		callback = null;
		downLoadCallback = null;
		try{
			cache.recycleBitmap();
			cache.shutdownNowFixedThreadPool();
		}catch(Throwable t){
			t.printStackTrace();
		}
		
	}
	
	//设置数量监听器
	public void setOnNotifyDataSetChangedListener(
	    ShoppingCartAdapter.OnNotifyDataSetChangedListener onNotifyDataSetChangedListener) {
		// Replaces any earlier listener; passing null stops the notifications.
		this.onNotifyDataSetChangedListener = onNotifyDataSetChangedListener;
	}  
	
	/**
	 * Opens the picker only when the field gains focus, no dialog is showing and the captured
	 * position is still inside the list, which can shrink after a delete while this listener stays
	 * attached.
	 */
	private class FocusChangeListener implements View.OnFocusChangeListener{
		private int position;
		public FocusChangeListener(int pos) {
			position = pos;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if ((numberPickerDialog == null || !numberPickerDialog.isShowing()) && position < listShoppingCartData.size()){
					showNumberPickerDialog(position, (EditText) v);
				}
			}
		}
		
	}
	
	/**
	 * Shared by the delete area and the quantity field; the clicked view's id decides the action.
	 */
	private class ClickListener implements View.OnClickListener{
		private int position;
		public ClickListener(int pos) {
			position = pos;
		}
		
	    public void onClick(View v) {  
	    	switch(v.getId()){
	    	case R.id.holder:
	    		// The map entry is removed before the list item, because its key is read from the
	    		// entry being removed; notifyDataSetChanged then rebinds the rows that are left
	    		// with their new positions.
	    		AppGlobalVariable.getInstance().getSlideViewList().remove(String.valueOf(listShoppingCartData.get(position).getPosition()));
		        listShoppingCartData.remove(position);
		        notifyDataSetChanged();
				break;
			case R.id.shoppingCartTotalAmoutEditText:
				// Same guard as the focus listener: no visible dialog, and the position still
				// within the list.
				if (
						(numberPickerDialog == null || !numberPickerDialog.isShowing()) && 
						position < listShoppingCartData.size()){
					showNumberPickerDialog(position, (EditText) v);
				}
				break;
	    	}
	    }
	}
	
	/**
	 * Builds a new dialog on every call and stores it in numberPickerDialog. The picker runs from
	 * 1 to Integer.MAX_VALUE without wrapping, so scrolling below 1 stops there instead of jumping
	 * to the maximum, and it starts at the entry's current amount.
	 */
	private void showNumberPickerDialog(final int position, final EditText editText){
	     // 创建自定义对话框
		numberPickerDialog = new Dialog(mContext);
	     numberPickerDialog.setTitle(R.string.please_select_amount);
	     // 装载/res/layout/number_picker_dialog_layout.xml界面布局
	     numberPickerDialog.setContentView(R.layout.number_picker_dialog_layout);
	     Button setButton = (Button) numberPickerDialog.findViewById(R.id.setButton);
	     Button cancelButton = (Button) numberPickerDialog.findViewById(R.id.cancelButton);
	     final NumberPicker numberPicker = (NumberPicker) numberPickerDialog.findViewById(R.id.numberPicker);
	     numberPicker.setMaxValue(Integer.MAX_VALUE);
	     numberPicker.setMinValue(1);
	     numberPicker.setWrapSelectorWheel(false);
	     numberPicker.setValue(listShoppingCartData.get(position).getAmount());
	     // 为确定按钮添加事件,更新数量
	     setButton.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 // Updates the item and the visible field, then rebinds the list through
	        	 // notifyDataSetChanged, which also tells the listener so totals can be recomputed
	        	 // and shows the row's subtotal for the new amount.
	        	 listShoppingCartData.get(position).setAmount(numberPicker.getValue());
	        	 editText.setText(String.valueOf(numberPicker.getValue()));
                 // Once the field is no longer focusable the focus listener cannot fire for it
                 // again, so later edits come through the click listener.
                 editText.setFocusable(false);
	        	 notifyDataSetChanged();
	             numberPickerDialog.dismiss();
	         }
	     });
	     
	     // 为取消按钮添加事件,关闭对话框
	     cancelButton.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 // Closes without touching the amount or the field.
	        	 numberPickerDialog.dismiss();
	         }
	     });

	     // 显示自定义对话框
	     numberPickerDialog.show();
	 }
	
	/**
	 * Keeps at most one row open: any slide collapses a different row that was open before, and a
	 * row that reports SLIDE_STATUS_ON becomes the one remembered.
	 */
	private class SlideListener implements SlideView.OnSlideListener{

		@Override
		public void onSlide(View view, int status) {
			// 如果有另一個slideview為開啟狀態, 則將它關閉
			if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}
			
			if (status == SlideView.SLIDE_STATUS_ON) {
				mLastSlideViewWithStatusOn = (SlideView) view;
			}
		}
		
	}
}

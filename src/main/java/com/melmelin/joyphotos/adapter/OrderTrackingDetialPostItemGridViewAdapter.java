/*
 * Shows at most one shipping row for an order. The row holds the first post item's number and
 * creation time, or, when there are no post items, the tracking print string from ZtoData with the
 * creation-time row hidden. getCount decides whether that single row exists, and getView picks
 * which source fills it.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.PostItemData;
import com.melmelin.joyphotos.db.datamodel.ZtoData;

import java.util.List;

public class OrderTrackingDetialPostItemGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<PostItemData> listPostItemData;
	private ZtoData mZtoData;
	
	public OrderTrackingDetialPostItemGridViewAdapter(Context context, List<PostItemData> list, ZtoData data ) {
		mContext = context;
		listPostItemData = list;
		mZtoData = data;
	}

	@Override
	public int getCount() {
		// At most one row is shown: an empty list with no ZtoData gives 0, and anything else gives
		// 1. For example, three post items give 1 and only the first is bound; an empty list with
		// ZtoData also gives 1.
		return (listPostItemData.size() <= 0 && mZtoData == null)? 0 : 1 ;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder holder;
		
		if (convertView == null) {
			
			convertView = View.inflate(mContext, R.layout.order_tracking_detial_post_item_gridview_list_item, null);
			
			holder = new ViewHolder();
			
			holder.mPostNumber = (TextView)convertView.findViewById(R.id.postNumber);
			holder.mCreationAt = (TextView)convertView.findViewById(R.id.creationAt);
			holder.mCreationAtLinear = (LinearLayout)convertView.findViewById(R.id.creationAtLinear);
			
			convertView.setTag(holder);
			
		}else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		
		// Any exception while binding is swallowed, and the row keeps what it last showed.
		try{
			
			// The position here is always 0. ZtoData is used only when there are no post items, so
			// when both are present the post item wins. Visibility is set in both branches, so a
			// recycled view that hid the creation row shows it again.
			if( listPostItemData.size() == 0 && mZtoData != null ) {
				
				holder.mCreationAtLinear.setVisibility( View.GONE );
				
				// 取得郵單號碼
				holder.mPostNumber.setText(  mZtoData.getPrintString() );
				
			} else {
				
				holder.mCreationAtLinear.setVisibility( View.VISIBLE );
				
				// 取得郵單號碼
				holder.mPostNumber.setText( listPostItemData.get(position).getPostNumber() );
				
				// 取得郵單建立時間
				holder.mCreationAt.setText( listPostItemData.get(position).getCreationAt() );
				
			}
			
			
		}catch(Exception e){
		}
		 
		
		return convertView;
		
	}
	
	static class ViewHolder{
		
		public TextView mPostNumber;
		public TextView mCreationAt;
		public LinearLayout mCreationAtLinear;
		
	}
	
	/**
	 * Returns the ZtoData given to the constructor, which may be null.
	 */
	public ZtoData getZtoData() {
		return mZtoData;
	}
}

/*
 * Extends ListView to pass the touch events of each gesture to the SlideView of the touched row,
 * and to report short taps as item touches. On ACTION_DOWN it finds the row and reads its adapter
 * item as ShoppingCartData or PhotoData, depending on dataType. It then looks up the SlideView
 * registered in AppGlobalVariable's slide-view map under that item's position string. The down
 * event and every later event are passed to that SlideView before ListView's own handling.
 * setDataType must be given 1 or 2 before touches arrive; any other value makes the lookup use a
 * null key.
 */
package com.melmelin.joyphotos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.util.AppGlobalVariable;

public class ListViewCompat extends ListView {
	private static final String TAG = "ListViewCompat";
	private OnItemTouchListener onItemTouchListener;
	private SlideView mFocusedItemView;
	/**
	 * Down coordinates, kept to measure finger movement at ACTION_UP.
	 */
	private int x;
	private int y;
	/**
	 * Row under the down event, reused at ACTION_UP even if the finger ends over another row.
	 */
	private int position;
	//1：购物车列表数据 2：相册列表数据
	private int dataType;

	/**
	 * The argument goes to getChildAt, so it indexes visible children rather than adapter
	 * positions; a child that is not a SlideView is logged and ignored.
	 */
	public void shrinkListItem(int position) {
		View item = getChildAt(position);
		if (item != null) {
			try {
				((SlideView) item).shrink();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			x = (int) ev.getX();
			y = (int) ev.getY();
			position = pointToPosition(x, y);
			Log.e(TAG, "postion=" + position);
			// Footer rows at or past count minus footers carry no data item, so they get no
			// SlideView.
			if (position != INVALID_POSITION
					&& position < getAdapter().getCount()-getFooterViewsCount()) {
				String key = null;
				if(dataType == 1){
					ShoppingCartData data = (ShoppingCartData) getItemAtPosition(position);
					key = String.valueOf(data.getPosition());
				}else if(dataType == 2){
					PhotoData data = (PhotoData) getItemAtPosition(position);
					key = String.valueOf(data.getPosition());
				}
				mFocusedItemView = AppGlobalVariable
						.getInstance().getSlideViewList().get(key);
				Log.e(TAG, "FocusedItemView=" + mFocusedItemView);
			} else {
				mFocusedItemView = null;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (position != INVALID_POSITION
					&& position < getAdapter().getCount()-getFooterViewsCount()) {
				// Counts as a tap only if both offsets are under the system touch slop: with slop
				// 16, a move of (5, 3) is reported and a move of (20, 0) is not.
				int slidePaddingX = (int) ev.getX() - x;
				int slidePaddingY = (int) ev.getY() - y;
				ViewConfiguration vc = ViewConfiguration.get(getContext());
				int touchSlop = vc.getScaledTouchSlop();
				// 判断为点击事件
				if (Math.abs(slidePaddingX) < touchSlop
						&& Math.abs(slidePaddingY) < touchSlop) {
					if (onItemTouchListener != null) {
						onItemTouchListener.onItemTouch(position);
					}
				}
			}
			break;
		}

		// Set on ACTION_DOWN; a down outside data rows leaves it null, so nothing in that gesture
		// is forwarded.
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(ev);
		}

		return super.onTouchEvent(ev);
	}

	public interface OnItemTouchListener {
		void onItemTouch(int position);
	}

	/**
	 * 设置松开事件
	 * 
	 * @param onItemTouchListener
	 */
	public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
		this.onItemTouchListener = onItemTouchListener;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

}

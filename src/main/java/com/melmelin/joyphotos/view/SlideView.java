package com.melmelin.joyphotos.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melmelin.joyphotos.R;

/**
 * List row that slides left to show a delete area (id holder) at its right edge. The list passes
 * every touch of the row to onRequireTouchEvent; shrink and expansion close and open the row from
 * code.
 */
public class SlideView extends LinearLayout {

	/** Closed: the delete area is hidden. */
	public static final int SLIDE_STATUS_OFF = 0;
	/** A touch on the row has begun. */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** Open: the delete area is shown. */
	public static final int SLIDE_STATUS_ON = 2;

	private LinearLayout mViewContent;
	/** How far the row slides open: the width of the delete area. */
	private int mHolderWidth;
	private int mLastX;
	private int mLastY;
	private OnSlideListener mOnSlideListener;

	public interface OnSlideListener {
		/**
		 * @param view   the SlideView
		 * @param status SLIDE_STATUS_START_SCROLL when a touch begins, then SLIDE_STATUS_ON or
		 *               SLIDE_STATUS_OFF when it ends
		 */
		void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		// The merge layout puts the content container and the delete area straight into this row.
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.slideViewContent);
		mHolderWidth = getResources().getDimensionPixelSize(R.dimen.slide_view_holder_width);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** Closes the row. */
	public void shrink() {
		// A positive scroll moves the content left. 0 is closed and mHolderWidth is open.
		if (getScrollX() != 0) {
			scrollTo(0, 0);
		}
	}

	/** Opens the row. */
	public void expansion() {
		scrollTo(mHolderWidth, 0);
	}

	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();

		switch (event.getAction()) {
		// Down moves nothing. Its position is kept below as the start for the first move.
		case MotionEvent.ACTION_DOWN:
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// A mostly vertical move scrolls the list, not the row.
			if (Math.abs(deltaX) < Math.abs(deltaY) * 2) {
				break;
			}
			// Dragging left raises the scroll, clamped to 0..mHolderWidth. With a width of 120 and
			// scroll 100, a 30 px drag left gives 130, kept at 120.
			int newScrollX = Math.max(0, Math.min(mHolderWidth, scrollX - deltaX));
			scrollTo(newScrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past half the delete area the row opens, otherwise it closes.
			int endScrollX = scrollX > mHolderWidth / 2 ? mHolderWidth : 0;
			scrollTo(endScrollX, 0);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, endScrollX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
			}
			break;
		}

		// This is updated after every action, Down included.
		mLastX = x;
		mLastY = y;
	}
}

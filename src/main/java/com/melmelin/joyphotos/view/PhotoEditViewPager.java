package com.melmelin.joyphotos.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the photo editor. While a photo is being edited paging is turned off, so the
 * swipes go to the edit view instead of changing the page.
 */
public class PhotoEditViewPager extends ViewPager {

	private boolean isPagingEnabled = true;

	public PhotoEditViewPager(Context context) {
		super(context);
	}

	public PhotoEditViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsPagingEnabled(boolean isPagingEnabled) {
		this.isPagingEnabled = isPagingEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When paging is off, super is never called. The pager then neither takes touches from its
		// children nor drags.
		return isPagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isPagingEnabled && super.onTouchEvent(ev);
	}
}

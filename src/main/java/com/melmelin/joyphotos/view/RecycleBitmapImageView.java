package com.melmelin.joyphotos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for the cached thumbnails: the bitmap cache may recycle a bitmap while a row still
 * shows it, so a recycled bitmap is skipped instead of drawn.
 */
public class RecycleBitmapImageView extends ImageView {

	public RecycleBitmapImageView(Context context) {
		super(context);
	}

	public RecycleBitmapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecycleBitmapImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// Drawing a recycled bitmap throws, so the view stays blank for that frame instead.
			if (bitmap != null && bitmap.isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
	}
}

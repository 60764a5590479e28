/*
 * Shows a remote image. It first looks the URL up in the shared ThumbnailCache; on a miss it
 * fetches the URL over HTTP in an AsyncTask, decodes it, caches it under the same URL and delivers
 * it back on the UI thread. Each non-null bitmap shown records its width-to-height ratio and marks
 * the view as loaded, and when isMask is set the view shows ImageUtil.maskBitMap's result instead.
 * onMeasure uses that ratio to give the view its full measured width and a height that follows the
 * image's shape. currentUrl tracks the latest request so that a late download for an older URL
 * cannot replace the newer image.
 */
package com.melmelin.joyphotos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.melmelin.joyphotos.util.ImageUtil;
import com.melmelin.joyphotos.util.ThumbnailCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomImageView extends ImageView {

	private Bitmap bitmap;
	private String TAG = CustomImageView.class.getName();
	/**
	 * Width divided by height of the last bitmap shown; for example, 400x300 gives 1.333, so a
	 * 1080-pixel-wide view is measured 810 pixels tall.
	 */
	private float scale;
	/**
	 * Only the two-argument createBitMap changes this flag; it also decides masking for downloaded
	 * bitmaps delivered through setImageBitmap.
	 */
	private boolean isMask = false;
	/**
	 * Set once a non-null bitmap is shown and cleared only by setImageBitmapNull; onMeasure
	 * applies the ratio only while this is true.
	 */
	private boolean expanded = false;
	/**
	 * Caller switch, true by default; false keeps onMeasure on the default sizing.
	 */
	private boolean isExpanded = true;
	private Context context;
	private String currentUrl;

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CustomImageView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * A cache hit displays at once through super.setImageBitmap; a miss returns immediately and
	 * the image arrives later through onPostExecute.
	 */
	public void createBitMap(String urlString) {
		currentUrl = urlString;
		bitmap = ThumbnailCache.getInstance().getBitmap(urlString);
		if (bitmap == null) {
			AsyImageDownload ayDownload = new AsyImageDownload();
			ayDownload.execute(urlString);
		} else {
			expanded = true;
			scale = (float) bitmap.getWidth() / (float) bitmap.getHeight();
			super.setImageBitmap(bitmap);
		}
	}

	public void createBitMap(String urlString, boolean isMask) {
		this.isMask = isMask;
		currentUrl = urlString;
		bitmap = ThumbnailCache.getInstance().getBitmap(urlString);
		if (bitmap == null) {
			AsyImageDownload ayDownload = new AsyImageDownload();
			ayDownload.execute(urlString);
		} else {
			if (isMask) {
				expanded = true;
				scale = (float) bitmap.getWidth()
						/ (float) bitmap.getHeight();
				super.setImageBitmap(ImageUtil.maskBitMap(context, bitmap));
			} else {
				expanded = true;
				scale = (float) bitmap.getWidth() / (float) bitmap.getHeight();
				super.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Skips the cache lookup and always downloads, though the result is still written to the
	 * cache.
	 */
	public void refreshImg(String urlString) {
		currentUrl = urlString;
		AsyImageDownload ayDownload = new AsyImageDownload();
		ayDownload.execute(urlString);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm != null && !isMask) {
			expanded = true;
			scale = (float) bm.getWidth() / (float) bm.getHeight();
			super.setImageBitmap(bm);
		} else if (bm != null && isMask) {
			expanded = true;
			scale = (float) bm.getWidth() / (float) bm.getHeight();
			super.setImageBitmap(ImageUtil.maskBitMap(context, bm));
		}
	}

	/**
	 * Needed because the overriding setImageBitmap ignores null; clearing expanded returns
	 * onMeasure to the default sizing.
	 */
	public void setImageBitmapNull() {
		expanded = false;
		super.setImageBitmap(null);
	}

	public void setIsExpanded(Boolean enabled) {
		isExpanded = enabled;
	}

	/**
	 * Runs on the background thread: a GET with a 5-second connect timeout, body copied into
	 * memory in 1024-byte chunks; any exception is logged and yields null.
	 */
	private byte[] getBitmapBytes(String urlString) {
		Log.d(TAG, "into---[getBitmapBytes] " + "urlString" + ":"
				+ urlString);

		HttpURLConnection uRLConnection = null;
		byte[] bytes = null;
		InputStream is = null;

		try {
			uRLConnection = (HttpURLConnection) new URL(urlString)
					.openConnection();
			uRLConnection.setConnectTimeout(5000);
			uRLConnection.setRequestMethod("GET");

			uRLConnection.connect();
			is = uRLConnection.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
				os.flush();
			}

			bytes = os.toByteArray();
			is.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (null != uRLConnection) {
				uRLConnection.disconnect();
			}
		}

		Log.d(TAG, "out---[getBitmapByUrl]");
		return bytes;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the default width first, then derives the height from scale, e.g. width 720 and
		// scale 1.5 give 480; both are passed to super as EXACTLY specs.
		if (isExpanded && expanded) {
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
					getDefaultSize(0, heightMeasureSpec));
			int width = getMeasuredWidth();
			int height = (int) (width / scale);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	class AsyImageDownload extends AsyncTask<String, Void, Bitmap> {

		private String url;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept in a field so onPostExecute can compare the URL this task fetched with the
			// view's latest request.
			url = params[0];
			// A null or empty URL returns null, which setImageBitmap ignores, leaving the current
			// image.
			if (url == null || url.equals("")) {
				return null;
			}
			byte[] bytes = getBitmapBytes(url);
			if (bytes != null) {
				Bitmap bitmap = ImageUtil.getBitMap(bytes, 256);
				// Cached before returning so a later createBitMap for the same URL is served
				// without a download.
				ThumbnailCache.getInstance().putBitmap(url, bitmap);
				return bitmap;
			} else {
				return null;
			}

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread, so it goes through the overriding setImageBitmap and the
			// current isMask value applies. A result for an earlier URL than the view's latest is
			// dropped.
			if (TextUtils.equals(url, currentUrl)) {
				CustomImageView.this.setImageBitmap(result);
			}
			super.onPostExecute(result);
		}
	}
}

package com.melmelin.joyphotos.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for downloaded pictures.
 */
public class ImageUtil {
    private static final float MASK_CORNER_DP = 8;

    /**
     * Decodes image bytes, halving the size while the longer side stays at least maxSide.
     * null when the bytes are not an image.
     */
    public static Bitmap getBitMap(byte[] data, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int inSampleSize = 1;
        // The long side never drops below maxSide. With 4000 px and maxSide 1000: 2000 gives 2,
        // 1000 gives 4, 500 stops, so the result is 4 and the decoded long side is 1000.
        while (longSide / (inSampleSize * 2) >= maxSide) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * A copy of the bitmap masked to a rounded rectangle (corners of 8 dp).
     */
    public static Bitmap maskBitMap(Context context, Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // 8 dp is 16 px at density 2.
        float radius = MASK_CORNER_DP * context.getResources().getDisplayMetrics().density;
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the bitmap only where the rounded rectangle was painted, so the corners
        // stay transparent in the ARGB_8888 output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}

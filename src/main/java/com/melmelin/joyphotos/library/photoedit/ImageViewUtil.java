package com.melmelin.joyphotos.library.photoedit;

import android.graphics.Rect;

/**
 * Rectangles of the photo editor's view: where a picture lies inside the view, and where the
 * crop window starts.
 */
public class ImageViewUtil {

    /**
     * The rectangle a bitmap takes when it is scaled to fit inside the view and centred, keeping
     * its aspect ratio. A bitmap as large as the view gives Rect(0, 0, viewWidth, viewHeight).
     */
    public static Rect getBitmapRectCenterInsideHelper(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        // The smaller of the two ratios makes the bitmap fit both ways. A 200x100 bitmap in a
        // 400x400 view gives scale 2, a 400x200 picture, left 0 and top 100.
        double scale = Math.min((double) viewWidth / bitmapWidth, (double) viewHeight / bitmapHeight);
        int width = (int) Math.round(bitmapWidth * scale);
        int height = (int) Math.round(bitmapHeight * scale);
        // Integer division puts an odd spare pixel on the right or bottom side.
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * The first crop window: cropWidth x cropHeight, placed at the print area's left and top
     * padding plus the offset that centres the crop in the print area.
     */
    public static Rect getBitmapRectCenterInsideHelper(int cropWidth, int cropHeight, int viewWidth, int viewHeight,
                                                       float paddingLeft, float paddingTop, float offsetX, float offsetY) {
        // The position is rounded once from the sum, so 10.4 + 0.4 gives 11.
        int left = Math.round(paddingLeft + offsetX);
        int top = Math.round(paddingTop + offsetY);
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }
}

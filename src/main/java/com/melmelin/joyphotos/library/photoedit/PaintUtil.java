package com.melmelin.joyphotos.library.photoedit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Paints of the photo editor. The crop window's paints and sizes are those of the served cropper
 * library; the text block's border is the editor's own.
 */
public class PaintUtil {

    /** Thickness (dp) of the border drawn around the text block while it is moved. */
    private static final float DATE_TIME_BORDER_THICKNESS_DP = 1;
    /**
     * Color.parseColor reads this as #AARRGGBB, so the first pair is the alpha over white.
     */
    private static final String DATE_TIME_BORDER_COLOR = "#AAFFFFFF";

    /**
     * These four delegate so the crop window looks the same as in the cropper library.
     */
    public static Paint newBorderPaint(Context context) {
        return com.edmodo.cropper.util.PaintUtil.newBorderPaint(context);
    }

    public static Paint newGuidelinePaint() {
        return com.edmodo.cropper.util.PaintUtil.newGuidelinePaint();
    }

    public static float getCornerThickness() {
        return com.edmodo.cropper.util.PaintUtil.getCornerThickness();
    }

    public static float getLineThickness() {
        return com.edmodo.cropper.util.PaintUtil.getLineThickness();
    }

    /** The stroke drawn around the text block. */
    public static Paint newDateTimeBorderPaint(Context context) {
        // Turns dp into pixels for the screen's density: 1 dp is 3 px at density 3.
        final float borderThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DATE_TIME_BORDER_THICKNESS_DP, context.getResources().getDisplayMetrics());

        final Paint borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor(DATE_TIME_BORDER_COLOR));
        borderPaint.setStrokeWidth(borderThickness);
        // STROKE draws only the outline, so the text inside stays visible.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        return borderPaint;
    }
}

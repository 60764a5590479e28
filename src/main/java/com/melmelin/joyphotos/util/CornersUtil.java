/*
 * Each public method gets a fresh square bitmap from createBase, which holds the shared dark disc
 * and white ring, and then draws its white symbol over it. The move and scale icons share
 * linePaint for their strokes and drawHead for their arrow tips. Every length is a fraction of the
 * bitmap width, so the symbols grow with screen density. Nothing is cached, so each call returns a
 * new bitmap.
 */
package com.melmelin.joyphotos.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The round handles drawn on the corners of the crop box and on the edges of the text box:
 * move (four-way arrows), scale (two-way diagonal arrow) and no-change (a plain dot). Drawn in
 * code, 24 dp across.
 */
public class CornersUtil {
    /**
     * Icon edge in density-independent pixels; createBase converts it to pixels.
     */
    private static final float ICON_DP = 24;

    public static Bitmap getMoveIcon(Context context) {
        Bitmap bitmap = createBase(context);
        Canvas canvas = new Canvas(bitmap);
        float size = bitmap.getWidth();
        float c = size / 2;
        // Example at 48 px: c is 24 and arm is 15.36, so the cross runs from 8.64 to 39.36 on each
        // axis, and each tip gets a 4.8 px head.
        float arm = size * 0.32f;
        Paint paint = linePaint(size);
        canvas.drawLine(c - arm, c, c + arm, c, paint);
        canvas.drawLine(c, c - arm, c, c + arm, paint);
        float head = size * 0.1f;
        drawHead(canvas, c + arm, c, head, 0, paint);
        drawHead(canvas, c - arm, c, head, 180, paint);
        // Canvas y grows downward, so 90 degrees points down and 270 points up.
        drawHead(canvas, c, c + arm, head, 90, paint);
        drawHead(canvas, c, c - arm, head, 270, paint);
        return bitmap;
    }

    public static Bitmap getNoChangeIcon(Context context) {
        Bitmap bitmap = createBase(context);
        Canvas canvas = new Canvas(bitmap);
        float size = bitmap.getWidth();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The radius is 0.12 of the width, for example 5.76 px on a 48 px icon.
        canvas.drawCircle(size / 2, size / 2, size * 0.12f, paint);
        return bitmap;
    }

    public static Bitmap getScaleIcon(Context context) {
        Bitmap bitmap = createBase(context);
        Canvas canvas = new Canvas(bitmap);
        float size = bitmap.getWidth();
        float c = size / 2;
        float arm = size * 0.22f;
        Paint paint = linePaint(size);
        // A single diagonal from lower left to upper right; the heads at 315 and 135 degrees point
        // up-right and down-left.
        canvas.drawLine(c - arm, c + arm, c + arm, c - arm, paint);
        float head = size * 0.1f;
        drawHead(canvas, c + arm, c - arm, head, 315, paint);
        drawHead(canvas, c - arm, c + arm, head, 135, paint);
        return bitmap;
    }

    /**
     * A filled dark circle with a white ring.
     */
    private static Bitmap createBase(Context context) {
        // Density 2.0 gives round(48.0) = 48 px; the max keeps the size at least 1, so
        // createBitmap never gets zero.
        int size = Math.max(1, Math.round(ICON_DP * context.getResources().getDisplayMetrics().density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float stroke = size * 0.08f;
        // The stroke is centred on the radius, so taking off half of it keeps the ring inside the
        // bitmap: at 48 px the stroke is 3.84 and the radius 22.08, so the outer edge lands
        // exactly on 24.
        float radius = size / 2f - stroke / 2;
        paint.setColor(0xCC333333);
        canvas.drawCircle(size / 2f, size / 2f, radius, paint);
        // The same paint switches to stroke after the fill, so the ring is drawn over the disc's
        // edge.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, radius, paint);
        return bitmap;
    }

    private static Paint linePaint(float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size * 0.07f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    /**
     * An arrow head at (x, y) pointing at the given angle (degrees, 0 = right, clockwise).
     */
    private static void drawHead(Canvas canvas, float x, float y, float length, float degrees, Paint paint) {
        double angle = Math.toRadians(degrees);
        Path path = new Path();
        for (int side = -1; side <= 1; side += 2) {
            // Adding pi turns the direction back toward the line, and plus or minus pi/4 spreads
            // two strokes 45 degrees to either side; for 0 degrees the strokes run at 135 and 225,
            // back to the left, so the head points right.
            double a = angle + Math.PI + side * Math.PI / 4;
            path.moveTo(x, y);
            path.lineTo(x + (float) (length * Math.cos(a)), y + (float) (length * Math.sin(a)));
        }
        canvas.drawPath(path, paint);
    }
}

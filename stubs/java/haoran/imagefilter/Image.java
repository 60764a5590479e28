// Stand-in for the HaoRan image filter library's Image (not served): holds the ARGB pixels of a
// bitmap for the filters to change, and copies them into a new bitmap on request.
package haoran.imagefilter;

import android.graphics.Bitmap;

public class Image {
    /** The filtered picture, filled by copyPixelsFromBuffer. */
    public Bitmap destImage;
    /** ARGB pixels, row after row; the filters read and change them in place. */
    public int[] colorArray;
    private int width;
    private int height;

    public Image(Bitmap img) {
        width = img.getWidth();
        height = img.getHeight();
        colorArray = new int[width * height];
        img.getPixels(colorArray, 0, width, 0, 0, width, height);
        destImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Writes the pixel buffer into destImage. */
    public void copyPixelsFromBuffer() {
        destImage.setPixels(colorArray, 0, width, 0, 0, width, height);
    }

    public Bitmap getImage() {
        return destImage;
    }

    /** Keeps a colour component inside 0..255. */
    public static int safeColor(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /** Builds a pixel from the alpha of argb and the given components, each kept inside 0..255. */
    public static int rgb(int argb, int r, int g, int b) {
        return (argb & 0xFF000000) | (safeColor(r) << 16) | (safeColor(g) << 8) | safeColor(b);
    }

    /** Perceived brightness (0..255) of a pixel: 0.299 R + 0.587 G + 0.114 B. */
    public static int luminance(int argb) {
        return (int) (0.299f * ((argb >> 16) & 0xFF) + 0.587f * ((argb >> 8) & 0xFF) + 0.114f * (argb & 0xFF));
    }
}

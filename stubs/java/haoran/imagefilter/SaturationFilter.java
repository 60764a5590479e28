// Stand-in for the HaoRan image filter library's saturation filter (not served): every colour
// component moves away from the pixel's gray value, which makes the colours stronger.
package haoran.imagefilter;

public class SaturationFilter implements IImageFilter {
    private float saturation = 1.6f;

    @Override
    public Image process(Image imageIn) {
        int[] pixels = imageIn.colorArray;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int l = Image.luminance(p);
            pixels[i] = Image.rgb(p, saturate(((p >> 16) & 0xFF), l), saturate(((p >> 8) & 0xFF), l), saturate(p & 0xFF, l));
        }
        return imageIn;
    }

    private int saturate(int c, int gray) {
        return Math.round(gray + (c - gray) * saturation);
    }
}

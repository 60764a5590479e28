// Stand-in for the HaoRan image filter library's contrast filter (not served): every colour
// component is pushed away from the middle (128) by a factor.
package haoran.imagefilter;

public class ContrastFilter implements IImageFilter {
    private float contrast = 1.4f;

    @Override
    public Image process(Image imageIn) {
        int[] pixels = imageIn.colorArray;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Image.rgb(p, stretch((p >> 16) & 0xFF), stretch((p >> 8) & 0xFF), stretch(p & 0xFF));
        }
        return imageIn;
    }

    private int stretch(int c) {
        return Math.round((c - 128) * contrast + 128);
    }
}

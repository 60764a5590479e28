// Stand-in for the HaoRan image filter library's invert filter (not served): a negative, every
// colour component c becomes 255 - c.
package haoran.imagefilter;

public class InvertFilter implements IImageFilter {

    @Override
    public Image process(Image imageIn) {
        int[] pixels = imageIn.colorArray;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Image.rgb(p, 255 - ((p >> 16) & 0xFF), 255 - ((p >> 8) & 0xFF), 255 - (p & 0xFF));
        }
        return imageIn;
    }
}

// Stand-in for the HaoRan image filter library's grayscale filter (not served): every pixel
// takes its perceived brightness in all three channels.
package haoran.imagefilter;

public class GrayscaleFilter implements IImageFilter {

    @Override
    public Image process(Image imageIn) {
        int[] pixels = imageIn.colorArray;
        for (int i = 0; i < pixels.length; i++) {
            int l = Image.luminance(pixels[i]);
            pixels[i] = Image.rgb(pixels[i], l, l, l);
        }
        return imageIn;
    }
}

// Stand-in for the HaoRan image filter library's brightness filter (not served): the same amount
// is added to every colour component.
package haoran.imagefilter;

public class BrightnessFilter implements IImageFilter {
    private int brightness = 40;

    @Override
    public Image process(Image imageIn) {
        int[] pixels = imageIn.colorArray;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Image.rgb(p, ((p >> 16) & 0xFF) + brightness, ((p >> 8) & 0xFF) + brightness, (p & 0xFF) + brightness);
        }
        return imageIn;
    }
}

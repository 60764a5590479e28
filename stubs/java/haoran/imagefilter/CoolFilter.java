// Stand-in for the HaoRan image filter library's cool filter (not served): a cooler colour
// temperature, blue raised and red lowered.
package haoran.imagefilter;

public class CoolFilter implements IImageFilter {
    private int shift = 30;

    @Override
    public Image process(Image imageIn) {
        int[] pixels = imageIn.colorArray;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Image.rgb(p, ((p >> 16) & 0xFF) - shift, ((p >> 8) & 0xFF) + shift / 3, (p & 0xFF) + shift);
        }
        return imageIn;
    }
}

// Stand-in for the HaoRan image filter library's sepia filter (not served): the picture is made
// gray and then toned brown, red raised most and blue lowered.
package haoran.imagefilter;

public class SepiaFilter implements IImageFilter {
    private int depth = 20;

    @Override
    public Image process(Image imageIn) {
        int[] pixels = imageIn.colorArray;
        for (int i = 0; i < pixels.length; i++) {
            int l = Image.luminance(pixels[i]);
            pixels[i] = Image.rgb(pixels[i], l + depth * 2, l + depth, l - depth);
        }
        return imageIn;
    }
}

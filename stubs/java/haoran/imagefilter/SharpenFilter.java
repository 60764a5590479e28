// Stand-in for the HaoRan image filter library's sharpen filter (not served): each inner pixel
// becomes 5 times itself minus its four neighbours (left, right, above, below); the border rows
// and columns stay as they are.
package haoran.imagefilter;

public class SharpenFilter implements IImageFilter {

    @Override
    public Image process(Image imageIn) {
        int width = imageIn.getWidth();
        int height = imageIn.getHeight();
        int[] src = imageIn.colorArray.clone();
        int[] pixels = imageIn.colorArray;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                pixels[i] = Image.rgb(src[i], sharpen(src, i, width, 16), sharpen(src, i, width, 8), sharpen(src, i, width, 0));
            }
        }
        return imageIn;
    }

    private static int sharpen(int[] src, int i, int width, int shift) {
        return 5 * ((src[i] >> shift) & 0xFF)
                - ((src[i - 1] >> shift) & 0xFF) - ((src[i + 1] >> shift) & 0xFF)
                - ((src[i - width] >> shift) & 0xFF) - ((src[i + width] >> shift) & 0xFF);
    }
}

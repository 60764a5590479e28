// Stand-in for the HaoRan image filter library's vignette filter (not served): pixels are
// darkened more the farther they lie from the centre; the corners lose the given share.
package haoran.imagefilter;

public class VignetteFilter implements IImageFilter {
    private float strength = 0.6f;

    @Override
    public Image process(Image imageIn) {
        int width = imageIn.getWidth();
        int height = imageIn.getHeight();
        int[] pixels = imageIn.colorArray;
        float centerX = (width - 1) / 2f;
        float centerY = (height - 1) / 2f;
        float maxDistance2 = centerX * centerX + centerY * centerY;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x - centerX;
                float dy = y - centerY;
                float scale = maxDistance2 == 0 ? 1f : 1f - strength * (dx * dx + dy * dy) / maxDistance2;
                int i = y * width + x;
                int p = pixels[i];
                pixels[i] = Image.rgb(p, Math.round(((p >> 16) & 0xFF) * scale),
                        Math.round(((p >> 8) & 0xFF) * scale), Math.round((p & 0xFF) * scale));
            }
        }
        return imageIn;
    }
}

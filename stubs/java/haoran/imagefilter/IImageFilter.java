// Stand-in for the HaoRan image filter library's IImageFilter (not served): a colour filter that
// changes the pixels of an Image and returns it.
package haoran.imagefilter;

public interface IImageFilter {
    Image process(Image imageIn);
}

package com.melmelin.joyphotos.library.photopicker;

import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the photo picker.
 */
public class Bimp {

    /**
     * Reads only the size of the image at path (outWidth/outHeight); no pixels are decoded. A file
     * that is not an image gives -1 for both.
     */
    public static BitmapFactory.Options getImageSize(String path) throws IOException {
        // A missing file throws FileNotFoundException here.
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds decodeStream returns null and only fills the sizes.
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
        return options;
    }
}

/*
 * Decodes photos on a fixed thread pool and hands each bitmap to a callback through a Handler, so
 * the caller's view is updated on the thread that built the cache. Local files are decoded scaled
 * down, either to about 1000 pixels a side or to a requested area with an optional image filter.
 * URLs are fetched from the network, and downLoadImage also keeps a copy in the app's files
 * directory. Results go into one static map of soft references keyed by path, which every instance
 * shares. A list of path slots ties each list position to the key it last filled, so decoding a
 * new position evicts the entry its slot held.
 */
package com.melmelin.joyphotos.library.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.view.PhotoEditImageView;
import com.melmelin.joyphotos.view.RecycleBitmapImageView;

import haoran.imagefilter.IImageFilter;
import haoran.imagefilter.Image;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCache {
    /**
     * Soft references let the collector drop bitmaps under memory pressure, so every lookup here
     * treats a cleared reference the same as a miss.
     */
    public static ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    /**
     * Created along with the instance, so it posts to the Looper of the constructing thread; the
     * constructor must run on a thread that has one.
     */
    public Handler h = new Handler();
    /**
     * Static so the static decode methods can load the placeholder drawable; each constructor
     * overwrites it, and revisionImageSize needs some instance to have been built first.
     */
    private static Context context;
    public final String TAG = getClass().getSimpleName();
    /**
     * Sets both the number of pool threads and the number of path slots.
     */
    private int maxImageCache;
    /**
     * Slot i holds the key last stored for a position that maps to i, or "" when empty; it is
     * synchronized because pool threads and the handler thread both read and write it.
     */
    public List<String> imageCachePath = Collections.synchronizedList(new ArrayList<String>());
    ExecutorService fixedThreadPool;

    public BitmapCache(int maxImageCache, Context context) {
        this.maxImageCache = maxImageCache;
        // Prefilled with empty strings so that set(index) works at once, since List.set throws on
        // an index past the current size.
        for (int i = 0; i < maxImageCache; i++) {
            imageCachePath.add("");
        }
        fixedThreadPool = Executors.newFixedThreadPool(maxImageCache);
        this.context = context;
    }

    /**
     * Records path in slot num % maxSize, then caches it; for example, num 7 with maxSize 5 uses
     * slot 2. An empty path or a null bitmap changes neither the slot nor the map.
     */
    public void put(String path, Bitmap bmp, int num, int maxSize) {
        if (!TextUtils.isEmpty(path) && bmp != null) {
            imageCachePath.set(num % maxSize, path);
            imageCache.put(path, new SoftReference<Bitmap>(bmp));
        }
    }

    /**
     * Claims no slot, so slot reuse never evicts this entry; only remove, recycleBitmap or the
     * collector clear it.
     */
    public void put(String path, Bitmap bmp) {
        if (!TextUtils.isEmpty(path) && bmp != null) {
            imageCache.put(path, new SoftReference<Bitmap>(bmp));
        }
    }

    public void remove(String path) {
        imageCache.remove(path);
    }

    public void displayBmp(final RecycleBitmapImageView iv, final String thumbPath,
                           final String sourcePath, final BitmapCache.ImageCallback callback, final int num) {
        // Rejects the request on the caller's thread; the pool task then prefers thumbPath and
        // uses sourcePath only when thumbPath is empty.
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            Log.e(TAG, "no paths pass in");
            return;
        }
        // An IOException from a missing or unreadable file is only printed, and the callback is
        // then never called for this request.
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fixedThreadPoolDisplayBmp(iv, thumbPath, sourcePath, callback, num);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    public void displayReqBmp(final PhotoEditImageView iv, final String path, final int reqHeight,
                              final int reqWidth, final BitmapCache.ReqImageCallback callback, final int num) {
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "no paths pass in");
            return;
        }
        // As in displayBmp, an IOException ends the task before any callback is posted.
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fixedThreadPoolDisplayReqBmp(iv, path, reqHeight, reqWidth, callback, num);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returns the stored thumbnail when isThumbPath is set and it decodes; otherwise it decodes
     * sourcePath, halving until both sides are at most 1000 pixels. It falls back to the
     * placeholder drawable when nothing decodes.
     */
    public Bitmap revitionImageSize(boolean isThumbPath, String thumbPath, String sourcePath) throws IOException {
        BitmapFactory.Options options;
        Bitmap resizeBitmap = null;
        BufferedInputStream in = null;
        if (isThumbPath) {
            resizeBitmap = BitmapFactory.decodeFile(thumbPath);
        }
        // A thumbnail that fails to decode also lands here, so sourcePath must then name a
        // readable file or FileInputStream throws.
        if (resizeBitmap == null) {
            in = new BufferedInputStream(new FileInputStream(new File(sourcePath)));
            options = new BitmapFactory.Options();
            // This bounds pass reads only the header to fill outWidth and outHeight, but it
            // consumes the stream, so the stream is reopened for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int i = 0;
            while (true) {
                // Finds the smallest power-of-two shift that brings both sides to 1000 or less.
                // For 4000 by 3000, i=1 gives 2000 by 1500 and i=2 gives 1000 by 750, so
                // inSampleSize becomes 4.
                if (options.outWidth >> i <= 1000 && options.outHeight >> i <= 1000) {
                    break;
                }
                i++;
            }
            in = new BufferedInputStream(new FileInputStream(new File(sourcePath)));
            options.inSampleSize = (int) Math.pow(2, i);
            options.inJustDecodeBounds = false;
            resizeBitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        }
        return resizeBitmap == null ? BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_addpic_unfocused) : resizeBitmap;

    }

    /**
     * Returns only the width and height (outWidth/outHeight). The stream opened here is closed
     * before returning.
     */
    public static BitmapFactory.Options getImageSize(String path) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        return options;
    }

    /**
     * Decodes position num of the shared list held by AppGlobalVariable and stores the chosen
     * sample size on that entry, so later decodes reuse the same scale. It then runs the entry's
     * image filter, if there is one, and returns the filtered bitmap when that yields one,
     * otherwise the decoded bitmap.
     */
    public static Bitmap revisionImageSize(String path, int reqHeight, int reqWidth, int num) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        Bitmap bmp;
        // A stored sample size of 0 means none has been chosen yet; once one is set, the else
        // branch decodes at it without the out-of-memory retry.
        if (AppGlobalVariable.getInstance().getDrr().get(num).getInSampleSize() == 0) {
            // On OutOfMemoryError the sample size is doubled and the decode retried. The retry
            // reads the file again from a new stream, as the failed decode consumed part of it.
            int inSampleSize = calculateInSampleSize(num, reqHeight, reqWidth);
            while (true) {
                options.inSampleSize = inSampleSize;
                try {
                    bmp = BitmapFactory.decodeStream(in, null, options);
                    // Stores the size that actually worked, after any doubling from the retries.
                    AppGlobalVariable.getInstance().getDrr().get(num).setInSampleSize(inSampleSize);
                    break;
                } catch (OutOfMemoryError e) {
                    inSampleSize *= 2;
                    in.close();
                    in = new BufferedInputStream(new FileInputStream(new File(path)));
                }
            }
        } else {
            options.inSampleSize = AppGlobalVariable.getInstance().getDrr().get(num).getInSampleSize();
            bmp = BitmapFactory.decodeStream(in, null, options);
        }

        in.close();
        // A file BitmapFactory cannot decode gives null and is replaced by the placeholder, which
        // then goes through the filter like any photo.
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_addpic_unfocused);
        }
        IImageFilter filter = AppGlobalVariable.getInstance().getDrr().get(num).getIImageFilter();
        Bitmap bmp2 = null;
        if (filter != null) {
            Image image = null;
            try {
                image = new Image(bmp);
                image = filter.process(image);
                image.copyPixelsFromBuffer();
            } catch (Exception e) {
                if (image != null && !image.destImage.isRecycled()) {
                    image.destImage = null;
                    System.gc();
                }
            }
            bmp2 = image.getImage();
        }
        // Prefers the filtered result and leaves the decoded bitmap to the collector.
        if (bmp2 != null) {
            if (bmp != null && !bmp.isRecycled()) {
                System.gc();
            }
            return bmp2;
        }
        return bmp;
    }

    /**
     * Doubles from 1 until the sampled pixel count fits the requested area, using the size stored
     * on entry num rather than reading the file. For 4000 by 3000 with a 1000 by 1000 request, 1
     * gives 12,000,000, 2 gives 3,000,000 and 4 gives 750,000, so 4 is returned.
     */
    private static int calculateInSampleSize(int num, int reqHeight, int reqWidth) {
        final int originHeight = AppGlobalVariable.getInstance().getDrr().get(num).getImageHeight();
        final int originWidth = AppGlobalVariable.getInstance().getDrr().get(num).getImageWidth();
        int inSampleSize = 1;
        while ((originWidth / inSampleSize) * (originHeight / inSampleSize) > reqHeight * reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Called on the handler thread with the decoded bitmap; the path is the single extra
     * parameter.
     */
    public interface ReqImageCallback {
        void imageLoad(PhotoEditImageView iv, Bitmap bmp, Object... params);
    }

    /**
     * Runs on a pool thread. It answers from the page cache while the soft reference still holds;
     * otherwise it evicts the slot's previous page, decodes through revisionImageSize, and posts
     * first the put and then the callback to the handler.
     */
    private void fixedThreadPoolDisplayReqBmp(final PhotoEditImageView iv, final String path,
                                              final int reqHeight, final int reqWidth, final ReqImageCallback callback, final int num) throws IOException {
        // A list's picture of the same file is cached under its path, so the page, decoded at the
        // photo's own sample size, has a key of its own.
        final String pageKey = "page:" + path;
        if (imageCache.containsKey(pageKey)) {
            SoftReference<Bitmap> reference = imageCache.get(pageKey);
            final Bitmap bmp = reference == null ? null : reference.get();
            if (null != bmp) {
                if (null != callback) {
                    h.post(new Runnable() {
                        public void run() {
                            Log.e(TAG, String.valueOf(num) + "imageLoadCache");
                            callback.imageLoad(iv, bmp, path);
                        }
                    });
                }
                Log.d(TAG, "hit cache");
                return;
            }
        }


        // The slot index is num % maxImageCache, so num 12 with 10 slots displaces whatever page
        // position 2 stored.
        final String oldPath = imageCachePath.get(num % maxImageCache);
        if (!oldPath.equals("") && imageCache.containsKey(oldPath)) {
            SoftReference<Bitmap> oldReference = imageCache.remove(oldPath);
            Bitmap bitmap = oldReference == null ? null : oldReference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                System.gc();
            }
        }


        // Runs on the pool thread, so a slow decode or a retry after running out of memory never
        // blocks the handler thread.
        final Bitmap thumb = revisionImageSize(path, reqHeight, reqWidth, num);
        Log.e(TAG, String.valueOf(num) + "-------thumb------" + thumb);
        // The put runs on the handler's thread, which is the thread that constructed this cache.
        // Pool threads still evict from the map above, so the map is a concurrent one.
        h.post(new Runnable() {
            public void run() {
                Log.e(TAG, String.valueOf(num) + "put");
                put(pageKey, thumb, num, maxImageCache);
            }

        });
        // Posted after the put, and a Handler runs one thread's posts in order, so by the time the
        // callback runs the bitmap is already cached.
        if (null != callback) {
            h.post(new Runnable() {
                public void run() {
                    Log.e(TAG, String.valueOf(num) + "imageLoad");
                    callback.imageLoad(iv, thumb, path);
                }

            });
        }


    }

    /**
     * The extra parameter is sourcePath, not the cache key, even when the thumbnail was the image
     * decoded.
     */
    public interface ImageCallback {
        void imageLoad(RecycleBitmapImageView iv, Bitmap bmp, Object... params);
    }

    /**
     * Runs on a pool thread. Unlike the request variant, it keys entries by the bare path and
     * reserves slot 50 for position 0.
     */
    private void fixedThreadPoolDisplayBmp(final RecycleBitmapImageView iv, String thumbPath,
                                           String sourcePath, final ImageCallback callback, final int num) throws IOException {
        final String realPath;
        boolean isThumbPath;
        // A thumbnail path, when given, becomes both the cache key and the first file tried.
        if (!TextUtils.isEmpty(thumbPath)) {
            realPath = thumbPath;
            isThumbPath = true;
        } else if (!TextUtils.isEmpty(sourcePath)) {
            realPath = sourcePath;
            isThumbPath = false;
        } else {
            return;
        }
        Log.e(TAG, "imageCache=" + imageCache.size());
        if (imageCache.containsKey(realPath)) {
            SoftReference<Bitmap> reference = imageCache.get(realPath);
            final Bitmap bmp = reference == null ? null : reference.get();
            if (null != bmp) {
                if (null != callback) {
                    h.post(new Runnable() {
                        public void run() {
                            Log.e(TAG, String.valueOf(num) + "imageLoadCache");
                            callback.imageLoad(iv, bmp, sourcePath);
                        }
                    });
                }
                Log.d(TAG, "hit cache");
                return;
            }
        }

        // Positions other than 0 use slot num % 50, and position 0 uses index 50, so this method
        // needs at least 51 slots. For num 53, the entry stored from slot 3 is evicted.
        final String oldPath = imageCachePath.get(num % 50);
        // Position 0 skips eviction here, because its own slot is index 50 rather than 0.
        if (!oldPath.equals("") && num != 0 && imageCache.containsKey(oldPath)) {
            SoftReference<Bitmap> oldReference = imageCache.remove(oldPath);
            Bitmap bitmap = oldReference == null ? null : oldReference.get();
            if (bitmap != null) {
                System.gc();
            }
        }

        if (num != 0 && num % 50 == 0 && !imageCachePath.get(50).equals("") && imageCache.containsKey(oldPath)) {
            SoftReference<Bitmap> oldReference = imageCache.remove(oldPath);
            Bitmap bitmap = oldReference == null ? null : oldReference.get();
            if (bitmap != null) {
                System.gc();
            }
        }


        final Bitmap thumb = revitionImageSize(isThumbPath, thumbPath, sourcePath);
        Log.e(TAG, "-------thumb------" + thumb);
        Log.e(TAG, String.valueOf(num) + "put");
        // position 0 is kept in the extra slot at index 50
        if (num == 0) {
            if (!TextUtils.isEmpty(realPath) && thumb != null) {
                imageCachePath.set(50, realPath);
                imageCache.put(realPath, new SoftReference<Bitmap>(thumb));
            }
        } else {
            // Unlike the request variant, this put runs on the pool thread, so the entry is cached
            // before the callback is even posted.
            put(realPath, thumb, num, 50);
        }

        if (null != callback) {
            h.post(new Runnable() {
                public void run() {
                    Log.e(TAG, String.valueOf(num) + "imageLoad");
                    callback.imageLoad(iv, thumb, sourcePath);
                }

            });
        }

    }

    /**
     * The extra parameter is the URL string.
     */
    public interface DownLoadImageCallback {
        void imageLoad(ImageView iv, Bitmap bmp, Object... params);
    }

    // download image from url link
    public void downLoadImage(final ImageView iv, final String path, final DownLoadImageCallback callback) {
        // Looks in the memory cache first, then for a saved file, and only then reads the network
        // stream. Results from the file or the network are put into the memory cache on the
        // handler thread.
        Log.d(TAG, "downLoadImage start");
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "no paths pass in");
            return;
        }

        fixedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (imageCache.containsKey(path)) {
                        SoftReference<Bitmap> reference = imageCache.get(path);
                        final Bitmap bmp = reference == null ? null : reference.get();
                        if (null != bmp) {
                            if (null != callback) {
                                h.post(new Runnable() {
                                    public void run() {
                                        callback.imageLoad(iv, bmp, path);
                                    }

                                });
                            }
                            Log.d(TAG, "hit cache");
                            return;
                        }
                    }
                    URL url = new URL(path);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    final File file;
                    // Uses the app's external files directory while external storage is mounted,
                    // otherwise its internal one.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        file = context.getExternalFilesDir(null);
                    } else {
                        file = context.getFilesDir();
                    }
                    // The file name is everything after the last '/' of the URL, so a URL ending
                    // in /img/cat.jpg is saved as cat.jpg, and two URLs with the same last segment
                    // share one file.
                    String fileName = url.toString().substring(url.toString().lastIndexOf('/') + 1);
                    File urlFile = new File(file, fileName);
                    // A saved file that fails to decode falls through to the network read below
                    // and is overwritten.
                    if (urlFile.exists()) {
                        final Bitmap bmp = BitmapFactory.decodeFile(urlFile.getPath());
                        if (null != bmp) {
                            h.post(new Runnable() {
                                public void run() {
                                    put(path, bmp);
                                }
                            });
                            if (null != callback) {
                                h.post(new Runnable() {
                                    public void run() {
                                        callback.imageLoad(iv, bmp, path);
                                    }
                                });
                            }
                            Log.d(TAG, "hit file");
                            return;
                        }
                    }


                    InputStream is = conn.getInputStream();
                    // A null decode makes compress throw inside the try below, which only logs it;
                    // put then ignores the null and the callback still receives null.
                    final Bitmap bmp = BitmapFactory.decodeStream(is);
                    is.close();

                    try {
                        FileOutputStream output = new FileOutputStream(urlFile);
                        // Saved as JPEG at quality 100, whatever the source format was.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                        Log.d(TAG, "save file=" + urlFile.getPath());
                        output.flush();
                        output.close();
                    } catch (Exception e) {
                        Log.e(TAG, "Error writing bitmap", e);
                    }


                    h.post(new Runnable() {
                        public void run() {
                            put(path, bmp);
                        }
                    });
                    if (null != callback) {
                        h.post(new Runnable() {
                            public void run() {
                                callback.imageLoad(iv, bmp, path);
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The callback receives degree exactly as it was passed in.
     */
    public interface DownLoadImageForPhotoEditImageViewCallback {
        void imageLoad(PhotoEditImageView iv, Bitmap bmp, int degree, Object... params);
    }


    /**
     * Follows the same memory-then-network path as downLoadImage but keeps no file copy; degree
     * passes through to the callback unchanged.
     */
    public void downLoadImageForPhotoEditImageView(final PhotoEditImageView iv, final String path, final int degree, final DownLoadImageForPhotoEditImageViewCallback callback) {
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "no paths pass in");
            return;
        }
        fixedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (imageCache.containsKey(path)) {
                        SoftReference<Bitmap> reference = imageCache.get(path);
                        final Bitmap bmp = reference == null ? null : reference.get();
                        if (null != bmp) {
                            if (null != callback) {
                                h.post(new Runnable() {
                                    public void run() {
                                        callback.imageLoad(iv, bmp, degree, path);
                                    }

                                });
                            }
                            Log.d(TAG, "hit cache");
                            return;
                        }
                    }
                    URL url = new URL(path);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    final Bitmap bmp = BitmapFactory.decodeStream(is);
                    is.close();

                    h.post(new Runnable() {
                        public void run() {
                            put(path, bmp);
                        }
                    });
                    if (null != callback) {
                        h.post(new Runnable() {
                            public void run() {
                                callback.imageLoad(iv, bmp, degree, path);
                            }

                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empties the static map, which every instance shares, and resets the slots to maxImageCache
     * empty strings, the same state the constructor leaves. System.gc is requested once for each
     * bitmap still held.
     */
    public void recycleBitmap() {
        for (SoftReference<Bitmap> bmpRef : imageCache.values()) {
            final Bitmap bmp = bmpRef.get();
            if (null != bmp) {
                System.gc();
            }
        }
        imageCache.clear();
        imageCachePath.clear();
        for (int i = 0; i < maxImageCache; i++) {
            imageCachePath.add("");
        }
    }

    /**
     * Interrupts running decodes and drops queued ones; further execute calls are rejected until
     * newFixedThreadPool runs.
     */
    public void shutdownNowFixedThreadPool() {
        fixedThreadPool.shutdownNow();
    }

    /**
     * Replaces the pool with a fresh one of maxImageCache threads; tasks on the old pool keep
     * running unless shutdownNowFixedThreadPool was called first.
     */
    public void newFixedThreadPool() {
        fixedThreadPool = Executors.newFixedThreadPool(maxImageCache);
    }
}

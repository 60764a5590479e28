/*
 * Reads the device's images from the MediaStore and groups them into albums by bucket id, caching
 * the result in one shared helper. getHelper gives the single instance, and init must be called
 * with a context before any album is requested, because every query goes through the resolver it
 * stores. getImagesBucketList builds the albums on first use or when asked to refresh. A build
 * reads the thumbnail table first, then walks the images, creating an album the first time its
 * bucket id appears and attaching each image's thumbnail path by image id.
 */
package com.melmelin.joyphotos.library.photopicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The phone's photo albums, read from the MediaStore. The albums are built once and kept, so every
 * call returns the same ImageBucket and ImageItem objects, which hold the selection flags, in the
 * same order, until clearImagesBucketList drops them.
 */
public class AlbumHelper {
    private static AlbumHelper instance;

    private ContentResolver cr;
    /** image id -> thumbnail path */
    private HashMap<String, String> thumbnailList = new HashMap<String, String>();
    /** bucket id -> album, in the order the albums were first met */
    private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
    private boolean hasBuildImagesBucketList = false;

    private AlbumHelper() {
    }

    /**
     * The instance is created lazily on the first call and reused afterwards.
     */
    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /**
     * Must run before the first getImagesBucketList, or the queries have no resolver to use.
     */
    public void init(Context context) {
        cr = context.getContentResolver();
    }

    /**
     * @param refresh true reads the MediaStore again even if the albums were already built
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuildImagesBucketList) {
            buildImagesBucketList();
        }
        // The list is a new copy in first-seen album order, so changes to it leave the cache
        // alone, but its buckets are the cached objects. A refresh replaces them with new ones,
        // dropping their selection flags.
        return new ArrayList<ImageBucket>(bucketList.values());
    }

    public void clearImagesBucketList() {
        thumbnailList.clear();
        bucketList.clear();
        hasBuildImagesBucketList = false;
    }

    private void buildImagesBucketList() {
        // Clearing first keeps a rebuild from appending images to the old buckets.
        thumbnailList.clear();
        bucketList.clear();
        // Thumbnails must be loaded before the image pass, which looks them up by image id.
        getThumbnail();

        String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cur != null) {
            try {
                int photoIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int bucketIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cur.moveToNext()) {
                    String id = cur.getString(photoIdIndex);
                    String bucketId = cur.getString(bucketIdIndex);
                    String bucketName = cur.getString(bucketDisplayNameIndex);
                    String path = cur.getString(photoPathIndex);

                    // The album's name comes from the first image seen in that bucket.
                    ImageBucket bucket = bucketList.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.imageList = new ArrayList<ImageItem>();
                        bucket.bucketName = bucketName;
                        bucketList.put(bucketId, bucket);
                    }
                    ImageItem imageItem = new ImageItem();
                    imageItem.imageId = id;
                    imageItem.imagePath = path;
                    // Null when the MediaStore holds no thumbnail for this image.
                    imageItem.thumbnailPath = thumbnailList.get(id);
                    bucket.imageList.add(imageItem);
                    // Kept equal to imageList's size.
                    bucket.count++;
                }
            } finally {
                cur.close();
            }
        }
        // Set even when the query gave no cursor, so the next call without refresh returns the
        // empty result instead of querying again.
        hasBuildImagesBucketList = true;
    }

    /** Reads the thumbnails the MediaStore keeps, by the id of their image. */
    private void getThumbnail() {
        String[] projection = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cur != null) {
            try {
                int imageIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
                while (cur.moveToNext()) {
                    // If one image id has several thumbnails, the last row read wins.
                    thumbnailList.put(cur.getString(imageIdIndex), cur.getString(dataIndex));
                }
            } finally {
                cur.close();
            }
        }
    }
}

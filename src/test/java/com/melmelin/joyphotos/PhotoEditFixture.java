package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.adapter.PhotoAdapter;
import com.melmelin.joyphotos.db.datamodel.FrameData;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;
import com.melmelin.joyphotos.db.datamodel.TypeData;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;
import com.melmelin.joyphotos.library.photopicker.ImageItem;
import com.melmelin.joyphotos.photoprint.PhotoEdit;
import com.melmelin.joyphotos.photoprint.StyleSettings;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.HttpUtils;
import com.melmelin.joyphotos.view.PhotoEditImageView;

import org.apache.http.NameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Test set-up for the photo editor: the stand-in's catalogue, real photo files, and StyleSettings' Next. */
final class PhotoEditFixture {
    private PhotoEditFixture() {
    }

    /** Loads products, frames and types from the stand-in server the way NavigationMain stores them, and picks a product. */
    static void catalogue(int photoSizeId) throws Exception {
        AppGlobalVariable app = AppGlobalVariable.getInstance();
        Gson gson = new Gson();
        // The GET requests are sent with an empty parameter list.
        List<NameValuePair> none = new ArrayList<NameValuePair>();
        ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>> sizes = gson.fromJson(HttpUtils.doGetResponse(AppConstants.getURL_GET_ALL_PRODUCTS(), none),
                new TypeToken<ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>>>() {}.getType());
        // Only the product with this id is stored; if none matches, the earlier size data is kept.
        for (PhotoSizeData size : sizes.getResult()) {
            if (size.getId() == photoSizeId) {
                // NavigationMain swaps the server's width and height.
                float width = size.getHeight();
                size.setHeight(size.getWidth());
                size.setWidth(width);
                app.setPhotoSizeData(size);
            }
        }
        ResponseMultiDetail<List<FrameData>> frames = gson.fromJson(HttpUtils.doGetResponse(AppConstants.getURL_GET_ALL_FRAMES(), none),
                new TypeToken<ResponseMultiDetail<List<FrameData>>>() {}.getType());
        for (FrameData frame : frames.getResult()) {
            // Any type other than PRINTING, HEAD or MUGS goes to the coaster list, and frames are
            // appended to what the lists already hold.
            List<FrameData> list = frame.getType().equals("PRINTING") ? app.getListPrintFrameData()
                    : frame.getType().equals("HEAD") ? app.getListHeadFrameData()
                    : frame.getType().equals("MUGS") ? app.getListMugsFrameData() : app.getListCoasterFrameData();
            list.add(frame);
        }
        ResponseMultiDetail<List<TypeData>> types = gson.fromJson(HttpUtils.doGetResponse(AppConstants.getURL_GET_TYPES(), none),
                new TypeToken<ResponseMultiDetail<List<TypeData>>>() {}.getType());
        app.setListTypeData(types.getResult());
    }

    /** Writes a one-colour JPEG of the given size (a new file each time); exifDate (yyyy:MM:dd HH:mm:ss) may be null. */
    static File photo(String name, int width, int height, int color, String exifDate) throws Exception {
        // The nanoTime prefix keeps repeated names such as a.jpg from overwriting an earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + name);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        // The mask drops Android's alpha byte: Color.RED, 0xFFFF0000, becomes the RGB value
        // 0xFF0000.
        g.setColor(new java.awt.Color(color & 0xFFFFFF));
        g.fillRect(0, 0, width, height);
        g.dispose();
        // ImageIO writes no EXIF, so ExifInterface adds the date afterwards and saveAttributes
        // rewrites the file.
        javax.imageio.ImageIO.write(image, "jpg", file);
        if (exifDate != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_DATETIME, exifDate);
            exif.saveAttributes();
        }
        return file;
    }

    /** Adds the files to the selection the way SelectPhoto does. */
    static void select(File... files) throws Exception {
        for (File file : files) {
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            // Only the width and height are decoded, and no bitmap is allocated.
            options.inJustDecodeBounds = true;
            java.io.InputStream in = new java.io.FileInputStream(file);
            android.graphics.BitmapFactory.decodeStream(in, null, options);
            in.close();
            ImageItem item = new ImageItem();
            item.imagePath = file.getPath();
            item.isSelected = true;
            PhotoData photo = new PhotoData(file.getPath());
            photo.setImageHeight(options.outHeight);
            photo.setImageWidth(options.outWidth);
            photo.setPhotoSizeData(AppGlobalVariable.getInstance().getPhotoSizeData());
            // Every photo is marked as large enough, whatever its size.
            photo.setIsImageSizeEnough(true);
            photo.setImageItem(item);
            // Photos are appended to the shared selection in argument order.
            AppGlobalVariable.getInstance().getDrr().add(photo);
        }
    }

    /** The editor last opened, to pause or stop it as the phone does. */
    static org.robolectric.android.controller.ActivityController<PhotoEdit> controller;

    /** StyleSettings with the given print-text choice (other choices as they start), then Next: PhotoEdit started with that intent, its pages loaded. */
    static PhotoEdit openFromStyleSettings(int printTextButton) {
        StyleSettings style = Robolectric.buildActivity(StyleSettings.class).setup().get();
        View footer = style.findViewById(printTextButton);
        // If the id is not in StyleSettings' layout, no click is made and the initial choices
        // stay.
        if (footer != null) {
            footer.performClick();
        }
        if (printTextButton == R.id.printBibleVerse) {
            // Nothing is preselected the first time (StyleSettings sets selection -1): the user picks "All verses".
            ((android.widget.Spinner) style.findViewById(R.id.bibleVerseType1Spinner)).setSelection(0);
        }
        // Next sits in the action bar's custom view, not in the content view.
        style.getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout).performClick();
        Intent next = shadowOf(style).getNextStartedActivity();
        assertEquals(PhotoEdit.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume with the intent StyleSettings started.
        controller = Robolectric.buildActivity(PhotoEdit.class, next).setup();
        final PhotoEdit edit = controller.get();
        // The crop description comes first.
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Status 1 on the first photo is the sign that its page is ready.
        Wait.until("the first page", () -> AppGlobalVariable.getInstance().getDrr().get(0).getImageStatus() == 1);
        pictures(edit);
        return edit;
    }

    /** The edit view of the photo at this position, from the pager's pages. */
    static PhotoEditImageView page(PhotoEdit edit, int position) {
        String path = AppGlobalVariable.getInstance().getDrr().get(position).getImagePath();
        // Pages are tagged with their photo's path, so this returns null for a page not built yet.
        return (PhotoEditImageView) edit.findViewById(R.id.photoEditViewPager).findViewWithTag(path);
    }

    /** Runs the main looper until the pictures the editor's pages asked for have loaded and reached their pages. */
    static void pictures(PhotoEdit edit) {
        PhotoAdapter adapter = (PhotoAdapter) ((ViewPager) edit.findViewById(R.id.photoEditViewPager)).getAdapter();
        final ThreadPoolExecutor loads;
        try {
            // BitmapCache's private pool is read by reflection, so renaming the field fails every
            // test here with an AssertionError.
            java.lang.reflect.Field pool = BitmapCache.class.getDeclaredField("fixedThreadPool");
            pool.setAccessible(true);
            loads = (ThreadPoolExecutor) pool.get(adapter.cache);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Both checks are needed, because a queued task does not count as active yet.
        Wait.until("the page pictures", () -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
        // Idling delivers the pictures that the finished tasks posted back to the main thread.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** After each test: a picture that reached its page after the test would lay that page out from
     * the next test's photo at the same position. */
    static void settle() {
        // The field is null when no editor has been opened since the last settle.
        if (controller != null) {
            pictures(controller.get());
            controller = null;
        }
    }

    /** The browse title as PhotoEdit builds it ("2 of 3 photos, 5 prints" in English). */
    static String browseTitle(PhotoEdit edit, int position, int photos, int prints) {
        // Position counts from 1: page index 1 shows as 2.
        return position + edit.getString(R.string.photo_browse_title_front) + photos + edit.getString(R.string.photo_browse_title_middle) + prints
                + edit.getString(R.string.photo_browse_title_back);
    }

    static String title(PhotoEdit edit) {
        return ((android.widget.TextView) edit.getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView)).getText().toString();
    }

    static void click(PhotoEdit edit, int id) {
        View view = edit.findViewById(id);
        // Ids that are not in the content view, such as Next and Home, are looked up in the action
        // bar.
        if (view == null) {
            view = edit.getSupportActionBar().getCustomView().findViewById(id);
        }
        view.performClick();
        // Idling runs the work the click posted before the caller asserts anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}

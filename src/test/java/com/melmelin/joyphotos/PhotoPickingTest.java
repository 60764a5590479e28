/*
 * Robolectric tests that drive the photo picking screens end to end against a MediaStore and a
 * media scanner defined here. Each test picks a print product from the catalogue file, writes real
 * JPEG files with an optional EXIF date and GPS position into a temporary shared storage, and
 * lists them in PhoneMediaStore; the screens then read them back through the content resolver.
 * Selections land in the application's list (getDrr), which outlives each activity, so screens
 * built later in the same test see earlier choices. Taps, dialogs and background work are settled
 * by idling the main looper and by waiting on conditions that other threads fulfil.
 */
package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.library.photopicker.AlbumHelper;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;
import com.melmelin.joyphotos.library.photopicker.ImageBucketAdapter;
import com.melmelin.joyphotos.photoprint.SelectPhoto;
import com.melmelin.joyphotos.photoprint.SelectPhotoFolder;
import com.melmelin.joyphotos.photoprint.StyleSettings;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import stubs.server.StubServer;

/**
 * Picking photos (SelectPhotoFolder, SelectPhoto, the camera, the auto-select helper). The phone's
 * photo library is the host's: the tests write JPEG files and the MediaStore below lists them.
 * face.jpg is NASA's public-domain portrait of astronaut Eileen Collins, as scikit-image ships it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoPickingTest.PhoneMediaScanner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickingTest {
    /**
     * Latitude and longitude pairs in degrees, north and east; the helper tests expect TAIPEI_2 to
     * count as the same place as TAIPEI, and KAOHSIUNG not to.
     */
    private static final double[] TAIPEI = {25.0330, 121.5654};
    private static final double[] TAIPEI_2 = {25.0478, 121.5170};
    private static final double[] KAOHSIUNG = {22.6273, 120.3014};

    /**
     * Temporary folder acting as the phone's shared storage, created once for the class and
     * removed after its last test.
     */
    private static File STORAGE;

    private AppGlobalVariable app;

    @BeforeClass
    public static void server() throws Exception {
        STORAGE = java.nio.file.Files.createTempDirectory("phone-storage").toFile();
        // Lets ImageIO and Graphics2D build and draw images on a host without a display.
        System.setProperty("java.awt.headless", "true");
        StubServer.start();
    }

    @AfterClass
    public static void clearStorage() throws Exception {
        // The reverse order of the walk puts every file before its folder, so each folder is
        // already empty when it is deleted; the root goes last.
        java.nio.file.Files.walk(STORAGE.toPath()).sorted(java.util.Comparator.reverseOrder())
                .forEach(path -> path.toFile().delete());
    }

    @Before
    public void phone() {
        app = (AppGlobalVariable) RuntimeEnvironment.getApplication();
        // A fresh PhoneMediaStore is registered under the "media" authority, where
        // MediaStore.Images.Media.EXTERNAL_CONTENT_URI points, so each test starts with an empty
        // photo list even though files from earlier tests stay in STORAGE.
        Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
        // As on a phone, the shared storage stays where it is (FileProvider keeps its root) and holds
        // the public folders (Pictures, DCIM).
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // Public folders resolve under the same root, so DCIM and Pictures both sit inside
        // STORAGE.
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        // A new phone: what NavigationMain.resetData does before the picker opens.
        AlbumHelper.getHelper().clearImagesBucketList();
    }

    // ---- the jobs ----

    @Test
    public void albumsAreListedSelectedWholeAndLeft() throws Exception {
        product(1); // 4x6: 1800 x 1200 pixels at least
        // Travel gets two photos at the print size (one of them upright) and one below it; Family
        // gets a square face and a picture with no face.
        photo("Travel", "t1", face(1800, 1200), null, null);
        photo("Travel", "t2", face(1200, 1800), null, null);
        photo("Travel", "t3", face(800, 600), null, null);
        photo("Family", "f1", face(1800, 1800), null, null);
        photo("Family", "f2", scene(1800, 1200), null, null);

        SelectPhotoFolder folder = Robolectric.buildActivity(SelectPhotoFolder.class,
                new Intent(app, SelectPhotoFolder.class)).setup().get();
        assertEquals(folder.getString(R.string.select_photo_folder_title), title(folder));
        final GridView grid = folder.findViewById(R.id.selectPhotoFolderGridView);
        // One cell per album; with product 1 there is no camera cell, unlike the HEAD product in
        // later tests.
        assertEquals(2, grid.getAdapter().getCount());
        final View travel = cell(grid, 0);
        View family = cell(grid, 1);
        assertEquals("Travel", text(travel, R.id.name));
        assertEquals("3" + folder.getString(R.string.photos), text(travel, R.id.count));
        assertEquals("Family", text(family, R.id.name));
        assertEquals("2" + folder.getString(R.string.photos), text(family, R.id.count));
        // Covers load on a background pool, so the test waits for a bitmap before it goes on.
        Wait.until("the album cover", () -> ((android.widget.ImageView) travel.findViewById(R.id.image))
                .getDrawable() instanceof BitmapDrawable);

        // Next with nothing selected is refused.
        next(folder);
        assertEquals(folder.getString(R.string.dialog_image_not_selcet), message(latestAlert()));
        assertNull(shadowOf(folder).getNextStartedActivity());
        // Dismissing the refusal makes sure later dialogs are the latest ones.
        press(AlertDialog.BUTTON_POSITIVE);

        // The whole album, the small photo flagged; then deselected again.
        travel.findViewById(R.id.isselected).performClick();
        // The album toggle picks all three photos in grid order; only t3 (800 x 600) is flagged as
        // too small for 1800 x 1200.
        idle();
        assertEquals(3, app.getDrr().size());
        assertTrue(app.getDrr().get(0).getIsImageSizeEnough());
        assertTrue(app.getDrr().get(1).getIsImageSizeEnough());
        assertFalse(app.getDrr().get(2).getIsImageSizeEnough());
        assertEquals(selected(folder, 3), title(folder));
        assertEquals(folder.getString(R.string.select_photo_folder_select_1) + "Travel"
                + folder.getString(R.string.select_photo_folder_select_2) + 3
                + folder.getString(R.string.select_photo_folder_select_3), ShadowToast.getTextOfLatestToast());
        // Tapping the same toggle again removes the whole album from the shared list.
        travel.findViewById(R.id.isselected).performClick();
        idle();
        assertEquals(0, app.getDrr().size());
        assertEquals(folder.getString(R.string.select_photo_folder_cancel_1) + "Travel"
                + folder.getString(R.string.select_photo_folder_cancel_2) + 3
                + folder.getString(R.string.select_photo_folder_cancel_3), ShadowToast.getTextOfLatestToast());

        family.findViewById(R.id.isselected).performClick();
        next(folder);
        assertStarted(folder, StyleSettings.class);
        // StyleSettings learns which screen started it from the application, where that screen
        // records its class name.
        assertEquals(SelectPhotoFolder.class.getName(), app.getStyleSettingsParentClassName());
        assertEquals(2, app.getDrr().size());

        // Coming back: the title counts the selection; an album opens; leaving asks first.
        SelectPhotoFolder again = Robolectric.buildActivity(SelectPhotoFolder.class,
                new Intent(app, SelectPhotoFolder.class)).setup().get();
        // The two Family photos are still in the shared list, so a new album screen counts them in
        // its title.
        assertEquals(selected(again, 2), title(again));
        cell((GridView) again.findViewById(R.id.selectPhotoFolderGridView), 0).performClick();
        assertStarted(again, SelectPhoto.class);
        // The chosen album's position is also kept in the application.
        assertEquals(0, app.getImageBucketPosition());

        SelectPhotoFolder leaving = Robolectric.buildActivity(SelectPhotoFolder.class,
                new Intent(app, SelectPhotoFolder.class)).setup().get();
        leaving.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(leaving.getString(R.string.dialog_reset_select_photo), message(latestAlert()));
        // The positive button keeps the user on this screen, which does not finish; the negative
        // one leaves for NavigationMain.
        press(AlertDialog.BUTTON_POSITIVE); // stay
        assertFalse(leaving.isFinishing());
        leaving.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(AlertDialog.BUTTON_NEGATIVE); // leave
        assertStarted(leaving, NavigationMain.class);
    }

    @Test
    public void photosArePickedUnpickedAndTakenOn() throws Exception {
        product(1);
        photo("Travel", "t1", face(1800, 1200), null, null);
        // Paths are kept to check the order of the shared list after the first photo is unpicked.
        String portrait = photo("Travel", "t2", scene(1200, 1800), null, null);
        String small = photo("Travel", "t3", face(800, 600), null, null);
        SelectPhoto photos = openAlbum(0);
        assertEquals(selected(photos, 0), title(photos));
        GridView grid = photos.findViewById(R.id.selectPhotoGridView);
        assertEquals(3, grid.getAdapter().getCount());
        View filter = photos.findViewById(R.id.filterPhotoLinear);

        tap(grid, 0);
        assertEquals(selected(photos, 1), title(photos));
        // The helper's button shows with exactly one photo picked and hides once a second one is
        // picked.
        assertEquals(View.VISIBLE, filter.getVisibility());
        tap(grid, 1);
        assertEquals(View.GONE, filter.getVisibility());
        // The small photo asks first: not used, then used anyway (flagged).
        tap(grid, 2);
        // The positive button declines the small photo and leaves two picked; the negative one
        // takes it anyway, with its size flag false.
        assertEquals(photos.getString(R.string.dialog_image_size_not_enough), message(latestAlert()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, app.getDrr().size());
        tap(grid, 2);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(selected(photos, 3), title(photos));
        assertFalse(app.getDrr().get(2).getIsImageSizeEnough());
        // Unpicking the first photo.
        tap(grid, 0);
        // Removing the first entry shifts the others down while keeping their order.
        assertEquals(2, app.getDrr().size());
        assertEquals(portrait, app.getDrr().get(0).getImagePath());
        assertEquals(small, app.getDrr().get(1).getImagePath());

        next(photos);
        assertStarted(photos, StyleSettings.class);
        assertEquals(SelectPhoto.class.getName(), app.getStyleSettingsParentClassName());

        // On a new album screen, the home button in the action bar leads back to the album list.
        SelectPhoto back = openAlbum(0);
        ((View) back.getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarHomeLinearLayout))
                .performClick();
        assertStarted(back, SelectPhotoFolder.class);
    }

    @Test
    public void cameraPhotoGoesOnToStyleSettings() throws Exception {
        product(10); // a HEAD product: 1.4 x 1.1 inches
        photo("Travel", "t1", face(800, 800), null, null);
        SelectPhotoFolder folder = Robolectric.buildActivity(SelectPhotoFolder.class,
                new Intent(app, SelectPhotoFolder.class)).setup().get();
        GridView grid = folder.findViewById(R.id.selectPhotoFolderGridView);
        assertEquals(2, grid.getAdapter().getCount()); // the camera cell, then the album
        // With a HEAD product the Next button is hidden, because a single picked photo moves on by
        // itself.
        assertEquals(View.INVISIBLE, folder.getSupportActionBar().getCustomView()
                .findViewById(R.id.commonActionBarNextLinearLayout).getVisibility());

        // The first tap only asks for the permissions.
        cell(grid, 0).performClick();
        // Without camera and storage permissions the cell only asks for them; Robolectric records
        // the request as a started REQUEST_PERMISSIONS intent, and nothing else is started.
        assertEquals(101, shadowOf(folder).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(folder).getNextStartedActivity().getAction());
        assertNull(shadowOf(folder).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // Once the permissions are granted, the same cell starts the camera for a result, with
        // request code 1 and an output uri from the app's file provider.
        cell(grid, 0).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(folder).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test takes the camera app's part: it writes a 480 x 640 picture to that uri before
        // it returns RESULT_OK.
        takePicture(output, face(480, 640));
        shadowOf(folder).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // The result is handled asynchronously, so the test waits for the album screen to finish
        // before checking what it started.
        Wait.until("StyleSettings", folder::isFinishing);
        assertStarted(folder, StyleSettings.class);
        assertEquals(1, app.getDrr().size());
        PhotoData taken = app.getDrr().get(0);
        // The stored path lies under the joyphotos/picture subfolder of Pictures, which the
        // provider uri pointed into.
        assertTrue(taken.getImagePath().contains("/Pictures/joyphotos/picture/"));
        assertEquals(480, taken.getImageWidth());
        assertTrue(taken.getIsImageSizeEnough());
    }

    @Test
    public void helperAddsPhotosOfTheSameDaysPlaceAndFace() throws Exception {
        product(1);
        // The reference photo: a face, on a given morning, in TAIPEI. Each other photo differs
        // from it in one way: 'same' is a closer shot two days later nearby, 'later' is nineteen
        // days later, 'noface' shows no face, 'south' is in KAOHSIUNG, and 'small' is under the
        // print size. Only 'same' is expected to join.
        String reference = photo("Trip", "ref", face(1800, 1800), "2018:05:01 10:00:00", TAIPEI);
        String same = photo("Trip", "same", zoomedFace(1800, 1800), "2018:05:03 18:00:00", TAIPEI_2);
        photo("Trip", "later", face(1800, 1800), "2018:05:20 10:00:00", TAIPEI);
        photo("Trip", "noface", scene(1800, 1200), "2018:05:01 11:00:00", TAIPEI);
        photo("Trip", "south", face(1800, 1800), "2018:05:02 10:00:00", KAOHSIUNG);
        photo("Trip", "small", face(900, 900), "2018:05:01 12:00:00", TAIPEI);
        SelectPhoto photos = openAlbum(0);
        GridView grid = photos.findViewById(R.id.selectPhotoGridView);

        tap(grid, 0);
        photos.findViewById(R.id.filterPhotoLinear).performClick();
        AlertDialog helper = latestAlert();
        // The helper dialog shows the reference photo and proposes a three-day window by default.
        assertTrue(((android.widget.ImageView) helper.findViewById(R.id.by_photo)).getDrawable() != null);
        assertEquals("3", ((TextView) helper.findViewById(R.id.by_date_edit)).getText().toString());
        ((CheckBox) helper.findViewById(R.id.by_location_chb)).setChecked(true);
        ((CheckBox) helper.findViewById(R.id.face_recognize_chb)).setChecked(true);
        // Place and face matching are ticked before starting; a progress dialog stays up while the
        // analysis runs in the background.
        helper.findViewById(R.id.yes_Linear).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Wait.until("the analysis", () -> !progress.isShowing());

        // The match is appended after the reference, and its grid cell shows the selected mark
        // while the next cell does not.
        assertEquals(2, app.getDrr().size());
        assertEquals(reference, app.getDrr().get(0).getImagePath());
        assertEquals(same, app.getDrr().get(1).getImagePath());
        assertEquals(selected(photos, 2), title(photos));
        assertTrue(((android.widget.ImageView) cell(grid, 1).findViewById(R.id.isselected)).getDrawable() != null);
        assertNull(((android.widget.ImageView) cell(grid, 2).findViewById(R.id.isselected)).getDrawable());
    }

    // ---- the rules and error paths they rest on ----

    @Test
    public void helperStopsOnAReferenceWithoutDatePlaceOrFace() throws Exception {
        product(1);
        // Each of the first three lacks one thing: a date, a GPS position or a face; 'other' is a
        // complete photo for them to be compared against.
        photo("Trip", "nodate", face(1800, 1800), null, TAIPEI);
        photo("Trip", "nogps", face(1800, 1800), "2018:05:01 10:00:00", null);
        photo("Trip", "noface", scene(1800, 1800), "2018:05:01 10:00:00", TAIPEI);
        photo("Trip", "other", face(1800, 1800), "2018:05:01 10:00:00", TAIPEI);
        SelectPhoto photos = openAlbum(0);
        GridView grid = photos.findViewById(R.id.selectPhotoGridView);

        // The date is required even with place and face unticked, while the GPS and face checks
        // apply only when their boxes are ticked; runHelper unpicks each reference afterwards, so
        // the list ends empty.
        assertEquals(photos.getString(R.string.photo_no_date), runHelper(photos, grid, 0, false, false));
        assertEquals(photos.getString(R.string.photo_no_gps), runHelper(photos, grid, 1, true, false));
        assertEquals(photos.getString(R.string.photo_no_face), runHelper(photos, grid, 2, false, true));
        assertEquals(0, app.getDrr().size());
    }

    @Test
    public void headProductsGoOnWithOnePhoto() throws Exception {
        product(10);
        photo("Travel", "t1", face(300, 300), null, null);
        String big = photo("Travel", "t2", face(600, 800), null, null);
        SelectPhoto photos = openAlbum(1); // the camera takes the album screen's first cell
        assertEquals(View.INVISIBLE, photos.getSupportActionBar().getCustomView()
                .findViewById(R.id.commonActionBarNextLinearLayout).getVisibility());

        // Picking a photo that is large enough moves straight on to StyleSettings with that one
        // photo.
        tap((GridView) photos.findViewById(R.id.selectPhotoGridView), 1);
        assertStarted(photos, StyleSettings.class);
        assertEquals(1, app.getDrr().size());
        assertEquals(big, app.getDrr().get(0).getImagePath());

        // Too small: asked first, then used anyway.
        SelectPhoto again = openAlbum(1);
        // 300 x 300 is below the HEAD size, so the size dialog comes first; its negative button
        // takes the photo anyway and moves on.
        tap((GridView) again.findViewById(R.id.selectPhotoGridView), 0);
        assertEquals(again.getString(R.string.dialog_image_size_not_enough), message(latestAlert()));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertStarted(again, StyleSettings.class);
        assertEquals(1, app.getDrr().size());
        assertFalse(app.getDrr().get(0).getIsImageSizeEnough());
    }

    @Test
    public void missingOrSmallPhotosAreAskedAbout() throws Exception {
        product(1);
        String gone = photo("Travel", "gone", face(1800, 1200), null, null);
        photo("Travel", "t2", face(1800, 1200), null, null);
        new File(gone).delete(); // deleted after the MediaStore listed it
        SelectPhoto photos = openAlbum(0);
        // A listed photo whose file is gone cannot be measured, so the screen shows the size error
        // and picks nothing.
        tap((GridView) photos.findViewById(R.id.selectPhotoGridView), 0);
        assertEquals(photos.getString(R.string.dialog_get_image_size_error), message(latestAlert()));
        assertEquals(0, app.getDrr().size());

        // A camera photo that is too small for the print: asked first, then used anyway.
        product(10);
        SelectPhotoFolder folder = Robolectric.buildActivity(SelectPhotoFolder.class,
                new Intent(app, SelectPhotoFolder.class)).setup().get();
        // Permissions are granted before the first tap, so the camera starts at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        cell((GridView) folder.findViewById(R.id.selectPhotoFolderGridView), 0).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(folder).getNextStartedActivityForResult();
        takePicture((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), face(200, 300));
        // The latest dialog is noted before the result arrives, so the wait can tell when the size
        // dialog, shown after background handling, replaces it.
        final Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(folder).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Wait.until("the size dialog", () -> ShadowDialog.getLatestDialog() != before);
        assertEquals(folder.getString(R.string.dialog_image_size_not_enough), message(latestAlert()));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertStarted(folder, StyleSettings.class);
        assertFalse(app.getDrr().get(0).getIsImageSizeEnough());
    }

    @Test
    public void helperRunTwiceAddsNoPhotoTwiceAndEndsItsLookups() throws Exception {
        product(1);
        photo("Trip", "ref", face(1800, 1800), "2018:05:01 10:00:00", TAIPEI);
        // 'same' has no face, a day later and nearby; only place is ticked, so it matches without
        // a face check.
        photo("Trip", "same", scene(1800, 1200), "2018:05:02 10:00:00", TAIPEI_2);
        SelectPhoto photos = openAlbum(0);
        // Request queue threads already alive are counted first, so only threads the helper starts
        // make a difference.
        int lookups = lookupThreads();
        tap((GridView) photos.findViewById(R.id.selectPhotoGridView), 0);
        for (int run = 0; run < 2; run++) { // the helper's button stays after the first run
            photos.findViewById(R.id.filterPhotoLinear).performClick();
            AlertDialog helper = latestAlert();
            ((CheckBox) helper.findViewById(R.id.by_location_chb)).setChecked(true);
            helper.findViewById(R.id.yes_Linear).performClick();
            final Dialog progress = ShadowDialog.getLatestDialog();
            Wait.until("the analysis", () -> !progress.isShowing());
            // The second run finds 'same' already picked and leaves the list at two instead of
            // adding it again.
            assertEquals(2, app.getDrr().size());
        }
        // Every request queue the helper started for its address lookups has to stop, bringing the
        // dispatcher thread count back to where it was.
        Wait.until("the address lookups to end", () -> lookupThreads() == lookups);
    }

    @Test
    public void albumCoversLeaveNoPhotoOpenNorReachTheAddCell() throws Exception {
        product(10); // HEAD: the add (camera) cell first
        photo("Garden", "g1", face(800, 800), null, null); // not shown before: no cover in the cache yet
        photo("Harbour", "h1", face(800, 800), null, null);
        SelectPhotoFolder folder = Robolectric.buildActivity(SelectPhotoFolder.class,
                new Intent(app, SelectPhotoFolder.class)).setup().get();
        GridView grid = folder.findViewById(R.id.selectPhotoFolderGridView);
        // Album cells start at position 1 because position 0 is the camera cell.
        for (int album = 1; album <= 2; album++) {
            final ImageView cover = cell(grid, album).findViewById(R.id.image);
            Wait.until("the album cover", () -> cover.getDrawable() instanceof BitmapDrawable);
        }
        ThreadPoolExecutor loads = covers((ImageBucketAdapter) grid.getAdapter());
        // The pool may still be loading covers for other cells; once it is idle, every decode has
        // finished.
        Wait.until("the grid's other loads", () -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
        // No file under STORAGE may stay open once the covers are decoded.
        assertEquals(0, openPhotos());

        // Scrolling back, the album's row, its cover still loading, comes back as the add cell.
        ImageBucketAdapter adapter = new ImageBucketAdapter(folder, AlbumHelper.getHelper().getImagesBucketList(false), null);
        // A fresh adapter has its own cache, so Garden's cover is not loaded yet; getView for
        // position 1 starts that load for the row.
        View row = adapter.getView(1, null, grid);
        // Reusing the row for position 0 while the load runs is what scrolling does; the add cell
        // must keep its icon when the late cover arrives.
        adapter.getView(0, row, grid);
        ThreadPoolExecutor rowLoads = covers(adapter);
        // The one completed task is the cover load started for position 1.
        Wait.until("the cover", () -> rowLoads.getCompletedTaskCount() == 1);
        // Runs whatever the finished load posted to the main thread before the row is checked.
        idle();
        // The bitmap widths are compared because the row must show the add icon, not the album
        // cover.
        assertEquals(BitmapFactory.decodeResource(folder.getResources(), R.drawable.icon_addpic_unfocused).getWidth(),
                ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
    }

    // ---- helpers ----

    /** The album screen's cover loader. */
    private static ThreadPoolExecutor covers(ImageBucketAdapter adapter) throws Exception {
        // Reads the adapter's private cache and that cache's private pool by reflection, so
        // renaming either field breaks these tests.
        java.lang.reflect.Field cache = ImageBucketAdapter.class.getDeclaredField("cache");
        java.lang.reflect.Field pool = BitmapCache.class.getDeclaredField("fixedThreadPool");
        cache.setAccessible(true);
        pool.setAccessible(true);
        return (ThreadPoolExecutor) pool.get(cache.get(adapter));
    }

    /** How many of the phone's photo files this process holds open. */
    private static int openPhotos() throws Exception {
        int n = 0;
        // /proc/self/fd holds one symbolic link per open descriptor, so this count needs a host
        // with /proc, as on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // STORAGE is made canonical because link targets are resolved paths, while the
                // temporary folder may be reached through a symbolic link; descriptors closed
                // after the listing are skipped.
                if (java.nio.file.Files.readSymbolicLink(fd.toPath()).startsWith(STORAGE.getCanonicalFile().toPath())) n++;
            } catch (java.io.IOException closedMeanwhile) {
            }
        }
        return n;
    }

    /** The threads of the address lookups' request queues. */
    private static int lookupThreads() {
        int n = 0;
        // Counts Volley's dispatcher threads; each started request queue runs one cache dispatcher
        // and its network dispatchers until it is stopped.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof com.android.volley.NetworkDispatcher || t instanceof com.android.volley.CacheDispatcher) n++;
        }
        return n;
    }

    /** The product the user chose on the main screen, from the stand-in shop's catalogue. */
    private void product(int id) throws Exception {
        // The catalogue is read relative to the working folder. Every product with a matching id
        // is applied in turn, and with no match the earlier size data stays.
        for (JsonElement p : JsonParser.parseReader(new FileReader("stubs/server/catalogue.json"))
                .getAsJsonObject().getAsJsonArray("products")) {
            if (p.getAsJsonObject().get("id").getAsInt() == id) {
                app.setPhotoSizeData(new Gson().fromJson(p, PhotoSizeData.class));
            }
        }
    }

    /** A photo on the phone: a JPEG in DCIM/album, with its EXIF date and place, listed by the MediaStore. */
    private String photo(String album, String name, BufferedImage picture, String date, double[] place)
            throws Exception {
        // Albums are DCIM subfolders; the folder name is the album name, which mediaRow also
        // stores as the bucket name.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), album);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        ImageIO.write(picture, "jpg", file);
        // EXIF is written only when a date or place is given, so photos made with both null carry
        // no EXIF tags from here.
        if (date != null || place != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            if (date != null) exif.setAttribute(ExifInterface.TAG_DATETIME, date);
            if (place != null) {
                // The refs are fixed at N and E, so place must hold a non-negative latitude and
                // longitude.
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, rational(place[0]));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, rational(place[1]));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            }
            exif.saveAttributes();
        }
        // The photo goes straight into the MediaStore, not through the media scanner, so it is
        // listed as soon as this returns.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaRow(file));
        return file.getPath();
    }

    /** Degrees as EXIF writes them: "25/1,1/1,5880/100". */
    private static String rational(double degrees) {
        // Truncation splits off degrees, minutes and hundredths of seconds: KAOHSIUNG's 22.6273
        // gives d 22, minutes 37.638 so m 37, then 0.638 x 6000 = 3828, written
        // "22/1,37/1,3828/100".
        int d = (int) degrees;
        int m = (int) ((degrees - d) * 60);
        long s100 = Math.round(((degrees - d) * 60 - m) * 6000);
        return d + "/1," + m + "/1," + s100 + "/100";
    }

    /** The camera app: writes the picture where the provider's uri points (provider_paths.xml: Pictures/). */
    private static void takePicture(Uri output, BufferedImage picture) throws Exception {
        // The uri must come from the app's file provider and its external_pictures path, or the
        // test fails before anything is written.
        assertEquals("com.melmelin.joyphotos.provider", output.getAuthority());
        assertEquals("external_pictures", output.getPathSegments().get(0));
        // The rest of the path maps under Pictures, so /external_pictures/joyphotos/picture/x.jpg
        // becomes Pictures/joyphotos/picture/x.jpg; its folder must already exist, as nothing here
        // creates it.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                output.getPath().substring("/external_pictures/".length()));
        ImageIO.write(picture, "jpg", file);
    }

    /**
     * One images table row per file, holding its path and its folder's bucket; photo and the media
     * scanner both use it, so files are listed the same way either way.
     */
    static ContentValues mediaRow(File file) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // The bucket id is the hashCode of the lower-cased parent path, so every file in one
        // folder shares it.
        row.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(file.getParent().toLowerCase().hashCode()));
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        return row;
    }

    private BufferedImage face(int w, int h) throws Exception {
        // Stretches the top-left 320 x 320 of face.jpg to the requested size, so sizes that are
        // not square distort the face.
        return draw(w, h, 0, 0, 320, 320);
    }

    /** The same person in another shot: closer, a little to the side. */
    private BufferedImage zoomedFace(int w, int h) throws Exception {
        return draw(w, h, 60, 10, 200, 200);
    }

    private BufferedImage draw(int w, int h, int sx, int sy, int sw, int sh) throws Exception {
        // The resource is read again on each call, from next to this class.
        BufferedImage source = ImageIO.read(PhotoPickingTest.class.getResourceAsStream("face.jpg"));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Copies the source rectangle from (sx, sy) to (sx + sw, sy + sh), scaled with bilinear
        // smoothing into the whole w x h image.
        g.drawImage(source, 0, 0, w, h, sx, sy, sx + sw, sy + sh, null);
        g.dispose();
        return out;
    }

    /** A picture without a face: sky, sea and a sail. */
    private static BufferedImage scene(int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setPaint(new java.awt.GradientPaint(0, 0, new Color(120, 170, 230), 0, h / 2f, Color.WHITE));
        // The top half is a sky gradient and the bottom half a flat sea colour.
        g.fillRect(0, 0, w, h / 2);
        g.setColor(new Color(20, 60, 120));
        g.fillRect(0, h / 2, w, h / 2);
        g.setColor(Color.ORANGE);
        // The sail triangle for 1800 x 1200 has corners (600, 600), (900, 240) and (900, 600),
        // resting on the sea line.
        g.fillPolygon(new int[]{w / 3, w / 2, w / 2}, new int[]{h / 2, h / 5, h / 2}, 3);
        g.dispose();
        return out;
    }

    /** Opens an album from the album screen, as the user does. */
    private SelectPhoto openAlbum(int album) {
        SelectPhotoFolder folder = Robolectric.buildActivity(SelectPhotoFolder.class,
                new Intent(app, SelectPhotoFolder.class)).setup().get();
        cell((GridView) folder.findViewById(R.id.selectPhotoFolderGridView), album).performClick();
        // SelectPhoto is built from the intent the album screen started, so it gets exactly what
        // that screen put in it.
        return Robolectric.buildActivity(SelectPhoto.class, shadowOf(folder).getNextStartedActivity()).setup().get();
    }

    /** Selects one photo, runs the helper with these options and returns the alert it ends with. */
    private String runHelper(SelectPhoto photos, GridView grid, int position, boolean place, boolean face) {
        tap(grid, position);
        photos.findViewById(R.id.filterPhotoLinear).performClick();
        AlertDialog helper = latestAlert();
        ((CheckBox) helper.findViewById(R.id.by_location_chb)).setChecked(place);
        ((CheckBox) helper.findViewById(R.id.face_recognize_chb)).setChecked(face);
        helper.findViewById(R.id.yes_Linear).performClick();
        // Waits for a new alert that is not the progress dialog and is showing, which is the
        // helper's final message.
        Wait.until("the helper's alert", () -> latestAlert() != helper
                && !(latestAlert() instanceof android.app.ProgressDialog) && latestAlert().isShowing());
        String alert = message(latestAlert());
        latestAlert().dismiss();
        // Tapping the reference again unpicks it, so the next call starts with an empty selection.
        tap(grid, position); // unpicked again
        return alert;
    }

    private static View cell(GridView grid, int position) {
        // Idling first lets the grid lay out its children; getChildAt counts only visible cells,
        // hence the offset, and a position outside the visible range gives null.
        idle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void tap(GridView grid, int position) {
        // The click goes to the cell's image, which is what picks or unpicks the photo.
        cell(grid, position).findViewById(R.id.image).performClick();
        idle();
    }

    private static void next(Activity activity) {
        ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getCustomView()
                .findViewById(R.id.commonActionBarNextLinearLayout).performClick();
        idle();
    }

    private static String title(android.support.v7.app.AppCompatActivity activity) {
        return ((TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.commonActionBarTitleTextView)).getText().toString();
    }

    private static String selected(Context c, int n) {
        return c.getString(R.string.select_photo_title_front) + n + c.getString(R.string.select_photo_title_back);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestAlert() {
        // Casts Robolectric's latest dialog, so a latest dialog that is not an AlertDialog fails
        // here.
        return (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
    }

    private static void press(int button) {
        latestAlert().getButton(button).performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        CharSequence m = shadowOf(dialog).getMessage();
        // Checked for null because an alert may have no message.
        return m == null ? null : m.toString();
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen is checked
        // once and a later call sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    private static void idle() {
        // Runs every task due on the main looper, including those that background threads posted
        // before this call.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The phone's MediaStore (the host's gallery database): its images and thumbnails tables. */
    public static class PhoneMediaStore extends ContentProvider {
        /**
         * Rows are kept per uri path, each table a list in insert order.
         */
        private final Map<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Synchronized with insert because the media scanner thread inserts while screens query on
         * the main thread.
         */
        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args,
                                         String order) {
            // Every row comes back in insert order; selection, args and order are ignored, and a
            // projected column a row lacks comes back null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : table(uri)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = table(uri);
            ContentValues row = new ContentValues(values);
            // Ids are the row count plus one, so 1, 2, 3 and so on; rows are never removed here,
            // so the ids stay unique.
            long id = rows.size() + 1;
            row.put(MediaStore.Images.Media._ID, id);
            rows.add(row);
            return ContentUris.withAppendedId(uri, id);
        }

        private List<ContentValues> table(Uri uri) {
            // A table is made on first use, so querying an unknown uri gives an empty cursor.
            List<ContentValues> rows = tables.get(uri.getPath());
            if (rows == null) {
                rows = new ArrayList<ContentValues>();
                tables.put(uri.getPath(), rows);
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // No types are served, and delete and update change nothing and report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's media scanner: lists a new picture in the MediaStore, then answers on its own thread. */
    @Implements(MediaScannerConnection.class)
    public static class PhoneMediaScanner {
        /**
         * Robolectric swaps this in for MediaScannerConnection.scanFile; mimeTypes are ignored.
         */
        @Implementation
        protected static void scanFile(final Context context, final String[] paths, String[] mimeTypes,
                                       final MediaScannerConnection.OnScanCompletedListener callback) {
            // Rows are inserted and the callback runs on a new thread named media-scanner, so the
            // callback does not arrive on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    for (String path : paths) {
                        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                mediaRow(new File(path)));
                        // A null callback only skips the answer; the row is still inserted.
                        if (callback != null) {
                            callback.onScanCompleted(path, uri);
                        }
                    }
                }
            }, "media-scanner").start();
        }
    }
}

/*
 * Checks that the values AppGlobalVariable keeps in its preferences can be read back by a fresh
 * instance built on the same base context. restart models a new process, because the new object
 * has no cached fields and its getters must load from storage. Cart contents, photo amounts, the
 * size's generic picture paths, albums and product-type lists are each set, then read back.
 */
package com.melmelin.joyphotos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ProductType;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.library.photopicker.ImageBucket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppGlobalVariableTest {
    @Test
    public void cartPhotosAndSizeSurviveARestart() {
        // Under Robolectric the running Application is this class, so the cast gives the instance
        // whose base context is shared.
        AppGlobalVariable app = (AppGlobalVariable) RuntimeEnvironment.getApplication();
        List<PhotoData> photos = new ArrayList<PhotoData>();
        photos.add(new PhotoData("/sdcard/DCIM/a.jpg"));
        photos.add(new PhotoData("/sdcard/DCIM/b.jpg"));
        // Only the second photo gets amount 2; the first keeps its default, which sums with it to
        // the 3 checked after the restart.
        photos.get(1).setAmount(2);
        app.setDrr(photos);
        ShoppingCartData<ProductPicPath> item = new ShoppingCartData<ProductPicPath>();
        item.setDrr(photos);
        item.setAmount(3);
        List<ShoppingCartData> cart = new ArrayList<ShoppingCartData>();
        cart.add(item);
        app.setListShoppingCartData(cart);
        // Gson is given the generic type PhotoSizeData<ProductPicPath>, so product_pic_path
        // becomes a ProductPicPath object and not a map; the cast on the reloaded value relies on
        // that type surviving storage.
        app.setPhotoSizeData(new Gson().<PhotoSizeData>fromJson("{\"product_pic_path\":{\"detail\":[\"http://x/d1.png\"]}}",
                new TypeToken<PhotoSizeData<ProductPicPath>>() {}.getType()));

        // A new process: nothing cached, everything read back from the preferences.
        AppGlobalVariable restarted = restart(app);
        assertEquals(2, restarted.getDrr().size());
        assertEquals("/sdcard/DCIM/b.jpg", restarted.getDrr().get(1).getImagePath());
        assertEquals(2, restarted.getDrr().get(1).getAmount());
        ShoppingCartData reloaded = restarted.getListShoppingCartData().get(0);
        assertEquals(3, reloaded.getAmount());
        // getAmout adds every photo's amount: 1 for the first photo plus 2 for the second gives 3.
        assertEquals(3, MultiFunction.getAmout(reloaded.getDrr()));
        assertEquals("http://x/d1.png", ((ProductPicPath) restarted.getPhotoSizeData().getProduct_pic_path()).getDetail().get(0));
    }

    private static AppGlobalVariable restart(AppGlobalVariable app) {
        // A new instance has no cached fields, and attaching the old base context gives it the
        // same preference store.
        AppGlobalVariable restarted = new AppGlobalVariable();
        restarted.attachBaseContext(app.getBaseContext());
        return restarted;
    }

    @Test
    public void photoAlbumsSurviveARestart() {
        AppGlobalVariable app = (AppGlobalVariable) RuntimeEnvironment.getApplication();
        HashMap<String, ImageBucket> albums = new HashMap<String, ImageBucket>();
        for (String name : new String[] {"Camera", "Screenshots"}) {
            ImageBucket bucket = new ImageBucket();
            bucket.bucketName = name;
            // Each count is set to its name's length, so Camera reads back as 6.
            bucket.count = name.length();
            albums.put(name, bucket);
        }
        app.setBucketList(albums);
        HashMap<String, ImageBucket> reloaded = restart(app).getBucketList();
        assertEquals(2, reloaded.size());
        assertEquals(6, reloaded.get("Camera").count);
        assertEquals("Screenshots", reloaded.get("Screenshots").bucketName);
    }

    @Test
    public void printAndNonPrintProductTypesAreReadBackEachFromItsOwnList() {
        AppGlobalVariable app = (AppGlobalVariable) RuntimeEnvironment.getApplication();
        app.setListNonPrintProductTypeData(Arrays.asList(new ProductType("7", "GIFT", 0, 1)));
        app.setListPrintProductTypeData(Arrays.asList(new ProductType("1", "PRINTING", 1, 1), new ProductType("2", "MUGS", 1, 2)));
        // Reading the non-print list before the restart checks the in-memory getter as well as the
        // stored one.
        assertEquals("GIFT", app.getListNonPrintProductTypeData().get(0).getType());
        AppGlobalVariable restarted = restart(app);
        assertEquals(2, restarted.getListPrintProductTypeData().size());
        assertEquals("GIFT", restarted.getListNonPrintProductTypeData().get(0).getType());
    }

    @Test
    public void theTrackingPreferenceStillTurnsAnalyticsOffAfterAGarbageCollection() {
        AppGlobalVariable app = (AppGlobalVariable) RuntimeEnvironment.getApplication();
        // The loop spins until this weakly held object is collected, which proves at least one
        // garbage collection ran before the preference is changed.
        WeakReference<Object> probe = new WeakReference<Object>(new Object());
        while (probe.get() != null) System.gc();
        // commit writes the preference at once, so the event sent next already sees tracking
        // turned off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("trackingPreference", false).commit();
        app.sendFirbaseEventData("home", null);
        // Tracking is off, so no log lines may be written under that tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }
}

package com.melmelin.joyphotos.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppGlobalVariableTest {
    @Test
    public void cartPhotosAndSizeSurviveARestart() {
        AppGlobalVariable app = (AppGlobalVariable) RuntimeEnvironment.getApplication();
        List<PhotoData> photos = new ArrayList<PhotoData>();
        photos.add(new PhotoData("/sdcard/DCIM/a.jpg"));
        photos.add(new PhotoData("/sdcard/DCIM/b.jpg"));
        photos.get(1).setAmount(2);
        app.setDrr(photos);
        ShoppingCartData<ProductPicPath> item = new ShoppingCartData<ProductPicPath>();
        item.setDrr(photos);
        item.setAmount(3);
        List<ShoppingCartData> cart = new ArrayList<ShoppingCartData>();
        cart.add(item);
        app.setListShoppingCartData(cart);
        app.setPhotoSizeData(new Gson().<PhotoSizeData>fromJson("{\"product_pic_path\":{\"detail\":[\"http://x/d1.png\"]}}",
                new TypeToken<PhotoSizeData<ProductPicPath>>() {}.getType()));

        // A new process: nothing cached, everything read back from the preferences.
        AppGlobalVariable restarted = new AppGlobalVariable();
        restarted.attachBaseContext(app.getBaseContext());
        assertEquals(2, restarted.getDrr().size());
        assertEquals("/sdcard/DCIM/b.jpg", restarted.getDrr().get(1).getImagePath());
        assertEquals(2, restarted.getDrr().get(1).getAmount());
        ShoppingCartData reloaded = restarted.getListShoppingCartData().get(0);
        assertEquals(3, reloaded.getAmount());
        assertEquals(3, MultiFunction.getAmout(reloaded.getDrr()));
        assertEquals("http://x/d1.png", ((ProductPicPath) restarted.getPhotoSizeData().getProduct_pic_path()).getDetail().get(0));
    }
}

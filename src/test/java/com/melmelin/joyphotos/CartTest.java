/*
 * Robolectric tests of the shopping cart flow: PhotoCropDescription putting edited photos into the
 * cart, ShoppingCart rows with quantity, deletion, tapping, suggestions, server total and
 * checkout, and ShoppingCartDetial for one item's photos. State moves through the
 * AppGlobalVariable singleton: fixtures write the cart, photo list, product, city and user there
 * before building an activity, and tests read it back afterwards. Products come from the stub
 * server's catalogue through HttpUtils, and photos are real JPEG files in the app's external
 * Pictures directory. The static fixtures are package-visible for reuse by other tests.
 */
package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.library.photopicker.ImageItem;
import com.melmelin.joyphotos.peripheral.PeripheralDetail;
import com.melmelin.joyphotos.photoprint.OrderInformation;
import com.melmelin.joyphotos.photoprint.PhotoCropDescription;
import com.melmelin.joyphotos.photoprint.PhotoEdit;
import com.melmelin.joyphotos.photoprint.ShoppingCart;
import com.melmelin.joyphotos.photoprint.ShoppingCartDetial;
import com.melmelin.joyphotos.photoprint.UserRegistration;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.HttpUtils;

import net.simonvt.numberpicker.NumberPicker;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.StubServer;

/** The cart: adding edited photos to it, its rows, quantities, deletion, items, suggestions, total and checkout. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    @BeforeClass
    public static void server() {
        // Starts the stub server once for the class, since the fixtures fetch products from it.
        StubServer.start();
    }

    // ---- fixtures, shared with OrderInformationTest ----

    /** A real JPEG file on the phone, as a photo picked from an album. */
    static String photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), name);
        // Creates the Pictures directory if it is missing; writing again to the same name
        // overwrites the file, which is how a deleted photo is restored.
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(1800, 1200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // The gradient's end colour comes from the name's hash, so files with different names
        // differ in content.
        g.setPaint(new GradientPaint(0, 0, Color.ORANGE, 1800, 1200, new Color(name.hashCode())));
        g.fillRect(0, 0, 1800, 1200);
        g.dispose();
        ImageIO.write(img, "jpg", f);
        // Returns the absolute path, the form PhotoData and ImageItem store.
        return f.getAbsolutePath();
    }

    /** The stand-in's product of this id, read the way the app reads its catalogue. */
    static PhotoSizeData<ProductPicPath> product(int id) throws Exception {
        // Fetches the whole catalogue with no parameters on every call.
        String json = HttpUtils.doHttpsResponse(AppConstants.getURL_GET_ALL_PRODUCTS(), new ArrayList<NameValuePair>());
        // The TypeToken keeps the nested generic types, so the result holds typed PhotoSizeData
        // objects.
        ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>> r = new Gson().fromJson(json,
                new TypeToken<ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>>>() {}.getType());
        for (PhotoSizeData<ProductPicPath> p : r.getResult()) {
            if (p.getId() == id) return p;
        }
        // An id missing from the catalogue fails the test at once instead of returning null.
        throw new AssertionError("no product " + id);
    }

    /** Photos as the album picker adds them to the selection (ImageGridAdapter). */
    static List<PhotoData> photos(PhotoSizeData size, String... paths) {
        List<PhotoData> drr = new ArrayList<PhotoData>();
        for (String path : paths) {
            ImageItem item = new ImageItem();
            // Each photo is marked selected with its path, and given the 1800x1200 size that
            // photo() writes, flagged as large enough for the product.
            item.imagePath = path;
            item.isSelected = true;
            PhotoData p = new PhotoData(path);
            p.setImageWidth(1800);
            p.setImageHeight(1200);
            p.setPhotoSizeData(size);
            p.setIsImageSizeEnough(true);
            p.setImageItem(item);
            drr.add(p);
        }
        return drr;
    }

    static ShoppingCartData item(PhotoSizeData size, List<PhotoData> drr, int amount) {
        // drr may be null, as for the album, which has no photos of its own.
        ShoppingCartData d = new ShoppingCartData();
        d.setPhotoSizeData(size);
        d.setDrr(drr);
        d.setAmount(amount);
        return d;
    }

    /** A cart of a printed item (two 4x6 photos, the second of 2 copies) and a photo album. */
    static List<ShoppingCartData> cart() throws Exception {
        PhotoSizeData print = product(1);
        List<ShoppingCartData> cart = new ArrayList<ShoppingCartData>();
        // Product 1 with two photos; the second set to 2 copies gives the item 1 + 2 = 3 pieces.
        cart.add(item(print, photos(print, photo("a.jpg"), photo("b.jpg")), 1));
        ((PhotoData) cart.get(0).getDrr().get(1)).setAmount(2);
        cart.add(item(product(12), null, 1));
        // The same list is stored and returned, so tests change it directly and see the app's
        // changes in it.
        AppGlobalVariable.getInstance().setListShoppingCartData(cart);
        return cart;
    }

    /** Registers an account on the stand-in's gallery (as UserRegistration does, through the admin). */
    static void signIn(String user, String password) throws Exception {
        // One cookie store carries the admin session through login, status and user creation.
        BasicCookieStore cookies = new BasicCookieStore();
        HttpUtils.doHttpsCookieResponse(AppConstants.getURL__LOGIN(), Arrays.<NameValuePair>asList(
                new BasicNameValuePair("method", AppConstants.METHOD_LOGIN),
                new BasicNameValuePair("username", "appadmin"), new BasicNameValuePair("password", "YOUR_ADMIN_PASSWORD")), cookies);
        String status = HttpUtils.doHttpsCookieResponse(AppConstants.getURL_GET_STATUS(), Arrays.<NameValuePair>asList(
                new BasicNameValuePair("method", AppConstants.METHOD_GET_STATUS)), cookies);
        // The token from the status reply must accompany the user-add call.
        String token = new Gson().fromJson(status, JsonObject.class).getAsJsonObject("result").get("pwg_token").getAsString();
        String added = HttpUtils.doHttpsCookieResponse(AppConstants.getURL__USER_ADD(), Arrays.<NameValuePair>asList(
                new BasicNameValuePair("method", AppConstants.METHOD_USER_ADD), new BasicNameValuePair("pwg_token", token),
                new BasicNameValuePair("username", user), new BasicNameValuePair("password", password)), cookies);
        // The whole reply is the failure message, so a refused registration shows why.
        assertTrue(added, added.contains("\"ok\""));
        JsonObject row = new Gson().fromJson(added, JsonObject.class).getAsJsonObject("result")
                .getAsJsonArray("users").get(0).getAsJsonObject();
        // Storing the new account's id, name and password makes the app treat the user as signed
        // in.
        AppGlobalVariable.getInstance().setUserLocaleId(row.get("id").getAsInt());
        AppGlobalVariable.getInstance().setUserName(user);
        AppGlobalVariable.getInstance().setUserPassword(password);
    }

    static View bar(Activity a, int id) {
        // Requires an AppCompatActivity whose support action bar has a custom view.
        return ((AppCompatActivity) a).getSupportActionBar().getCustomView().findViewById(id);
    }

    static AlertDialog alert() {
        // Returns the most recent AlertDialog shown, not necessarily one still open.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; the dialog hands the click to its listener through the main looper. */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Without running the looper, the button's listener would not yet have acted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog d) {
        // String.valueOf turns a missing message into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(shadowOf(d).getMessage());
    }

    static String started(Activity a) {
        // Taking the next started intent also removes it, so a second call looks at later starts
        // only; null means nothing was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // getChildAt counts visible children, so the index matches the adapter position only while
        // the list starts at its first row.
        Wait.until("row " + position, () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static void touch(ListView list, View row, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Events go to the row's vertical centre, in list coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves at 10 ms steps split the distance evenly; from 200 to 40 they fall at
            // 160, 120, 80 and 40, a leftward swipe, while equal ends give a plain tap.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static ShoppingCart openCart() {
        // Builds the cart with an empty intent, so it relies only on the global cart.
        return Robolectric.buildActivity(ShoppingCart.class, new Intent()).setup().get();
    }

    // ---- jobs ----

    @Test
    public void cropDescriptionNextPutsTheEditedPhotosInTheCartAndOpensIt() throws Exception {
        PhotoSizeData size = product(1);
        List<PhotoData> drr = photos(size, photo("a.jpg"), photo("b.jpg"));
        // PhotoCropDescription reads the product and the photos from these globals.
        AppGlobalVariable.getInstance().setPhotoSizeData(size);
        AppGlobalVariable.getInstance().setDrr(drr);
        PhotoCropDescription crop = Robolectric.buildActivity(PhotoCropDescription.class, new Intent()).setup().get();

        // Next must add one cart item of product 1 holding both photos and start ShoppingCart.
        bar(crop, R.id.commonActionBarNextLinearLayout).performClick();

        List<ShoppingCartData> cart = AppGlobalVariable.getInstance().getListShoppingCartData();
        assertEquals(1, cart.size());
        assertEquals(1, cart.get(0).getPhotoSizeData().getId());
        assertEquals(2, cart.get(0).getDrr().size());
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(ShoppingCart.class.getName(), next.getComponent().getClassName());
        ShoppingCart shop = Robolectric.buildActivity(ShoppingCart.class, next).setup().get();
        // The new cart's first row shows the product's name.
        View row = row((ListView) shop.findViewById(R.id.shoppingCartListViewCompat), 0);
        assertEquals(size.getName(), text(row, R.id.shoppingCartNameTextView));
    }

    @Test
    public void cropDescriptionBelowTheMinimumShowsTheMinimumAndKeepsTheCartEmpty() throws Exception {
        PhotoSizeData size = product(3); // 8x10, at least 2
        AppGlobalVariable.getInstance().setPhotoSizeData(size);
        AppGlobalVariable.getInstance().setDrr(photos(size, photo("a.jpg")));
        PhotoCropDescription crop = Robolectric.buildActivity(PhotoCropDescription.class, new Intent()).setup().get();

        bar(crop, R.id.commonActionBarNextLinearLayout).performClick();

        // One photo is below the product's minimum of two: the alert's message is the two text
        // parts around the number 2.
        assertEquals(crop.getString(R.string.dialog_minimum_amount_front) + 2 + crop.getString(R.string.dialog_minimum_amount_back), message(alert()));
        // Nothing is added to the cart and no screen is started.
        assertEquals(0, AppGlobalVariable.getInstance().getListShoppingCartData().size());
        assertNull(started(crop));
    }

    @Test
    public void cartRowsShowThumbnailNamePiecesSubtotalAndQuantity() throws Exception {
        cart();
        ShoppingCart shop = openCart();
        ListView list = shop.findViewById(R.id.shoppingCartListViewCompat);
        View print = row(list, 0);
        View album = row(list, 1);

        assertEquals("4x6 相片", text(print, R.id.shoppingCartNameTextView));
        // Three pieces: one copy of the first photo and two of the second.
        assertEquals(shop.getString(R.string.shopping_cart_altogether) + 3 + shop.getString(R.string.shopping_cart_altogether_piece),
                text(print, R.id.shoppingCartTotalAmoutTextView));
        assertEquals("18", text(print, R.id.shoppingCartSubtotalTextView)); // 3 pieces at 6
        // The currency sign is followed by a space before the amount.
        assertEquals(shop.getString(R.string.dollar_sign_tw) + " ", text(print, R.id.shoppingCartSubtotalSignTextView));
        // The item's quantity is 1, as set by cart().
        assertEquals("1", text(print, R.id.shoppingCartTotalAmoutEditText));
        assertEquals("4x6 相本", text(album, R.id.shoppingCartNameTextView));
        // The album, with one copy, costs 199.
        assertEquals("199", text(album, R.id.shoppingCartSubtotalTextView));
        final ImageView thumb = print.findViewById(R.id.shoppingCartPhotoImageView);
        final ImageView online = album.findViewById(R.id.shoppingCartOnlinePhotoImageView);
        // Thumbnails load asynchronously; both must end up as bitmaps, and the album's online
        // image is shown.
        Wait.until("the thumbnails", () -> thumb.getDrawable() instanceof BitmapDrawable && online.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, online.getVisibility());
    }

    @Test
    public void quantityIsChosenWithTheNumberPicker() throws Exception {
        List<ShoppingCartData> cart = cart();
        ShoppingCart shop = openCart();
        TextView quantity = row((ListView) shop.findViewById(R.id.shoppingCartListViewCompat), 0).findViewById(R.id.shoppingCartTotalAmoutEditText);

        quantity.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(4);
        // Cancel throws away the value 4 the picker was set to; the item's quantity stays 1.
        picker.findViewById(R.id.cancelButton).performClick();
        assertEquals(1, cart.get(0).getAmount());

        quantity.performClick();
        picker = ShadowDialog.getLatestDialog();
        // Reopening shows the stored quantity, not the value left behind from before.
        assertEquals(1, ((NumberPicker) picker.findViewById(R.id.numberPicker)).getValue());
        ((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(3);
        // Set writes 3 to the cart item and the row, and closes the picker.
        picker.findViewById(R.id.setButton).performClick();

        assertEquals(3, cart.get(0).getAmount());
        assertEquals("3", quantity.getText().toString());
        assertTrue(!picker.isShowing());
        // Lets the list redraw on the main looper before the subtotal is read again.
        shadowOf(Looper.getMainLooper()).idle();
        // 3 pieces at 6, three times.
        assertEquals("54", text(row((ListView) shop.findViewById(R.id.shoppingCartListViewCompat), 0), R.id.shoppingCartSubtotalTextView));
    }

    @Test
    public void itemsAreDeletedBySwipeAndByThePen() throws Exception {
        List<ShoppingCartData> cart = cart();
        // A third item, product 13, makes room for two deletions.
        cart.add(item(product(13), null, 1));
        ShoppingCart shop = openCart();
        ListView list = shop.findViewById(R.id.shoppingCartListViewCompat);

        View first = row(list, 0);
        // A leftward swipe scrolls the first row open and exposes its delete holder; clicking it
        // removes the printed item, so the album moves to the front.
        touch(list, first, 200, 40);
        assertTrue(first.getScrollX() > 0);
        first.findViewById(R.id.holder).performClick();
        assertEquals(2, cart.size());
        assertEquals(12, cart.get(0).getPhotoSizeData().getId());

        View second = row(list, 1);
        // The pen in the action bar opens every row for deletion without a swipe; removing the
        // second row leaves only the album.
        bar(shop, R.id.commonActionBarNextLinearLayout).performClick();
        assertTrue(second.getScrollX() > 0);
        second.findViewById(R.id.holder).performClick();
        assertEquals(1, cart.size());
        assertEquals(12, cart.get(0).getPhotoSizeData().getId());
    }

    @Test
    public void tappingAnItemOpensItsDetailOrThePeripheral() throws Exception {
        List<ShoppingCartData> cart = cart();
        ShoppingCart shop = openCart();
        ListView list = shop.findViewById(R.id.shoppingCartListViewCompat);
        // A tap without movement on the album opens PeripheralDetail, recording position 1 and
        // product 12 globally.
        touch(list, row(list, 1), 100, 100);
        assertEquals(PeripheralDetail.class.getName(), started(shop));
        assertEquals(1, AppGlobalVariable.getInstance().getListShoppingCartDataPosition());
        assertEquals(12, AppGlobalVariable.getInstance().getPhotoSizeData().getId());

        // A fresh cart screen is built, because the first one has already started another screen.
        shop = openCart();
        list = shop.findViewById(R.id.shoppingCartListViewCompat);
        touch(list, row(list, 0), 100, 100);
        assertEquals(ShoppingCartDetial.class.getName(), started(shop));
        // The printed item opens ShoppingCartDetial, and the global photo list is the item's own
        // list object, not a copy.
        assertSame(cart.get(0).getDrr(), AppGlobalVariable.getInstance().getDrr());
    }

    @Test
    public void suggestedProductsAreOfferedAndAddedToTheCart() throws Exception {
        List<ShoppingCartData> cart = cart();
        // Without the album only the printed item remains; with city 1 and PhotoCropDescription as
        // parent the cart shows its suggestion dialog on opening.
        cart.remove(1);
        AppGlobalVariable.getInstance().setSelectCityDataId(1);
        AppGlobalVariable.getInstance().setShoppingCartParentClassName(PhotoCropDescription.class.getName());
        ShoppingCart shop = openCart();
        // The dialog is filled asynchronously, so the wait needs both the dialog and its list.
        Wait.until("the suggestions", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.suggestProductsListView) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.suggestProductsListView);
        View second = row(list, 1);
        assertEquals("皮革相本", text(second, R.id.suggestProductsNameTextView));
        second.findViewById(R.id.suggestProductsPlusLinearLayout).performClick();
        // Two taps on the second suggestion's plus set its amount to 2.
        second.findViewById(R.id.suggestProductsPlusLinearLayout).performClick();

        // Confirming adds product 13 with amount 2; the adapter counts one more entry than the two
        // cart items.
        dialog.findViewById(R.id.suggestProductsFire).performClick();

        assertEquals(2, cart.size());
        assertEquals(13, cart.get(1).getPhotoSizeData().getId());
        assertEquals(2, cart.get(1).getAmount());
        assertEquals(2, ((ListView) shop.findViewById(R.id.shoppingCartListViewCompat)).getAdapter().getCount() - 1);
    }

    @Test
    public void aSuggestionReboundToAProductWithoutThumbnailsCountsThatProduct() throws Exception {
        List<ShoppingCartData> cart = cart();
        cart.remove(1);
        AppGlobalVariable.getInstance().setSelectCityDataId(1);
        AppGlobalVariable.getInstance().setShoppingCartParentClassName(PhotoCropDescription.class.getName());
        openCart();
        Wait.until("the suggestions", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.suggestProductsListView) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.suggestProductsListView);
        View first = row(list, 0);
        // One plus tap and confirm add the second suggestion with amount 1.
        row(list, 1).findViewById(R.id.suggestProductsPlusLinearLayout).performClick();
        dialog.findViewById(R.id.suggestProductsFire).performClick();
        ShoppingCartData leather = cart.get(1);
        ((ProductPicPath) leather.getPhotoSizeData().getProduct_pic_path()).getThumbnail().clear();

        // The first row's view is reused as convertView for position 1, so the plus button is
        // bound again to the second suggestion's product.
        View again = list.getAdapter().getView(1, first, list);
        assertEquals("皮革相本", text(again, R.id.suggestProductsNameTextView));
        again.findViewById(R.id.suggestProductsPlusLinearLayout).performClick();
        // The plus on the recycled view adds to that same cart item, raising it from 1 to 2.
        assertEquals(2, leather.getAmount());
    }

    @Test
    public void totalComesFromTheServerInTheCitysCurrency() throws Exception {
        cart();
        ShoppingCart shop = openCart();
        TextView total = shop.findViewById(R.id.shoppingCartConsumerDetails);
        // Until asked, the total area shows the prompt to calculate.
        assertEquals(shop.getString(R.string.shopping_cart_calculate), total.getText().toString());

        shop.findViewById(R.id.calculateTotalAmt).performClick();
        // 3 prints at 6, an album at 199, shipping 60.
        Wait.until("the total", () -> total.getText().toString().equals(
                shop.getString(R.string.shopping_cart_total_amount_1) + "277.0" + shop.getString(R.string.dollar_tw)));
        // The footer becomes visible, and its details include the total with two decimals.
        View footer = shop.findViewById(R.id.shoppingCartFooterLinearLayout);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertTrue(text(footer, R.id.shoppingCartConsumerDetailsTextView).contains("Total: 277.00"));

        // City 3 switches the currency: the same amount is shown as "277.00" with the SGD sign
        // instead of "277.0".
        AppGlobalVariable.getInstance().setSelectCityDataId(3);
        shop.findViewById(R.id.calculateTotalAmt).performClick();
        Wait.until("the total in SGD", () -> total.getText().toString().equals(
                shop.getString(R.string.shopping_cart_total_amount_1) + "277.00" + shop.getString(R.string.dollar_sg)));
    }

    @Test
    public void checkoutOfASignedInUserOpensTheOrderForm() throws Exception {
        cart();
        // A user name made unique with nanoTime avoids clashing with an account from an earlier
        // run.
        signIn("cart" + System.nanoTime(), "secret1");
        ShoppingCart shop = openCart();

        shop.findViewById(R.id.shoppingSettleAccounts).performClick();
        AlertDialog confirm = alert();
        // Settling first asks about uploading photos; its negative button goes on to the order
        // form.
        assertEquals(shop.getString(R.string.dialog_is_upload_photo), message(confirm));
        press(confirm, AlertDialog.BUTTON_NEGATIVE);

        assertEquals(OrderInformation.class.getName(), started(shop));
        // The cart screen finishes when the order form starts.
        assertTrue(shop.isFinishing());
    }

    @Test
    public void checkoutRefusesAnEmptyCartAndAMissingPhotoAndSendsGuestsToRegister() throws Exception {
        ShoppingCart shop = openCart();
        shop.findViewById(R.id.shoppingSettleAccounts).performClick();
        // An empty cart gets the empty-cart alert and starts nothing.
        assertEquals(shop.getString(R.string.dialog_shopping_cart_is_empty), message(alert()));
        assertNull(started(shop));

        List<ShoppingCartData> cart = cart();
        // Removing the file of item 1's second photo makes checkout report it: the message joins
        // its text parts with item 1 and photo 2, both counted from one.
        new File(((PhotoData) cart.get(0).getDrr().get(1)).getImagePath()).delete();
        shop = openCart();
        shop.findViewById(R.id.shoppingSettleAccounts).performClick();
        // The first dialog is answered with its negative button, as in the signed-in checkout.
        press(alert(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(shop.getString(R.string.dialog_file_is_exists_1) + 1 + shop.getString(R.string.dialog_file_is_exists_2) + 2
                + shop.getString(R.string.dialog_file_is_exists_3), message(alert()));
        assertNull(started(shop));

        // Rewrites the deleted photo, so only the guest account stands in the way of checkout.
        photo("b.jpg");
        assertEquals("guest", AppGlobalVariable.getInstance().getUserName());
        shop.findViewById(R.id.shoppingSettleAccounts).performClick();
        press(alert(), AlertDialog.BUTTON_NEGATIVE);
        // A guest is sent to UserRegistration instead of the order form.
        assertEquals(UserRegistration.class.getName(), started(shop));
    }

    // ---- one cart item's photos ----

    /** The detail screen as the cart opens it for its first (printed) item. */
    static ShoppingCartDetial openDetail() throws Exception {
        ShoppingCart shop = openCart();
        ListView list = shop.findViewById(R.id.shoppingCartListViewCompat);
        // A tap on row 0, the printed item, starts the detail screen, which is built from that
        // intent; cart() must have run first.
        touch(list, row(list, 0), 100, 100);
        return Robolectric.buildActivity(ShoppingCartDetial.class, shadowOf(shop).getNextStartedActivity()).setup().get();
    }

    @Test
    public void detailListsTheItemsPhotosWithSubtotalAndQuantity() throws Exception {
        cart();
        ShoppingCartDetial detail = openDetail();
        ListView list = detail.findViewById(R.id.shoppingCartDetialListViewCompat);
        View second = row(list, 1);
        // Positions are shown from one, so the second photo shows "2".
        assertEquals("2", text(second, R.id.shoppingCartDetialPositionTextView));
        assertEquals("4x6 相片", text(second, R.id.shoppingCartDetialNameTextView));
        assertEquals("12", text(second, R.id.shoppingCartDetialSubtotalTextView)); // 2 copies at 6
        assertEquals("2", text(second, R.id.shoppingCartDetialAmoutEditText));
        final ImageView thumb = second.findViewById(R.id.shoppingCartDetialPhotoImageView);
        // The thumbnail loads asynchronously and must become a bitmap.
        Wait.until("the thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable);

        second.findViewById(R.id.shoppingCartDetialAmoutEditText).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(5);
        picker.findViewById(R.id.setButton).performClick();
        // Setting 5 in the picker writes to the photo held in the global cart.
        assertEquals(5, ((PhotoData) AppGlobalVariable.getInstance().getListShoppingCartData().get(0).getDrr().get(1)).getAmount());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the row shows the new subtotal.
        assertEquals("30", text(row(list, 1), R.id.shoppingCartDetialSubtotalTextView)); // 5 copies at 6
    }

    @Test
    public void tappingAPhotoOpensItInTheEditor() throws Exception {
        cart();
        ShoppingCartDetial detail = openDetail();
        ListView list = detail.findViewById(R.id.shoppingCartDetialListViewCompat);
        touch(list, row(list, 1), 100, 100);
        // Tapping the second photo opens PhotoEdit with the zero-based position 1 and records
        // ShoppingCartDetial as the editor's parent.
        assertEquals(PhotoEdit.class.getName(), started(detail));
        assertEquals(1, AppGlobalVariable.getInstance().getDrrPosition());
        assertEquals(ShoppingCartDetial.class.getName(), AppGlobalVariable.getInstance().getPhotoEditParentClassName());
    }

    @Test
    public void deletingTheLastPhotoRemovesTheItemAndReturnsToTheCart() throws Exception {
        List<ShoppingCartData> cart = cart();
        ShoppingCartDetial detail = openDetail();
        ListView list = detail.findViewById(R.id.shoppingCartDetialListViewCompat);
        View first = row(list, 0);
        touch(list, first, 200, 40);
        // Swiping and deleting the first photo leaves only b.jpg in the item.
        first.findViewById(R.id.holder).performClick();
        assertEquals(1, cart.get(0).getDrr().size());
        assertTrue(((PhotoData) cart.get(0).getDrr().get(0)).getImagePath().endsWith("b.jpg"));

        View last = row(list, 0);
        // The pen opens the remaining row for deletion; removing the last photo deletes the whole
        // printed item, leaves the album, and the detail starts ShoppingCart.
        bar(detail, R.id.commonActionBarNextLinearLayout).performClick();
        assertTrue(last.getScrollX() > 0);
        last.findViewById(R.id.holder).performClick();
        assertEquals(1, cart.size());
        assertEquals(12, cart.get(0).getPhotoSizeData().getId());
        assertEquals(ShoppingCart.class.getName(), started(detail));
    }

    @Test
    public void backFromTheDetailReturnsToTheCartWithoutNewSuggestions() throws Exception {
        cart();
        ShoppingCartDetial detail = openDetail();
        // Setting city 1 would allow suggestions; earlier dialogs are cleared so any new one would
        // be seen.
        AppGlobalVariable.getInstance().setSelectCityDataId(1);
        ShadowDialog.reset();

        // Home records ShoppingCartDetial as the cart's parent and starts ShoppingCart.
        bar(detail, R.id.commonActionBarHomeLinearLayout).performClick();

        assertEquals(ShoppingCartDetial.class.getName(), AppGlobalVariable.getInstance().getShoppingCartParentClassName());
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShoppingCart.class.getName(), back.getComponent().getClassName());
        Robolectric.buildActivity(ShoppingCart.class, back).setup();
        // With that parent the rebuilt cart shows no dialog, unlike opening from
        // PhotoCropDescription.
        assertNull(ShadowDialog.getLatestDialog());
    }
}

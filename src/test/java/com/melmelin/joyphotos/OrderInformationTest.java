/*
 * Drives the order form activity through a whole checkout against a local stub server, which is
 * started once per class. Before each test a freshly named user is signed in and the global cart
 * holds a 4x6 item, a 5x7 item and an album. The helpers open the form, wait for its total, fill
 * the consignee fields and a payment choice, and press the action bar's Next. Next uploads the
 * photos into a server album, creates the order and starts a payment activity for result. Results
 * are read back from the AppGlobalVariable singleton (order number, album id, upload position,
 * order data) and from the server's gallery and order replies, so each assertion has to follow the
 * step that sets its value.
 */
package com.melmelin.joyphotos;

import static com.melmelin.joyphotos.CartTest.alert;
import static com.melmelin.joyphotos.CartTest.bar;
import static com.melmelin.joyphotos.CartTest.message;
import static com.melmelin.joyphotos.CartTest.photo;
import static com.melmelin.joyphotos.CartTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melmelin.joyphotos.db.datamodel.GetUsersAllOrdersByUserNameData;
import com.melmelin.joyphotos.db.datamodel.OrderDetailsData;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.payment.BankTransfer;
import com.melmelin.joyphotos.payment.PaypalMEC;
import com.melmelin.joyphotos.photoprint.OrderInformation;
import com.melmelin.joyphotos.photoprint.PhotoEdit;
import com.melmelin.joyphotos.photoprint.PhotoCropDescription;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.HttpUtils;
import com.melmelin.joyphotos.view.PhotoEditImageView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;

/** The order form: log in, album, photo uploads, the order on the stand-in and the hand-over to payment. */
@RunWith(RobolectricTestRunner.class)
public class OrderInformationTest {
    /**
     * The cart built in the set-up; the tests reach their photos' image files through it so they
     * can delete one of them and force an upload failure.
     */
    private List<ShoppingCartData> cart;
    /**
     * The user name gets a nanoTime suffix, so each test signs in as a user with no orders from
     * earlier tests or runs.
     */
    private String user;

    /**
     * The server is started once for the class, and every test in the class shares it.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Two printed items (4x6: two photos, the second of 2 copies; 5x7: one photo, 2 sets) and an album. */
    @Before
    public void signedInWithACart() throws Exception {
        PhotoEditFixture.catalogue(1);
        cart = CartTest.cart();
        // The 5x7 product goes in at index 1, between the 4x6 item and the album, so the order
        // lines come out as 4x6, 4x6, 5x7, album, which is the order assertOrderOfTheCart expects.
        PhotoSizeData five = CartTest.product(2);
        cart.add(1, CartTest.item(five, CartTest.photos(five, photo("c.jpg")), 2));
        // As StyleSettings' Next leaves them: the checked frame and font, no text; the editor never opened.
        for (ShoppingCartData item : cart) {
            // An item without photos, such as the album, returns null from getDrr, so an empty
            // list is looped over instead.
            for (Object o : item.getDrr() == null ? new ArrayList<Object>() : item.getDrr()) {
                ((PhotoData) o).setFrameData(AppGlobalVariable.getInstance().getListPrintFrameData().get(0));
                ((PhotoData) o).setFontData(AppConstants.getFontList().get(0));
                ((PhotoData) o).setIsPrintText(false);
                ((PhotoData) o).setPrintType(1);
            }
        }
        // The user name is made unique here so that the order list in the tracking test holds only
        // this test's order.
        user = "order" + System.nanoTime();
        // The password given here is the one the second test replaces with a wrong value and then
        // puts back.
        CartTest.signIn(user, "secret1");
    }

    /**
     * Builds the form and waits until its total text is the worked sum: 3 x 6 = 18, plus 2 x 15 =
     * 30, plus 199, plus 60 shipping, gives 307.0.
     */
    private static OrderInformation open() {
        final OrderInformation form = Robolectric.buildActivity(OrderInformation.class, new Intent()).setup().get();
        // 3 4x6 prints at 6, 2 5x7 prints at 15, an album at 199, shipping 60.
        Wait.until("the total", () -> ((TextView) form.findViewById(R.id.orderInformationTotal)).getText().toString()
                .equals(form.getString(R.string.shopping_cart_total_amount_1) + "307.0" + form.getString(R.string.dollar_tw)));
        return form;
    }

    /**
     * Sets the consignee, telephone and address fields and checks the given payment radio button;
     * an empty address is what makes the form refuse in the second test.
     */
    private static void fill(OrderInformation form, String address, int payment) {
        ((EditText) form.findViewById(R.id.orderInformationConsignee)).setText("Mei Lin");
        ((EditText) form.findViewById(R.id.orderInformationTel)).setText("0912345678");
        ((EditText) form.findViewById(R.id.orderInformationAddress)).setText(address);
        ((RadioGroup) form.findViewById(R.id.orderInformationPaymentRadioGroup)).check(payment);
    }

    /**
     * Peeks so the wait doesn't consume the intent, then takes it off the queue, so a later call
     * sees only activities started after this one.
     */
    private static ShadowActivity.IntentForResult payment(OrderInformation form) {
        Wait.until("the payment screen", () -> shadowOf(form).peekNextStartedActivityForResult() != null);
        return shadowOf(form).getNextStartedActivityForResult();
    }

    /**
     * Waits until the latest alert is showing with the given message and returns it, so the caller
     * can press one of its buttons.
     */
    private static AlertDialog waitForAlert(OrderInformation form, int messageId) {
        Wait.until("dialog " + form.getString(messageId), () -> alert() != null && alert().isShowing()
                && message(alert()).equals(form.getString(messageId)));
        return alert();
    }

    /** The stand-in gallery's pictures in the order's album. */
    private static JsonArray album() throws Exception {
        // Asks the gallery for the images in the album whose id is held in AppGlobalVariable,
        // which is the album the form's upload created.
        String json = HttpUtils.doHttpsResponse(AppConstants.getURL_CATEGORIES_GET_IMAGES(), Arrays.<NameValuePair>asList(
                new BasicNameValuePair("method", AppConstants.METHOD_CATEGORIES_GET_IMAGES),
                new BasicNameValuePair("cat_id", String.valueOf(AppGlobalVariable.getInstance().getAlbumId()))));
        // The reply's result.images array holds one entry per uploaded photo; the tests compare
        // its size and its entries with the order lines.
        return new Gson().fromJson(json, JsonObject.class).getAsJsonObject("result").getAsJsonArray("images");
    }

    /** The order as the stand-in holds it, checked against the cart: one line per photo, one for the album. */
    private void assertOrderOfTheCart(GetUsersAllOrdersByUserNameData order, String address, String paymentType) throws Exception {
        // The order the form created must carry the number held globally, the filled fields, and
        // the total 307.0.
        assertEquals(AppGlobalVariable.getInstance().getOrder_number(), order.getOrderNumber());
        assertEquals("Mei Lin", order.getConsignee());
        assertEquals("0912345678", order.getConsigneeTel());
        assertEquals(address, order.getDeliveryAddress());
        assertEquals("307.0", order.getTotalAmt());
        assertEquals(paymentType, order.getPayment_type());
        JsonArray images = album();
        // Three images, one per photo: two from the 4x6 item and one from the 5x7 item, since the
        // album line uploads nothing.
        assertEquals(3, images.size());
        List<OrderDetailsData> lines = order.getOrderDetails();
        // Each row is product id, quantity and unit price: the first 4x6 photo once, the second
        // twice, the 5x7 photo as 2 sets, and the album as product 12.
        String[][] expected = {{"1", "1", "6.0"}, {"1", "2", "6.0"}, {"2", "2", "15.0"}, {"12", "1", "199.0"}};
        assertEquals(expected.length, lines.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], lines.get(i).getProductId());
            assertEquals(expected[i][1], lines.get(i).getQty());
            assertEquals(expected[i][2], lines.get(i).getUnitPrice());
            // Only the first three lines are photos; each one must point at the gallery image in
            // the same position, by id and by URL.
            if (i < 3) {
                JsonObject image = images.get(i).getAsJsonObject();
                assertEquals(image.get("id").getAsString(), lines.get(i).getImageId());
                assertEquals(image.get("element_url").getAsString(), lines.get(i).getImagePath());
                // Each upload is named after the order number and a 1-based position, so the
                // second photo of order N is stored as N_2.
                assertEquals(order.getOrderNumber() + "_" + (i + 1), image.get("name").getAsString());
            }
        }
    }

    @Test
    public void orderUploadsEveryPhotoCreatesTheOrderAndHandsItToPaymentThenTracking() throws Exception {
        OrderInformation form = open();
        // PayPal express checkout is chosen, so Next must start PaypalMEC with request code 4.
        fill(form, "1 Harbour Road, Keelung", R.id.orderInformationPaypalMECRadioButton);

        bar(form, R.id.commonActionBarNextLinearLayout).performClick();

        ShadowActivity.IntentForResult pay = payment(form);
        assertEquals(PaypalMEC.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(4, pay.requestCode);
        GetUsersAllOrdersByUserNameData order = AppGlobalVariable.getInstance().getGetUsersAllOrdersByUserNameData();
        assertOrderOfTheCart(order, "1 Harbour Road, Keelung", "PayPalMEC");
        // The grid has one cell per uploaded photo; the wait ends once the third cell shows a
        // decoded bitmap.
        GridView grid = form.findViewById(R.id.orderInformationImageGridView);
        assertEquals(3, grid.getAdapter().getCount());
        Wait.until("the uploaded photos", () -> grid.getChildCount() == 3
                && ((ImageView) grid.getChildAt(2).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        List<String> uploads = new ArrayList<String>();
        List<String> messages = new ArrayList<String>();
        // Every dialog shown during the run is scanned: progress dialogs that reached 100 of 100
        // are the finished uploads, and the alerts' messages are collected separately.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && ((ProgressDialog) d).getMax() == 100 && ((ProgressDialog) d).getProgress() == 100) {
                uploads.add(String.valueOf(shadowOf((ProgressDialog) d).getMessage()));
            } else if (d instanceof AlertDialog) {
                messages.add(message((AlertDialog) d));
            }
        }
        String up = form.getString(R.string.order_information_uploading);
        // One progress message per photo, numbered 1/3 to 3/3 in upload order.
        assertEquals(Arrays.asList(up + "1/3", up + "2/3", up + "3/3"), uploads);
        assertTrue(messages.contains(form.getString(R.string.order_information_dialog_upload_finish)));

        // The buyer pays on the provider's page; the payment screen reports success.
        assertTrue(StubServer.payOrder(order.getOrderNumber()));
        // Handing RESULT_OK back to the form is what empties the cart and clears the order number.
        shadowOf(form).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());

        assertEquals(0, AppGlobalVariable.getInstance().getListShoppingCartData().size());
        assertNull(AppGlobalVariable.getInstance().getOrder_number());
        // The form may have started several activities; the queue is drained until the one for
        // NavigationMain turns up.
        Intent home = shadowOf(form).getNextStartedActivity();
        while (home != null && !home.getComponent().getClassName().equals(NavigationMain.class.getName())) {
            home = shadowOf(form).getNextStartedActivity();
        }
        NavigationMain main = Robolectric.buildActivity(NavigationMain.class, home).setup().get();
        final ViewPager pager = main.findViewById(R.id.navigation_view_pager);
        // Waits until the pager has its six product pages, so the main screen has finished loading
        // before the drawer is used.
        Wait.until("the product pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6);
        ListView drawer = main.findViewById(R.id.navigation_left_drawer);
        drawer.performItemClick(null, 1, 1); // order tracking
        // The user is fresh, so the order just paid is the only one and shows as the list's first
        // row.
        Wait.until("the order in tracking", () -> {
            ListView orders = main.findViewById(R.id.orderTrackingListView);
            if (orders == null || orders.getChildCount() == 0) return false;
            TextView number = orders.getChildAt(0).findViewById(R.id.orderTrackingOrderNumber);
            return number.getText().toString().equals(order.getOrderNumber());
        });
    }

    @Test
    public void formRefusesAMissingFieldAndAWrongPasswordAndAFailedUploadIsRetried() throws Exception {
        OrderInformation form = open();
        // With the address empty, Next must stop at the fill-in alert before any order exists, so
        // the order number stays null.
        fill(form, "", R.id.orderInformationBankTransferRadioButton);
        bar(form, R.id.commonActionBarNextLinearLayout).performClick();
        assertEquals(form.getString(R.string.dialog_user_registration_please_fill_information), message(alert()));
        // The alert's message must not contain the sign-up code hint, so it can't be the
        // registration form's version of the message.
        assertFalse(message(alert()).contains(form.getString(R.string.user_registration_code_hint))); // no sign-up text
        assertNull(AppGlobalVariable.getInstance().getOrder_number());

        fill(form, "2 Hill Street, Hsinchu", R.id.orderInformationBankTransferRadioButton);
        // With a wrong stored password the login fails before any album is made, so the album id
        // is still 0.
        AppGlobalVariable.getInstance().setUserPassword("wrong");
        bar(form, R.id.commonActionBarNextLinearLayout).performClick();
        waitForAlert(form, R.string.error_password);
        assertEquals(0, AppGlobalVariable.getInstance().getAlbumId());

        AppGlobalVariable.getInstance().setUserPassword("secret1");
        // Deleting the second photo's file makes the upload stop there: the position is 1
        // (0-based) and the album already holds the first photo.
        File second = new File(((PhotoData) cart.get(0).getDrr().get(1)).getImagePath());
        assertTrue(second.delete());
        bar(form, R.id.commonActionBarNextLinearLayout).performClick();
        AlertDialog retry = waitForAlert(form, R.string.order_information_dialog_upload_fail);
        assertEquals(1, AppGlobalVariable.getInstance().getPosition());
        assertEquals(1, album().size());

        // The deleted file is restored through CartTest.photo before the retry, so the upload can
        // go on from position 1.
        photo("b.jpg");
        press(retry, AlertDialog.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult pay = payment(form);
        assertEquals(BankTransfer.class.getName(), pay.intent.getComponent().getClassName());
        // Bank transfer starts BankTransfer with request code 2, and the order records ATM as its
        // payment type.
        assertEquals(2, pay.requestCode);
        assertOrderOfTheCart(AppGlobalVariable.getInstance().getGetUsersAllOrdersByUserNameData(), "2 Hill Street, Hsinchu", "ATM");
    }

    @Test
    public void anInterruptedUploadGoesOnWhereItStoppedAndGivingUpDropsTheOrder() throws Exception {
        // The controller is kept so that the form can be paused, stopped and destroyed later, as
        // when the user leaves it.
        ActivityController<OrderInformation> first = Robolectric.buildActivity(OrderInformation.class, new Intent()).setup();
        OrderInformation form = first.get();
        // Only a non-empty total is waited for here, not the exact sum.
        Wait.until("the total", () -> ((TextView) form.findViewById(R.id.orderInformationTotal)).length() > 0);
        fill(form, "3 River Lane, Tainan", R.id.orderInformationBankTransferRadioButton);
        // The third upload is the 5x7 item's photo, so with that file gone the upload stops at
        // position 2 after two photos have gone up.
        File third = new File(((PhotoData) cart.get(1).getDrr().get(0)).getImagePath());
        assertTrue(third.delete());
        bar(form, R.id.commonActionBarNextLinearLayout).performClick();
        // The negative button gives up for now, and leaves the order number, album id and position
        // in place.
        press(waitForAlert(form, R.string.order_information_dialog_upload_fail), AlertDialog.BUTTON_NEGATIVE);
        String number = AppGlobalVariable.getInstance().getOrder_number();
        int albumId = AppGlobalVariable.getInstance().getAlbumId();
        assertEquals(2, AppGlobalVariable.getInstance().getPosition());
        first.pause().stop().destroy();

        // Later the user checks out again: the form is filled from last time and the upload goes on.
        photo("c.jpg");
        OrderInformation again = open();
        // The new form is filled from the previous attempt's values, so Next needs no fill call.
        assertEquals("3 River Lane, Tainan", ((EditText) again.findViewById(R.id.orderInformationAddress)).getText().toString());
        bar(again, R.id.commonActionBarNextLinearLayout).performClick();
        payment(again);
        // The same order number and album id show that the second form goes on with the first
        // order and does not make a new one.
        assertEquals(number, AppGlobalVariable.getInstance().getOrder_number());
        assertEquals(albumId, AppGlobalVariable.getInstance().getAlbumId());
        // Still only three images and four lines, so the photos uploaded before the break are not
        // uploaded a second time.
        assertOrderOfTheCart(AppGlobalVariable.getInstance().getGetUsersAllOrdersByUserNameData(), "3 River Lane, Tainan", "ATM");

        // Back on the form asks whether to abandon the order; the negative answer keeps it.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(again.getString(R.string.order_information_dialog_abandon), message(alert()));
        press(alert(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(number, AppGlobalVariable.getInstance().getOrder_number());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive answer drops the order: the number, album id and position are all reset,
        // and the crop description screen is started.
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertNull(AppGlobalVariable.getInstance().getOrder_number());
        assertEquals(0, AppGlobalVariable.getInstance().getAlbumId());
        assertEquals(0, AppGlobalVariable.getInstance().getPosition());
        Intent next = shadowOf(again).getNextStartedActivity();
        // Other activities may be queued before it, so the queue is drained until the crop
        // description intent turns up or the queue is empty.
        while (next != null && !next.getComponent().getClassName().equals(PhotoCropDescription.class.getName())) {
            next = shadowOf(again).getNextStartedActivity();
        }
        assertTrue(next != null);
        assertTrue(again.isFinishing());
    }

    /**
     * Native graphics mode gives real bitmaps, so the uploaded print's pixel size can be checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoTheCartDetailShowsIsUploadedAsThePrintOfItsPage() throws Exception {
        // The detail's list caches its picture of the first photo under the photo's path.
        ListView list = CartTest.openDetail().findViewById(R.id.shoppingCartDetialListViewCompat);
        // The test waits until the detail list has drawn the first photo, so its cached picture
        // exists before the upload runs.
        Wait.until("the first photo's picture", () -> list.getChildCount() > 0 && ((ImageView) list.getChildAt(0)
                .findViewById(R.id.shoppingCartDetialPhotoImageView)).getDrawable() instanceof BitmapDrawable);
        JsonObject image = orderTheCart();

        // The upload laid the photo's page out from the photo itself: the print is that page at the photo's resolution.
        assertPrintIsThePage((PhotoData) AppGlobalVariable.getInstance().getListShoppingCartData().get(0).getDrr().get(0), image);
    }

    /** The uploaded print is the photo's page rect at the photo's own resolution. */
    private static void assertPrintIsThePage(PhotoData photo, JsonObject image) {
        // scale turns editor view pixels into source image pixels; with inSampleSize 2 and
        // totalRatio 0.5 it is 4, so a view rect 300 wide means a print 1200 wide.
        float scale = photo.getInSampleSize() / photo.getTotalRatio();
        // A tolerance of 1 pixel allows for rounding in the upload's own scaling.
        assertEquals(Math.round(photo.getMViewRect().width() * scale), image.get("width").getAsInt(), 1);
        assertEquals(Math.round(photo.getMViewRect().height() * scale), image.get("height").getAsInt(), 1);
    }

    /** Next from the editor's browse mode, into the cart, ordered and paid by PayPal: the uploaded print of the first photo. */
    private static JsonObject orderTheEdited(PhotoEdit edit) throws Exception {
        // Next in the editor starts the crop description screen, and settle lets the editor's
        // pending work finish first.
        PhotoEditFixture.click(edit, R.id.commonActionBarNextLinearLayout); // on to the crop description
        PhotoEditFixture.settle();
        // The description screen is built from the intent the editor started; its Next puts the
        // edited photo into the cart.
        PhotoCropDescription description = Robolectric.buildActivity(PhotoCropDescription.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        bar(description, R.id.commonActionBarNextLinearLayout).performClick(); // into the cart
        return orderTheCart();
    }

    /** The cart ordered from the form and paid by PayPal: the uploaded print of the first photo. */
    private static JsonObject orderTheCart() throws Exception {
        // Built without going through open(), since a cart made here has no fixed total to wait
        // for.
        OrderInformation form = Robolectric.buildActivity(OrderInformation.class, new Intent()).setup().get();
        Wait.until("the total", () -> ((TextView) form.findViewById(R.id.orderInformationTotal)).length() > 0);
        fill(form, "4 Sea View, Hualien", R.id.orderInformationPaypalMECRadioButton);
        // Empties the queue of activities started for result, because payment() peeks that queue
        // and would take an earlier screen's leftover entry as the payment screen.
        while (shadowOf(form).getNextStartedActivityForResult() != null) {
            // the screens before it started theirs
        }
        bar(form, R.id.commonActionBarNextLinearLayout).performClick();
        payment(form);
        // The album's first image is the print uploaded for the cart's first photo.
        return album().get(0).getAsJsonObject();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theUploadIsThePrintOfTheEditedPhotoAndTheOrderCarriesTheTotalsShipping() throws Exception {
        // Only this photo is ordered: its date printed on it, the crop window's bottom-left corner dragged in, off the date.
        AppGlobalVariable.getInstance().setListShoppingCartData(new ArrayList<ShoppingCartData>());
        // The cart is emptied first, so this photo is the only one ordered: a blue 2400 by 1600
        // image whose metadata carries a date.
        PhotoEditFixture.select(PhotoEditFixture.photo("d.jpg", 2400, 1600, android.graphics.Color.BLUE, "2019:05:04 10:11:12"));
        PhotoEdit edit = PhotoEditFixture.openFromStyleSettings(R.id.printDate);
        PhotoEditFixture.click(edit, R.id.photoEditBottomEdit);
        PhotoData photo = AppGlobalVariable.getInstance().getDrr().get(0);
        // The crop window's bottom-left corner, in view pixels.
        float left = photo.getLeftCoordinate(), bottom = photo.getBottomCoordinate();
        PhotoEditImageView view = PhotoEditFixture.page(edit, 0);
        // A press 2 pixels inside that corner, dragged 80 pixels right and up, shrinks the crop
        // window so that the printed date falls below its bottom edge.
        PhotoEditToolsTest.touch(view, MotionEvent.ACTION_DOWN, left + 2, bottom - 2);
        PhotoEditToolsTest.touch(view, MotionEvent.ACTION_MOVE, left + 80, bottom - 80);
        PhotoEditToolsTest.touch(view, MotionEvent.ACTION_UP, left + 80, bottom - 80);
        PhotoEditFixture.click(edit, R.id.commonActionBarNextLinearLayout); // done
        JsonObject image = orderTheEdited(edit);

        // The print: the whole page, the paper's 6 by 4, at the photo's own resolution, with the date below the crop window.
        assertTrue(photo.getDateTimeY() > photo.getBottomCoordinate());
        // The print covers the whole editor page, not only the crop window, scaled to source
        // pixels.
        float scale = photo.getInSampleSize() / photo.getTotalRatio();
        assertEquals(Math.round(photo.getPhotoEditImageViewWidth() * scale), image.get("width").getAsInt(), 1);
        assertEquals(Math.round(photo.getPhotoEditImageViewHeight() * scale), image.get("height").getAsInt(), 1);
        // Width divided by height must be 1.5, the paper's 6 by 4.
        assertEquals(1.5, image.get("width").getAsDouble() / image.get("height").getAsDouble(), 0.01);
        java.awt.image.BufferedImage print = javax.imageio.ImageIO.read(new java.net.URL(image.get("element_url").getAsString()));
        int text = 0;
        // Scans the rows of the print below the crop window's bottom, converted to print pixels by
        // the same scale.
        for (int y = Math.round(photo.getBottomCoordinate() * scale); y < print.getHeight(); y++) {
            for (int x = 0; x < print.getWidth(); x++) {
                java.awt.Color c = new java.awt.Color(print.getRGB(x, y));
                // A pixel with strong red and little blue can't come from the blue photo, so more
                // than 100 of them show that the date was drawn there.
                if (c.getRed() > 200 && c.getBlue() < 100) text++;
            }
        }
        assertTrue(text > 100);
        // The total's reply: one 4x6 print at 6 and shipping 60, no discount.
        GetUsersAllOrdersByUserNameData order = AppGlobalVariable.getInstance().getGetUsersAllOrdersByUserNameData();
        // One 4x6 print at 6 plus 60 shipping and no discount gives 66.0.
        assertEquals("60.0", order.getShipment_amt());
        assertEquals("0.0", order.getDiscount_amt());
        assertEquals("66.0", order.getTotalAmt());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCoastersPrintIsThePageTheEditorLaidOutWithThePhotoToItsRightEdge() throws Exception {
        AppGlobalVariable.getInstance().setListShoppingCartData(new ArrayList<ShoppingCartData>());
        PhotoEditFixture.catalogue(8);
        // A red 1200 by 900 photo with no date, opened without printing text.
        PhotoEditFixture.select(PhotoEditFixture.photo("e.jpg", 1200, 900, android.graphics.Color.RED, null));
        PhotoEdit edit = PhotoEditFixture.openFromStyleSettings(R.id.notPrint);
        PhotoData photo = AppGlobalVariable.getInstance().getDrr().get(0);
        JsonObject image = orderTheEdited(edit);

        // The page's paper, as the editor laid it out, at the photo's own resolution, the photo to its right edge.
        assertPrintIsThePage(photo, image);
        java.awt.image.BufferedImage print = javax.imageio.ImageIO.read(new java.net.URL(image.get("element_url").getAsString()));
        // The rightmost pixel at mid-height must be the photo's red, so the photo reaches the
        // page's right edge.
        java.awt.Color edge = new java.awt.Color(print.getRGB(print.getWidth() - 1, print.getHeight() / 2));
        assertTrue(edge.toString(), edge.getRed() > 200 && edge.getBlue() < 60);
    }
}

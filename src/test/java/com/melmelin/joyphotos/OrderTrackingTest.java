/*
 * Tests the order tracking list opened from NavigationMain's drawer, the payment screens a row
 * starts, and parcel tracking, all against the stub server. Each test creates its orders directly
 * through the create-order endpoint under its own user name, so no test sees another test's
 * orders. It then sets that user name as the signed-in user and waits until the list shows the
 * expected row count. Rows are found by order number. A tap on a row's payment area or on the row
 * itself starts an activity or shows a dialog, which the tests inspect through Robolectric
 * shadows. Server changes made between steps, such as paying or shipping an order, drive the
 * list's reloads and the screens' refusals. The tall screen qualifier keeps every row laid out,
 * because the helpers count and search only the list's child views.
 */
package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melmelin.joyphotos.db.datamodel.OrderDetailJsonData;
import com.melmelin.joyphotos.ordertracking.PostResult;
import com.melmelin.joyphotos.ordertracking.ZtoResult;
import com.melmelin.joyphotos.payment.BankTransfer;
import com.melmelin.joyphotos.payment.PaypalMEC;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.Error_Dialog;
import com.melmelin.joyphotos.util.HttpUtils;
import com.suntech.api.BarCodeActivity;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.StubServer;

/** Order tracking (the drawer's order list), its payment screens and parcel tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class OrderTrackingTest {

    /**
     * Set by openOrders; the row helpers and the shadows read it afterwards.
     */
    private NavigationMain main;
    /**
     * Assigned inside openOrders' wait, since the tracking list's view only appears once the
     * drawer page has loaded.
     */
    private ListView list;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    // ---- the order list ----

    @Test
    public void orderListShowsTheOrdersAndReloadsAfterPayment() throws Exception {
        // Two orders with different payment types; the rows are looked up by number, so their
        // order on screen doesn't matter.
        String atm = order("track_list", "ATM", "1200");
        String mec = order("track_list", "PayPalMEC", "800");
        openOrders("track_list", 2);

        View mecRow = row(mec), atmRow = row(atm);
        assertTrue(text(atmRow, R.id.orderTrackingCreationDate).startsWith("2"));
        // An unpaid ATM order shows the not-paid status, and each row names its payment type.
        assertEquals(main.getString(R.string.order_information_none_pay), text(atmRow, R.id.orderTrackingOrderStatus));
        assertEquals(main.getString(R.string.bank_transfer_payment), text(atmRow, R.id.orderTrackingPaymentTextView));
        assertEquals(main.getString(R.string.paypal_mec), text(mecRow, R.id.orderTrackingPaymentTextView));

        // Tapping the unpaid ATM order's payment area starts BankTransfer with request code 2.
        atmRow.findViewById(R.id.orderTrackingPaymentRelativeLayout).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BankTransfer.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(2, pay.requestCode);

        // Paid meanwhile; the payment screen comes back and the list is read again.
        StubServer.payOrder(atm);
        shadowOf(main).receiveResult(pay.intent, Activity.RESULT_OK, null);
        // row is looked up inside the wait because the reload replaces the list's row views.
        Wait.until("the paid order", () -> main.getString(R.string.paid).equals(text(row(atm), R.id.orderTrackingPaymentTextView)));
        assertEquals(main.getString(R.string.order_status_process), text(row(atm), R.id.orderTrackingOrderStatus));

        // A paid order has nothing to pay.
        shadowOf(main).clearNextStartedActivities();
        row(atm).findViewById(R.id.orderTrackingPaymentRelativeLayout).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void paymentTapOpensWhatThePaymentTypeCallsFor() throws Exception {
        // One order for each of four payment types, each calling for a different response to a
        // tap.
        String account = order("track_types", "atm_account", "650");
        String paycode = order("track_types", "paycode", "700");
        String barcode = order("track_types", "barcode", "900");
        String paypal = order("track_types", "PayPal", "300");
        openOrders("track_types", 4);
        JsonObject accountOrder = serverOrder("track_types", account);

        // An ATM-account order shows an alert holding the server's account number and the total,
        // 650.
        pay(account);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.atm_account), shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains(accountOrder.get("atm_account").getAsString()) && message.contains("650"));

        // A paycode order shows an alert holding the server's pay code.
        pay(paycode);
        assertEquals(main.getString(R.string.paycode), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(serverOrder("track_types", paycode).get("pay_code").getAsString()));

        // A barcode order starts BarCodeActivity; one of that screen's texts must be the server's
        // barcodeB value.
        pay(barcode);
        Intent slip = shadowOf(main).getNextStartedActivity();
        assertEquals(BarCodeActivity.class.getName(), slip.getComponent().getClassName());
        BarCodeActivity slipScreen = Robolectric.buildActivity(BarCodeActivity.class, slip).setup().get();
        String barcodeB = serverOrder("track_types", barcode).get("barcodeB").getAsString();
        // texts gathers every text in the layout, so it doesn't matter which view shows the code.
        assertTrue(texts(slipScreen.findViewById(R.id.Paypage_Layout)).contains(barcodeB));

        // A PayPal order starts the PaypalMEC checkout with request code 4.
        pay(paypal);
        ShadowActivity.IntentForResult checkout = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PaypalMEC.class.getName(), checkout.intent.getComponent().getClassName());
        assertEquals(4, checkout.requestCode);
    }

    @Test
    public void unpaidCardOrderOpensTheCardCheckoutOfThatOrder() throws Exception {
        String card = order("track_card", "credit_card", "500");
        openOrders("track_card", 1);
        pay(card);
        ShadowActivity.IntentForResult checkout = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PaypalMEC.class.getName(), checkout.intent.getComponent().getClassName());
        assertEquals(4, checkout.requestCode);
        // The server's redirect for this checkout's token names this order as the invoice number,
        // so the checkout was opened for this order.
        assertTrue(StubServer.paypalRedirect(token(checkout(checkout.intent))).contains("INVNUM=" + card));
    }

    // ---- payment screens ----

    @Test
    public void bankTransferResubmitsTheOrderWithTheRemittanceAccount() throws Exception {
        String atm = order("track_bank", "ATM", "1200");
        order("track_bank", "PayPalMEC", "400");
        // The city id is set before the screen opens; with id 3 the screen shows the second
        // message and the dollar_sg label.
        AppGlobalVariable.getInstance().setSelectCityDataId(3);
        openOrders("track_bank", 2);
        pay(atm);
        BankTransfer bank = Robolectric.buildActivity(BankTransfer.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(bank.getString(R.string.bank_transfer_message_2), text(bank, R.id.bankTransferMessage));
        // The total 1200 is shown with a thousands separator and two decimals.
        assertEquals("1,200.00", text(bank, R.id.remittance));
        assertEquals(bank.getString(R.string.dollar_sg), text(bank, R.id.remittanceDollar));

        EditText account = bank.findViewById(R.id.bankTransferRemittanceAccount);
        // A 3-digit account is refused with the enter-account alert, and the order's payment type
        // on the server stays ATM.
        account.setText("567");
        next(bank);
        assertEquals(bank.getString(R.string.bank_transfer_dialog_enter_remittance_account),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("ATM", serverOrder("track_bank", atm).get("payment_type").getAsString());

        // Four digits are accepted: the screen finishes with RESULT_OK and the server records
        // ATM-5678 along with the last four digits.
        account.setText("5678");
        next(bank);
        Wait.until("the transfer sent", bank::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bank).getResultCode());
        assertEquals("ATM-5678", serverOrder("track_bank", atm).get("payment_type").getAsString());
        assertEquals("5678", serverOrder("track_bank", atm).get("last_4_card_no").getAsString());
    }

    @Test
    public void bankTransferOfAnOrderNoLongerNewSaysSoAndCloses() throws Exception {
        String atm = order("track_bank_paid", "ATM", "500");
        order("track_bank_paid", "ATM", "600");
        openOrders("track_bank_paid", 2);
        pay(atm);
        BankTransfer bank = Robolectric.buildActivity(BankTransfer.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(bank.getString(R.string.bank_transfer_message_1), text(bank, R.id.bankTransferMessage));
        // Paying the order before Next makes the server report it as no longer new.
        StubServer.payOrder(atm);

        next(bank);
        Wait.until("the not-new dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && bank.getString(R.string.bank_transfer_dialog_is_not_new)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The negative button of the not-new alert closes the screen, and the payment type is left
        // as ATM.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Wait.until("the screen closed", bank::isFinishing);
        assertEquals("ATM", serverOrder("track_bank_paid", atm).get("payment_type").getAsString());
    }

    @Test
    public void paypalCheckoutTurnsTheReturnAddressIntoTheResult() throws Exception {
        String mec = order("track_paypal", "PayPalMEC", "800");
        order("track_paypal", "ATM", "300");
        openOrders("track_paypal", 2);
        pay(mec);
        // The same intent is used for three separate checkout screens, one for each way the buyer
        // can return.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;

        // Unpaid: the checkout page sends the buyer to the FAIL address, reported as not paid with its fields.
        PaypalMEC unpaid = checkout(intent);
        // Unpaid, the server's redirect goes to the failure address; the screen finishes with
        // RESULT_CANCELED and passes back ACK and the invoice number.
        returnTo(unpaid, StubServer.paypalRedirect(token(unpaid)));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());
        assertEquals("Failure", shadowOf(unpaid).getResultIntent().getStringExtra("ACK"));
        assertEquals(mec, shadowOf(unpaid).getResultIntent().getStringExtra("PAYMENTREQUEST_0_INVNUM"));

        PaypalMEC cancelled = checkout(intent);
        // Going to the cancel address with the token also ends as RESULT_CANCELED.
        returnTo(cancelled, AppConstants.getURL_PAYPAL_CANCEL() + "?token=" + token(cancelled));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        PaypalMEC paid = checkout(intent);
        // Paid first, the same redirect ends as RESULT_OK with ACK Success.
        StubServer.payOrder(mec);
        returnTo(paid, StubServer.paypalRedirect(token(paid)));
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        assertEquals("Success", shadowOf(paid).getResultIntent().getStringExtra("ACK"));
    }

    @Test
    public void paypalCheckoutRefusedByTheServerRaisesTheRetryDialog() throws Exception {
        String mec = order("track_paypal_refused", "PayPalMEC", "800");
        openOrders("track_paypal_refused", 1);
        pay(mec);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The server refuses to check out an order that is already paid, so the screen shows
        // Error_Dialog and never loads a page.
        StubServer.payOrder(mec); // paid meanwhile: the server refuses a second checkout
        PaypalMEC paypal = Robolectric.buildActivity(PaypalMEC.class, intent).setup().get();
        Wait.until("the retry dialog", () -> ShadowDialog.getLatestDialog() instanceof Error_Dialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf((WebView) paypal.findViewById(R.id.paypalMECWebView)).getLastLoadedUrl());
    }

    @Test
    public void orderWithoutPaymentTypeShowsItsOwnPaymentText() throws Exception {
        // An empty payment type still gets a payment text: the credit-card label.
        String untyped = order("track_untyped", "", "100");
        openOrders("track_untyped", 1);
        assertEquals(main.getString(R.string.credit_card_payment), text(row(untyped), R.id.orderTrackingPaymentTextView));
    }

    // ---- parcels and order detail ----

    @Test
    public void ztoParcelOpensItsTrackingPage() throws Exception {
        // The extra currency_code pair marks this order, once paid and shipped, as one that opens
        // ZtoResult.
        String cn = order("track_zto", "ATM", "120", "currency_code", "CNY");
        String unshipped = order("track_zto", "ATM", "90");
        StubServer.payOrder(cn);
        StubServer.shipOrder(cn, "75312345678901");
        openOrders("track_zto", 2);

        assertEquals(main.getString(R.string.order_status_delivery), text(row(cn), R.id.orderTrackingOrderStatus));
        // Only the shipped order shows the tracking button; the unshipped one hides it.
        assertEquals(View.GONE, row(unshipped).findViewById(R.id.orderViewConsumer).getVisibility());
        View track = row(cn).findViewById(R.id.orderViewConsumer);
        assertEquals(View.VISIBLE, track.getVisibility());
        track.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ZtoResult.class.getName(), intent.getComponent().getClassName());
        ZtoResult zto = Robolectric.buildActivity(ZtoResult.class, intent).setup().get();
        // ZtoResult loads a waybill page whose address carries the shipping number.
        assertEquals("https://m.zto.com/Waybill/Detail?id=75312345678901",
                shadowOf((WebView) zto.findViewById(R.id.postResultWebView)).getLastLoadedUrl());
    }

    @Test
    public void orderRowShowsItsPhotosAndParcel() throws Exception {
        // A gallery album with two photos, tied to the order through the cat_id pair.
        String album = album("JP-detail", 2);
        String shipped = order("track_detail", "ATM", "480", "cat_id", album);
        String other = order("track_detail", "ATM", "90");
        StubServer.payOrder(shipped);
        StubServer.shipOrder(shipped, "RR123456789TW");
        openOrders("track_detail", 2);

        // Tapping the row opens a detail alert titled with the order number, with one grid for
        // photos and one for parcels.
        tapRow(shipped);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shipped, shadowOf(dialog).getTitle().toString());
        GridView photos = dialog.findViewById(R.id.orderTrackingDetialGridView);
        // Waits until both photo cells exist and the second one has an image.
        Wait.until("the two photos", () -> photos.getChildCount() == 2
                && ((ImageView) photos.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
        GridView parcel = dialog.findViewById(R.id.orderTrackingDetialPostItemGridView);
        Wait.until("the parcel row", () -> parcel.getChildCount() == 1);
        assertEquals("RR123456789TW", text(parcel.getChildAt(0), R.id.postNumber));
        assertEquals(View.VISIBLE, parcel.getChildAt(0).findViewById(R.id.creationAtLinear).getVisibility());

        // Tapping the parcel starts PostResult, which loads a page whose address ends with the
        // mail number.
        parcel.performItemClick(parcel.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostResult.class.getName(), intent.getComponent().getClassName());
        PostResult post = Robolectric.buildActivity(PostResult.class, intent).setup().get();
        assertTrue(shadowOf((WebView) post.findViewById(R.id.postResultWebView)).getLastLoadedUrl().endsWith("&MAILNO=RR123456789TW"));

        // An order not yet sent, without photos: nothing to show or tap.
        dialog.dismiss();
        // An order without photos or shipment: the detail alert's parcel grid has no entries.
        tapRow(other);
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(other, shadowOf(none).getTitle().toString());
        assertEquals(0, ((GridView) none.findViewById(R.id.orderTrackingDetialPostItemGridView)).getAdapter().getCount());
    }

    // ---- helpers ----

    /** Signs in as user (by name), opens the drawer's order tracking and waits for its count orders. */
    private void openOrders(String user, int count) {
        // Only the user name is set, with no password, and that is enough for the order list to
        // load this user's orders.
        AppGlobalVariable.getInstance().setUserName(user);
        main = Robolectric.buildActivity(NavigationMain.class).setup().get();
        ListView drawer = main.findViewById(R.id.navigation_left_drawer);
        // Clicks drawer position 1 with a freshly built view for that position, which is the order
        // tracking entry.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        Wait.until(count + " orders", () -> {
            list = main.findViewById(R.id.orderTrackingListView);
            return list != null && list.getChildCount() == count;
        });
    }

    /**
     * A linear search over the laid-out rows; it fails the test with an AssertionError if the
     * order has no row.
     */
    private View row(String orderNumber) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (orderNumber.equals(text(list.getChildAt(i), R.id.orderTrackingOrderNumber))) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + orderNumber);
    }

    private void pay(String orderNumber) {
        row(orderNumber).findViewById(R.id.orderTrackingPaymentRelativeLayout).performClick();
    }

    private void tapRow(String orderNumber) {
        View row = row(orderNumber);
        // The adapter position is passed so that the list's item click listener receives the right
        // order.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects every TextView's text under view, depth first, each followed by a newline; any
     * other kind of leaf adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) sb.append(texts(group.getChildAt(i)));
        }
        return sb.toString();
    }

    /** The action bar's next (confirm) of a screen. */
    private static void next(AppCompatActivity activity) {
        // The Next button sits in the action bar's custom view, so the screen must have set a
        // support action bar with one.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout).performClick();
    }

    /**
     * Builds a checkout screen and waits until its WebView has been asked to load the checkout
     * address.
     */
    private static PaypalMEC checkout(Intent intent) {
        PaypalMEC paypal = Robolectric.buildActivity(PaypalMEC.class, intent).setup().get();
        Wait.until("the checkout page", () -> shadowOf((WebView) paypal.findViewById(R.id.paypalMECWebView)).getLastLoadedUrl() != null);
        return paypal;
    }

    private static String token(PaypalMEC paypal) {
        String url = shadowOf((WebView) paypal.findViewById(R.id.paypalMECWebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppConstants.getURL_PAYPAL()));
        // The token is whatever follows the PayPal base address, so a loaded address of that base
        // plus abc gives abc.
        return url.substring(AppConstants.getURL_PAYPAL().length());
    }

    /** The web page moves to url (the WebView does not load pages here, so its client is told). */
    private static void returnTo(PaypalMEC paypal, String url) {
        WebView web = paypal.findViewById(R.id.paypalMECWebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        assertTrue(paypal.isFinishing());
    }

    /** An order as the order screen creates it (two photo lines), plus extra name/value pairs. */
    private static String order(String user, String paymentType, String total, String... extra) throws Exception {
        // Two photo lines, product 11 twice and product 12 once, with prices 100 and 200.
        List<OrderDetailJsonData> details = Arrays.asList(
                new OrderDetailJsonData("1", "0", "11", "2", "100", "a.jpg"),
                new OrderDetailJsonData("2", "0", "12", "1", "200", "b.jpg"));
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        // An empty order number lets the server assign one, and that number is returned to the
        // caller.
        p.add(new BasicNameValuePair("order_number", ""));
        p.add(new BasicNameValuePair("username", user));
        p.add(new BasicNameValuePair("creation_date", "2024-05-06 07:08:09"));
        p.add(new BasicNameValuePair("discount_amt", "0"));
        p.add(new BasicNameValuePair("shipment_amt", "0"));
        p.add(new BasicNameValuePair("total_amt", total));
        p.add(new BasicNameValuePair("consignee", "Lin"));
        p.add(new BasicNameValuePair("consignee_tel", "0912345678"));
        p.add(new BasicNameValuePair("delivery_address", "1 Main Rd"));
        p.add(new BasicNameValuePair("order_detail_json", new Gson().toJson(details)));
        p.add(new BasicNameValuePair("name", "Lin"));
        // The telephone field is set to the user name.
        p.add(new BasicNameValuePair("tel", user));
        p.add(new BasicNameValuePair("note2", ""));
        p.add(new BasicNameValuePair("note", ""));
        p.add(new BasicNameValuePair("payment_type", paymentType));
        p.add(new BasicNameValuePair("discount_code", ""));
        // Extra strings are taken as name and value pairs, two at a time, so their count must be
        // even.
        for (int i = 0; i < extra.length; i += 2) p.add(new BasicNameValuePair(extra[i], extra[i + 1]));
        JsonObject reply = JsonParser.parseString(HttpUtils.doHttpsResponse(AppConstants.getURL_CREATE_ORDER(), p)).getAsJsonObject();
        // A stat other than 200 fails the test, with the reply in the message.
        assertEquals(reply.toString(), "200", reply.get("stat").getAsString());
        return reply.getAsJsonObject("result").get("order_number").getAsString();
    }

    private static JsonObject serverOrder(String user, String orderNumber) throws Exception {
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new BasicNameValuePair("username", user));
        // Fetches all of the user's orders and returns the one with this number; it fails the test
        // if none matches.
        JsonArray orders = JsonParser.parseString(HttpUtils.doGetResponse(AppConstants.getURL_GET_USERS_ALL_ORDERS_BY_USERNAME(), p))
                .getAsJsonObject().getAsJsonArray("result");
        for (JsonElement o : orders) {
            if (o.getAsJsonObject().get("order_number").getAsString().equals(orderNumber)) return o.getAsJsonObject();
        }
        throw new AssertionError("no order " + orderNumber);
    }

    /** A gallery album with count uploaded photos (as the order screen's upload leaves it); its id. */
    private static String album(String name, int count) throws Exception {
        // One cookie store is used for every request, so the session from the status call and the
        // login stays in force for the album and uploads.
        CookieStore cookies = new BasicCookieStore();
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new BasicNameValuePair("method", AppConstants.METHOD_GET_STATUS)); // the session first, as the app does
        HttpUtils.doHttpsCookieResponse(AppConstants.getURL_GET_STATUS(), p, cookies);
        p.clear();
        p.add(new BasicNameValuePair("method", AppConstants.METHOD_LOGIN));
        p.add(new BasicNameValuePair("username", "appadmin"));
        p.add(new BasicNameValuePair("password", "YOUR_ADMIN_PASSWORD"));
        HttpUtils.doHttpsCookieResponse(AppConstants.getURL__LOGIN(), p, cookies);
        p.clear();
        p.add(new BasicNameValuePair("method", AppConstants.METHOD_CATEGORIES_ADD));
        p.add(new BasicNameValuePair("name", name));
        // The new album's id comes from the reply's result object.
        String id = JsonParser.parseString(HttpUtils.doHttpsCookieResponse(AppConstants.getURL_CATEGORIES_ADD(), p, cookies))
                .getAsJsonObject().getAsJsonObject("result").get("id").getAsString();
        for (int i = 0; i < count; i++) {
            // Each upload is a 40 by 30 PNG with all pixels left at their default, named
            // photo0.png, photo1.png and so on.
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            String reply = HttpUtils.doMultipartCookieResponse(AppConstants.getURL_IMAGES_ADD_SIMPLE(), MultipartEntityBuilder.create()
                    .addTextBody("method", AppConstants.METHOD_IMAGES_ADD_SIMPLE)
                    .addTextBody("category", id)
                    .addBinaryBody("image", png.toByteArray(), ContentType.create("image/png"), "photo" + i + ".png")
                    .build(), cookies);
            // Each upload's reply must contain "ok", and the id returned is the one to give an
            // order as cat_id.
            assertTrue(reply, reply.contains("\"ok\""));
        }
        return id;
    }
}

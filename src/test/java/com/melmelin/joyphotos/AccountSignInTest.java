/*
 * Robolectric tests that drive the sign-in screen UserRegistration and the main screen's login
 * form against StubServer, which is started once per class. Each test opens screens through
 * open(), which records the controller in SCREENS so the @After method can destroy them and clear
 * the Facebook, QQ and WeChat accounts. A test clicks views and then polls with Wait.until for a
 * dialog, an SMS code or the screen finishing; waitForOrderForm also checks that the next started
 * activity is OrderInformation. The nested Http client checks results from the server side by
 * signing in to the gallery web service with its own session cookie, and it also creates accounts
 * and changes the administrator password.
 */
package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.JsonParser;
import com.melmelin.joyphotos.db.datamodel.AnniversayData;
import com.melmelin.joyphotos.photoprint.OrderInformation;
import com.melmelin.joyphotos.photoprint.ShoppingCart;
import com.melmelin.joyphotos.photoprint.UserRegistration;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import stubs.server.StubServer;

/** Sign-in and registration (UserRegistration), and the main screen's login form. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    /**
     * Runs once before all tests, so accounts one test registers stay on the server for the next;
     * each test here uses a mobile number no other test uses.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** The screens a test opened, destroyed after it as the phone would, so no sign-in answer reaches them later. */
    private static final List<ActivityController<UserRegistration>> SCREENS = new ArrayList<>();

    /**
     * Runs after each test, failed or not; the three setStandInAccount(null) calls undo the
     * accounts set by the Facebook, QQ and WeChat tests, so a later test starts without one.
     */
    @After
    public void signOutOfTheStandIns() {
        for (ActivityController<UserRegistration> screen : SCREENS) screen.destroy();
        SCREENS.clear();
        LoginManager.setStandInAccount(null);
        Tencent.setStandInAccount(null);
        WXAPIFactory.setStandInAccount(null);
    }

    // ---- SMS code ----

    @Test
    public void smsCodeIsRefusedWithoutMobileThenSentWithACountdown() {
        // The first click has an empty mobile field, so the non_mobile alert shows and the button
        // stays enabled.
        UserRegistration ur = open();
        TextView codeButton = ur.findViewById(R.id.userRegistrationMobileCodeBt);
        codeButton.performClick();
        closeAlert(ur.getString(R.string.non_mobile));
        assertTrue(codeButton.isEnabled());

        // A valid mobile starts the countdown: the button is disabled and reads 60, after 30
        // simulated seconds on the main looper it reads 30, and after 31 more (61 in all) it shows
        // the send text again and is enabled.
        requestCode(ur, "0911000001");
        assertFalse(codeButton.isEnabled());
        assertEquals("60", codeButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30", codeButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(ur.getString(R.string.send_mobile_code), codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());
    }

    // ---- sign in / register with mobile and code ----

    @Test
    public void mobileAndCodeRegisterThenSignInAgain() throws Exception {
        UserRegistration ur = open();
        requestCode(ur, "0911000002");
        // Prefixing the server's code with x makes it wrong, so the err_verify alert must be
        // closed before the right code is tried.
        sendCode(ur, "x" + StubServer.smsCode("0911000002"));
        closeAlert(ur.getString(R.string.err_verify));
        for (int run = 0; run < 2; run++) { // first a new account, then the same mobile again
            if (run > 0) {
                ur = open();
                requestCode(ur, "0911000002");
            }
            // Each pass ends when the screen finishes into OrderInformation; the kept password is
            // then checked by signing in from a separate Http client, so it must match the account
            // on the server.
            sendCode(ur, StubServer.smsCode("0911000002"));
            waitForOrderForm(ur);
            assertEquals("0911000002", AppGlobalVariable.getInstance().getUserName());
            assertEquals(10, AppGlobalVariable.getInstance().getUserPassword().length()); // the generated password
            assertTrue(new Http().login("0911000002", AppGlobalVariable.getInstance().getUserPassword()));
        }
    }

    @Test
    public void mobileAndCodeMistakesShowTheServersMessages() {
        // Three refusals in order: a five-digit mobile when a code is requested, Next with the
        // code field empty, and a number that never received a code, which gives
        // non_mobile_verify.
        UserRegistration ur = open();
        EditText mobile = ur.findViewById(R.id.userRegistrationMobile);
        mobile.setText("12345");
        ur.findViewById(R.id.userRegistrationMobileCodeBt).performClick();
        closeAlert(ur.getString(R.string.check_phone_right));
        next(ur).performClick();
        closeAlert(ur.getString(R.string.dialog_user_registration_please_fill_information));
        mobile.setText("0911000003"); // no code was ever sent to it
        sendCode(ur, "123456");
        closeAlert(ur.getString(R.string.non_mobile_verify));
        // After all three refusals the screen must still be open.
        assertFalse(ur.isFinishing());
    }

    // ---- the password dialog (shown when the gallery refuses the sign-in) ----

    @Test
    public void passwordDialogSignsInWithTheTypedPassword() throws Exception {
        // The account is registered first on its own screen, and the password kept there is the
        // one the dialog must later accept.
        String password = register("0911000006");
        UserRegistration ur = open();
        requestCode(ur, "0911000006");
        AlertDialog dialog;
        // While the administrator password is changed, the screen's sign-in is refused and the
        // error_password dialog appears; finally restores the password even if that wait fails, so
        // later admin logins in Http still work.
        setAdminPassword(ADMIN_PASSWORD, "changed");
        try {
            sendCode(ur, StubServer.smsCode("0911000006"));
            dialog = passwordDialog(null, ur.getString(R.string.error_password));
        } finally {
            setAdminPassword("changed", ADMIN_PASSWORD);
        }
        ((EditText) dialog.findViewById(R.id.passwordEditText)).setText("wrong");
        // A wrong password must bring up a new dialog with the same title, which passwordDialog
        // tells apart from the old one by identity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog = passwordDialog(dialog, ur.getString(R.string.error_password));
        ((EditText) dialog.findViewById(R.id.passwordEditText)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The right password finishes the screen into the order form, with that password kept in
        // AppGlobalVariable.
        waitForOrderForm(ur);
        assertEquals("0911000006", AppGlobalVariable.getInstance().getUserName());
        assertEquals(password, AppGlobalVariable.getInstance().getUserPassword());
    }

    @Test
    public void forgottenPasswordAsksAgainForAnUnknownNameThenSendsTheMail() throws Exception {
        register("0911000007");
        UserRegistration ur = open();
        requestCode(ur, "0911000007");
        AlertDialog dialog;
        setAdminPassword(ADMIN_PASSWORD, "changed");
        try {
            sendCode(ur, StubServer.smsCode("0911000007"));
            dialog = passwordDialog(null, ur.getString(R.string.error_password));
        } finally {
            setAdminPassword("changed", ADMIN_PASSWORD);
        }
        // The forgot link brings a forgot_password dialog; an unknown name brings a further
        // invalid_user_name dialog, and the registered mobile ends with the dialog_check_email
        // alert.
        dialog.findViewById(R.id.passwordForgotPassword).performClick();
        dialog = passwordDialog(dialog, ur.getString(R.string.forgot_password));
        ((EditText) dialog.findViewById(R.id.resetPasswordEditText)).setText("nobody");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog = passwordDialog(dialog, ur.getString(R.string.invalid_user_name));
        ((EditText) dialog.findViewById(R.id.resetPasswordEditText)).setText("0911000007");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        closeAlert(ur.getString(R.string.dialog_check_email));
    }

    // ---- leave ----

    @Test
    public void homeAndBackLeaveToTheCart() {
        // Both the action bar's home view and the Back key must start ShoppingCart and finish the
        // screen; a fresh screen is opened for the Back case because the first one has finished.
        UserRegistration ur = open();
        ur.getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarHomeLinearLayout).performClick();
        assertEquals(ShoppingCart.class.getName(), shadowOf(ur).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ur.isFinishing());
        ur = open();
        ur.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ShoppingCart.class.getName(), shadowOf(ur).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ur.isFinishing());
    }

    // ---- Facebook, QQ, WeChat ----

    @Test
    public void facebookSignInKeepsTheBirthdaysAsAnniversaries() throws Exception {
        UserRegistration ur = open();
        ur.findViewById(R.id.fbLogin).performClick();
        // Before the package is installed the button shows the fb_none toast instead of signing
        // in.
        assertEquals(ur.getString(R.string.fb_none), ShadowToast.getTextOfLatestToast());
        install(ur, "com.facebook.katana");
        // The account has its own birthday and three friends: Bob with a day and month only, Cy
        // with a full date and Dee with none. The user name must be fb_ plus the id, and one
        // happy_birth message must be saved for each person with a birthday, so Dee adds none.
        LoginManager.setStandInAccount(new JSONObject("{\"id\":\"1001\",\"name\":\"Ann\",\"birthday\":\"05/17/1990\","
                + "\"friends\":{\"data\":[{\"name\":\"Bob\",\"birthday\":\"01/02\"},"
                + "{\"name\":\"Cy\",\"birthday\":\"12/24/1985\"},{\"name\":\"Dee\"}]}}"));
        ur.findViewById(R.id.fbLogin).performClick();
        waitForOrderForm(ur);
        assertEquals("fb_1001", AppGlobalVariable.getInstance().getUserName());
        assertTrue(AppGlobalVariable.getInstance().getIsFBLogin());
        assertTrue(new Http().login("fb_1001", AppGlobalVariable.getInstance().getUserPassword()));
        Set<String> messages = new TreeSet<>();
        // Messages go into a sorted set so the comparison ignores the order they were stored in.
        for (AnniversayData a : AnniversayData.queryAll(AnniversayData.getDao(ur), false)) messages.add(a.getMsg());
        String birthday = ur.getString(R.string.happy_birth);
        assertEquals(new TreeSet<>(Arrays.asList("Ann" + birthday, "Bob" + birthday, "Cy" + birthday)), messages);
    }

    @Test
    public void qqSignIn() throws Exception {
        UserRegistration ur = open();
        ur.findViewById(R.id.qqLogin).performClick();
        assertEquals(ur.getString(R.string.qq_none), ShadowToast.getTextOfLatestToast());
        install(ur, "com.tencent.mobileqq");
        // Same pattern as Facebook: a toast until the package is installed, then the account id
        // becomes the qq_ user name.
        Tencent.setStandInAccount("A1B2C3");
        ur.findViewById(R.id.qqLogin).performClick();
        waitForOrderForm(ur);
        assertEquals("qq_A1B2C3", AppGlobalVariable.getInstance().getUserName());
        assertTrue(AppGlobalVariable.getInstance().getIsQQLogin());
        assertTrue(new Http().login("qq_A1B2C3", AppGlobalVariable.getInstance().getUserPassword()));
    }

    @Test
    public void weChatSignInThroughItsEntryScreen() throws Exception {
        UserRegistration ur = open();
        ur.findViewById(R.id.wxLogin).performClick();
        assertEquals(ur.getString(R.string.wechat_none), ShadowToast.getTextOfLatestToast());
        install(ur, "com.tencent.mm");
        WXAPIFactory.setStandInAccount("oWx42");
        ur.findViewById(R.id.wxLogin).performClick();
        // The click starts an activity; its intent is used to build WXEntryActivity, which must be
        // finishing right after setup, and its broadcast lets the waiting screen finish with wx_
        // plus the account id as the user name.
        Intent answer = shadowOf(ur).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        waitForOrderForm(ur);
        assertEquals("wx_oWx42", AppGlobalVariable.getInstance().getUserName());
        assertTrue(AppGlobalVariable.getInstance().getIsWxLogin());
        assertTrue(new Http().login("wx_oWx42", AppGlobalVariable.getInstance().getUserPassword()));
    }

    // ---- main screen: LoginFragement, log in and out from the drawer ----

    @Test
    public void drawerLogInThenLogOut() throws Exception {
        Http admin = new Http();
        // The account is created on the server first, with a first name and mobile added through
        // user_info_add, so the login form has an account to sign in to.
        String id = admin.addUser("drawer_ann", "pw1234");
        admin.post("api/user_info_add", "user_id=" + id + "&first_name=Ann&mobile=0911000010");
        final NavigationMain main = Robolectric.buildActivity(NavigationMain.class, new Intent()).setup().get();
        final ViewPager pager = main.findViewById(R.id.navigation_view_pager);
        // The pager is filled in the background, and six pages mark it ready; while nobody is
        // signed in, drawer row 2 reads log in.
        Wait.until("the product pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6);
        assertEquals(main.getString(R.string.navigation_drawer_titles_log_in), drawer(main, 2));
        EditText user = main.findViewById(R.id.loginUserNameEditText);
        EditText password = main.findViewById(R.id.loginPasswordEditText);
        main.findViewById(R.id.loginButton).performClick(); // nothing typed: a text for this form, not the sign-up's
        String fill = main.getString(R.string.dialog_user_registration_please_fill_information);
        assertFalse(fill.contains(main.getString(R.string.user_registration_code_hint)));
        closeAlert(fill);
        user.setText("drawer_ann");
        password.setText("wrong");
        // A wrong password must give the error_password alert.
        main.findViewById(R.id.loginButton).performClick();
        closeAlert(main.getString(R.string.error_password));
        password.setText("pw1234");
        main.findViewById(R.id.loginButton).performClick();
        // A good login shows the pager and hides the content frame, and the global user fields
        // then hold the name, password and first name.
        Wait.until("the product pages again", () -> pager.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.navigation_content_frame).getVisibility());
        AppGlobalVariable agv = AppGlobalVariable.getInstance();
        assertEquals("drawer_ann", agv.getUserName());
        assertEquals("pw1234", agv.getUserPassword());
        assertEquals("Ann", agv.getUserFirstName());

        // Row 2 now reads log out, and tapping it signs out to guest while the pager stays
        // visible.
        assertEquals(main.getString(R.string.navigation_drawer_titles_log_out), drawer(main, 2));
        assertEquals("guest", agv.getUserName());
        assertEquals(View.VISIBLE, pager.getVisibility());
    }

    // ---- helpers ----

    private static final String ADMIN_PASSWORD = "YOUR_ADMIN_PASSWORD";

    /** The screen as the cart opens it (no extras). */
    private static UserRegistration open() {
        // setup() takes the activity through create to resume and visible; the controller is kept
        // so @After can destroy it.
        SCREENS.add(Robolectric.buildActivity(UserRegistration.class, new Intent()).setup());
        return SCREENS.get(SCREENS.size() - 1).get();
    }

    private static void requestCode(UserRegistration ur, final String mobile) {
        ((EditText) ur.findViewById(R.id.userRegistrationMobile)).setText(mobile);
        ur.findViewById(R.id.userRegistrationMobileCodeBt).performClick();
        // The code request runs in the background; the wait ends once StubServer holds a code for
        // that mobile, which callers can then type.
        Wait.until("the SMS code", () -> StubServer.smsCode(mobile) != null);
    }

    private static void sendCode(UserRegistration ur, String code) {
        ((EditText) ur.findViewById(R.id.userRegistrationMobileCode)).setText(code);
        next(ur).performClick();
    }

    private static void waitForOrderForm(final UserRegistration ur) {
        // Finishing alone is not enough: the activity the screen started last must be
        // OrderInformation.
        Wait.until("the order form", () -> ur.isFinishing());
        assertEquals(OrderInformation.class.getName(), shadowOf(ur).getNextStartedActivity().getComponent().getClassName());
    }

    /** Registers the mobile through the screen; returns the password the app keeps. */
    private static String register(String mobile) {
        UserRegistration ur = open();
        requestCode(ur, mobile);
        sendCode(ur, StubServer.smsCode(mobile));
        waitForOrderForm(ur);
        return AppGlobalVariable.getInstance().getUserPassword();
    }

    private static View next(UserRegistration ur) {
        // Next lives in the action bar's custom view, not in the screen's layout.
        return ur.getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout);
    }

    private static void install(Activity activity, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registers the package with Robolectric's package manager, so the app sees that client as
        // installed; before this the Facebook, QQ and WeChat buttons show their none toasts.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Taps the drawer row; returns the text it showed. */
    private static String drawer(NavigationMain main, int position) {
        ListView list = main.findViewById(R.id.navigation_left_drawer);
        // getView builds a fresh row outside the list and performItemClick runs the list's click
        // listener with it; idling the main looper lets posted work finish before the text is
        // read.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) row.findViewById(R.id.navigationDrawerListTextView)).getText().toString();
    }

    /** Waits for a dialog other than the last one, with this title. */
    private static AlertDialog passwordDialog(final AlertDialog previous, final String title) {
        // Comparing by identity with previous tells a replacement dialog from the one just
        // clicked, even when both have the same title, as with two error_password dialogs in a
        // row.
        Wait.until(title, () -> alert() != null && alert() != previous
                && title.equals(String.valueOf(shadowOf(alert()).getTitle())));
        return alert();
    }

    private static void closeAlert(final String message) {
        // Waits for an alert whose message matches exactly, then presses its positive button to
        // dismiss it.
        Wait.until(message, () -> alert() != null && message.equals(String.valueOf(shadowOf(alert()).getMessage())));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void setAdminPassword(String from, String to) throws Exception {
        Http admin = new Http();
        // Logs in as appadmin with the old password, then sets user 1's password through
        // users.setInfo, which needs the session's pwg_token.
        assertTrue(admin.login("appadmin", from));
        admin.ws("method=pwg.users.setInfo&user_id=1&password=" + to + "&pwg_token=" + admin.token());
    }

    /** The last alert shown that is still up, not counting the progress spinner. */
    private static AlertDialog alert() {
        // Walks the shown dialogs from newest to oldest. ProgressDialog is a subclass of
        // AlertDialog, so it is excluded by name, and dialogs already dismissed are skipped
        // through isShowing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    /** The stand-in server as another client sees it (its own gallery session cookie). */
    private static final class Http {
        /**
         * Session cookie from the last Set-Cookie reply, sent with every later request of this
         * client, so a login made here holds only for this Http object.
         */
        private String cookie;

        boolean login(String user, String password) throws Exception {
            // Success is judged by the reply text containing the quoted word ok; any other reply
            // gives false.
            return ws("method=pwg.session.login&username=" + enc(user) + "&password=" + enc(password)).contains("\"ok\"");
        }

        String token() throws Exception {
            // Reads result.pwg_token from the session status; the token belongs to this client's
            // session, so login must come first.
            return JsonParser.parseString(ws("method=pwg.session.getStatus")).getAsJsonObject()
                    .getAsJsonObject("result").get("pwg_token").getAsString();
        }

        /** Adds a gallery account as the administrator; returns its id. */
        String addUser(String user, String password) throws Exception {
            assertTrue(login("appadmin", ADMIN_PASSWORD));
            String reply = ws("method=pwg.users.add&username=" + enc(user) + "&password=" + enc(password) + "&pwg_token=" + token());
            // The reply's result.users array holds the new account, and the id of its first entry
            // is returned as a string.
            return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("result").getAsJsonArray("users")
                    .get(0).getAsJsonObject().get("id").getAsString();
        }

        String ws(String form) throws Exception {
            return post("ws.php?format=json", form);
        }

        String post(String path, String form) throws Exception {
            // The form body is sent as given, so callers must encode values themselves, as login
            // and addUser do with enc; the body is written and closed before any header is read,
            // because reading the response completes the request.
            HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + path).openConnection();
            c.setDoOutput(true);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            String set = c.getHeaderField("Set-Cookie");
            // Only the name=value part before the first semicolon is kept.
            if (set != null) cookie = set.split(";")[0];
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            }
            return body.toString("UTF-8");
        }

        private static String enc(String s) throws Exception {
            return URLEncoder.encode(s, "UTF-8");
        }
    }
}

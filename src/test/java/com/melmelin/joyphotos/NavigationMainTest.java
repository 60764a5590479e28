/*
 * Robolectric tests of NavigationMain running against the stub server. They cover loading the
 * catalogue into the AppGlobalVariable singleton, the cart button, each drawer row, the Back
 * confirmation, logging out, the version-check dialogs, and rebuilding tabs after the shop was
 * unreachable. The package-level helpers idle, drawer, content and actionBar are also called by
 * CityLanguageTest. openMain polls with Wait.until until the pager, the catalogue lists and the
 * progress dialogs have settled, so tests that call it start from a loaded screen. Dialogs are
 * read through Robolectric's dialog shadows, and idle is called after clicks whose work is posted
 * to the main looper.
 */
package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.fragement.AnniversaryFragement;
import com.melmelin.joyphotos.fragement.LoginFragement;
import com.melmelin.joyphotos.fragement.OrderTrackingFragement;
import com.melmelin.joyphotos.fragement.SelectCityLanguageFragement;
import com.melmelin.joyphotos.fragement.WebViewFragement;
import com.melmelin.joyphotos.photoprint.ShoppingCart;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.Error_Dialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The main screen (NavigationMain): catalogue, sizes, cart, drawer, Back, update check. */
@RunWith(RobolectricTestRunner.class)
public class NavigationMainTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted fragment transactions and click
        // handlers finish before the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loading() {
        // A showing ProgressDialog counts as a load still running. Dialogs that were shown and
        // since dismissed stay in the list but fail isShowing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    /** The main screen as StartAd's start area opens it, once its catalogue has loaded. */
    static NavigationMain openMain() {
        final NavigationMain main = Robolectric.buildActivity(NavigationMain.class,
                new Intent(RuntimeEnvironment.getApplication(), NavigationMain.class)).setup().get();
        final ViewPager pager = main.findViewById(R.id.navigation_view_pager);
        final AppGlobalVariable g = AppGlobalVariable.getInstance();
        // The screen counts as loaded only once the pager has an adapter, the size, type,
        // coaster-frame and gift lists are non-empty, and no progress dialog is showing.
        Wait.until("the catalogue", () -> pager.getAdapter() != null && !g.getListPhotoSizeData().isEmpty()
                && !g.getListTypeData().isEmpty() && !g.getListCoasterFrameData().isEmpty()
                && !g.getListPeripheralPhotoSizeData().isEmpty() && !loading());
        return main;
    }

    static void drawer(NavigationMain main, int position) {
        ListView drawer = main.findViewById(R.id.navigation_left_drawer);
        // Builds the row view for the position through the adapter and clicks it, passing the
        // position as both position and id. It then idles so the fragment swap is committed before
        // content() reads the frame.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    static Fragment content(NavigationMain main) {
        // Returns the fragment currently in the content frame; tests check its class to see which
        // page a drawer row opened.
        return main.getSupportFragmentManager().findFragmentById(R.id.navigation_content_frame);
    }

    static View actionBar(NavigationMain main, int id) {
        // Searches inside the action bar's custom view, where the title and cart button live,
        // rather than in the activity layout.
        return main.getSupportActionBar().getCustomView().findViewById(id);
    }

    private static String drawerLabel(NavigationMain main, int position) {
        ListView drawer = main.findViewById(R.id.navigation_left_drawer);
        // Builds a fresh row view for the position, so the label reflects the current sign-in
        // state, e.g. log in versus log out at row 2.
        return ((TextView) drawer.getAdapter().getView(position, null, drawer)
                .findViewById(R.id.navigationDrawerListTextView)).getText().toString();
    }

    private static List<String> names(List<PhotoSizeData> sizes) {
        List<String> names = new ArrayList<String>();
        for (PhotoSizeData size : sizes) names.add(size.getName());
        return names;
    }

    @Test
    public void catalogueFillsTheProductListsAndTheCartButtonOpensTheCart() {
        NavigationMain main = openMain();
        AppGlobalVariable g = AppGlobalVariable.getInstance();
        assertEquals(6, g.getListPrintProductTypeData().size()); // five printing types and the gifts page
        assertEquals(3, g.getListPhotoSizeData().size());
        PhotoSizeData fourBySix = g.getListPhotoSizeData().get(0);
        assertEquals("4x6 相片", fourBySix.getName());
        assertEquals(6f, fourBySix.getWidth(), 0f); // the server's 4 x 6, turned: the long side across
        assertEquals(4f, fourBySix.getHeight(), 0f);
        assertEquals(2, g.getListLaminatingPrintsPhotoSizeData().size());
        assertEquals(2, g.getListMugsPhotoSizeData().size());
        assertEquals(2, g.getListCoasterPhotoSizeData().size());
        assertEquals(2, g.getListSmallPrintsPhotoSizeData().size());
        List<String> gifts = names(g.getListPeripheralPhotoSizeData()); // by sort order
        assertEquals("[4x6 相本, 賀卡組, 皮革相本, 明信片組]", gifts.toString());
        assertEquals(3, g.getListPrintFrameData().size());
        assertEquals(2, g.getListHeadFrameData().size());
        assertEquals(2, g.getListMugsFrameData().size());
        assertFalse(g.getListTypeData().isEmpty());

        // The cart button starts ShoppingCart, stores NavigationMain's class name as the cart's
        // parent, and finishes the main screen.
        actionBar(main, R.id.commonActionBarNextLinearLayout).performClick();
        assertEquals(ShoppingCart.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NavigationMain.class.getName(), g.getShoppingCartParentClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerEntriesOpenTheirPages() {
        NavigationMain main = openMain();
        drawer(main, 1); // order tracking, as a guest
        assertTrue(content(main) instanceof LoginFragement);
        drawer(main, 2); // log in
        assertTrue(content(main) instanceof LoginFragement);

        drawer(main, 3); // share
        // Row 3 starts a chooser that wraps an ACTION_SEND intent whose text is the share_url
        // string.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));

        // pages[i] is the URL expected when positions[i] is clicked. Each of rows 4, 5 and 8 must
        // show a WebViewFragement whose shadow WebView last loaded that URL.
        String[] pages = {"http://www.photo-shop.example/index.php?/page/contact",
                main.getString(R.string.statement_url), main.getString(R.string.policy_new_url)};
        int[] positions = {4, 5, 8};
        for (int i = 0; i < pages.length; i++) {
            drawer(main, positions[i]);
            assertTrue(content(main) instanceof WebViewFragement);
            WebView web = content(main).getView().findViewById(R.id.webViewFragementWebView);
            assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
        }
        // Row 6 opens the city-and-language page. Row 7 opens the anniversary page and hides the
        // product view pager.
        drawer(main, 6);
        assertTrue(content(main) instanceof SelectCityLanguageFragement);
        drawer(main, 7);
        assertTrue(content(main) instanceof AnniversaryFragement);
        assertEquals(View.GONE, main.findViewById(R.id.navigation_view_pager).getVisibility());
        assertEquals("v1.0", drawerLabel(main, 9)); // the version row opens nothing
        // Clicking the version row leaves the anniversary page in place and starts no activity.
        drawer(main, 9);
        assertTrue(content(main) instanceof AnniversaryFragement);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Back asks first; Stay keeps the screen, Leave closes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_exit_confirm), shadowOf(ask).getMessage().toString());
        // The positive button is Stay, so after idling the activity is not finishing. The second
        // Back press uses the negative button, Leave, which finishes it.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void signedInAccountSeesItsOrdersAndLogsOut() {
        AppGlobalVariable g = AppGlobalVariable.getInstance();
        // Credentials are set before openMain, so the drawer is built for a signed-in account: row
        // 2 reads log out and row 1 opens OrderTrackingFragement instead of the login page.
        g.setUserName("amy");
        g.setUserPassword("secret");
        NavigationMain main = openMain();
        assertEquals(main.getString(R.string.navigation_drawer_titles_log_out), drawerLabel(main, 2));
        drawer(main, 1);
        assertTrue(content(main) instanceof OrderTrackingFragement);

        drawer(main, 2); // log out
        // Logging out sets the user to guest with an empty password, relabels row 2 as log in, and
        // makes the view pager visible again.
        assertEquals("guest", g.getUserName());
        assertEquals("", g.getUserPassword());
        assertEquals(main.getString(R.string.navigation_drawer_titles_log_in), drawerLabel(main, 2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_view_pager).getVisibility());
    }

    private static String latestTitle() {
        // Returns null when no alert dialog has been shown yet, so the Wait.until conditions can
        // compare it with equals without a null check.
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return latest == null ? null : String.valueOf(shadowOf(latest).getTitle());
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdateAndAnUnreadableOneOffersARetry() {
        StubServer.publishVersion("2.0", "0"); // not a number the app can read
        // The finally block publishes "1", "0" again, so the versions set here don't stay on the
        // stub server for later tests.
        try {
            final NavigationMain main = Robolectric.buildActivity(NavigationMain.class,
                    new Intent(RuntimeEnvironment.getApplication(), NavigationMain.class)).setup().get();
            // An unreadable version makes the activity show an Error_Dialog. Its textView10
            // control retries, and by then the server publishes "2", which produces the update
            // offer.
            Wait.until("the retry dialog", () -> ShadowDialog.getLatestDialog() instanceof Error_Dialog);
            StubServer.publishVersion("2", "0");
            ShadowDialog.getLatestDialog().findViewById(R.id.textView10).performClick(); // retry
            Wait.until("the update offer", () -> main.getString(R.string.dialog_is_update_title).equals(latestTitle()));
            AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(View.VISIBLE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility()); // later
            // Accepting the offer starts ACTION_VIEW on the server's download.html and finishes
            // the activity.
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.parse(StubServer.BASE + "download.html"), install.getData());
            assertTrue(main.isFinishing());

            StubServer.publishVersion("3", "1"); // a forced update has no "later"
            final NavigationMain second = Robolectric.buildActivity(NavigationMain.class,
                    new Intent(RuntimeEnvironment.getApplication(), NavigationMain.class)).setup().get();
            Wait.until("the forced update", () -> second.getString(R.string.dialog_update_now_title).equals(latestTitle()));
            AlertDialog forced = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // With the second argument "1", the dialog carries the update-now title, hides the
            // negative button, and cannot be cancelled.
            assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            assertFalse(shadowOf(forced).isCancelable());
        } finally {
            StubServer.publishVersion("1", "0");
        }
    }

    @Test
    public void yesAfterTheShopWasDownBuildsTheProductTabs() {
        java.net.ProxySelector direct = java.net.ProxySelector.getDefault(); // the shop down: every request refused
        java.net.ProxySelector.setDefault(java.net.ProxySelector.of(new java.net.InetSocketAddress("127.0.0.1", 1)));
        final NavigationMain main;
        try {
            main = Robolectric.buildActivity(NavigationMain.class,
                    new Intent(RuntimeEnvironment.getApplication(), NavigationMain.class)).setup().get();
            Wait.until("the retry dialogs", () -> !loading());
        } finally {
            java.net.ProxySelector.setDefault(direct); // the shop back
        }
        // Answers every Error_Dialog that is still showing with its textView10 control. This
        // retries now that the shop is reachable, and once loading stops the action bar must hold
        // six tabs.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Error_Dialog && d.isShowing()) d.findViewById(R.id.textView10).performClick(); // yes
        }
        Wait.until("the catalogue", () -> !loading());
        assertEquals(6, main.getSupportActionBar().getTabCount()); // five printing types and the gifts page
    }
}

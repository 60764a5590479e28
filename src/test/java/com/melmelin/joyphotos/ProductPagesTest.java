/*
 * Robolectric tests that drive the NavigationMain product pager against the catalogue served by
 * StubServer. Each test gets its screen from ProductScreens.catalogue, which waits until the pager
 * has six pages and the first size list has rows. Tests then turn to a page with
 * ProductScreens.page and read the rows of that page's size ListView. Rows are checked both as
 * laid-out children and as views built through the adapter's getView. Taps are synthesized as
 * down/up touch pairs, and a zero-travel tap on a plain size starts SelectPhotoFolder, finishes
 * the screen and leaves the size in the AppGlobalVariable singleton.
 */
package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelin.joyphotos.photoprint.SelectPhotoFolder;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import stubs.server.StubServer;

/** The five size pages of the product pager (prints, laminated, mugs, coasters, small prints). */
@RunWith(RobolectricTestRunner.class)
public class ProductPagesTest {
    /**
     * Runs once before any test in the class, so every screen built below can load its sizes and
     * prices from the server.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the row has no view with that id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Goes through ProductScreens.page, so reading a page's list also makes that page the pager's
     * current one.
     */
    private static ListView sizes(NavigationMain main, int page) {
        return ProductScreens.page(main, page).getView().findViewById(R.id.printSizeListView);
    }

    @Test
    public void eachSizePageListsTheServersSizesAndATapOpensPhotoSelection() {
        NavigationMain main = ProductScreens.catalogue();
        // Pager page -> the stand-in's sizes of that page's product type, in its order.
        String[][] names = {{"4x6 相片", "5x7 相片", "8x10 相片"}, null, {"4x6 護貝相片", "A4 護貝相片"},
                {"白色馬克杯", "變色馬克杯"}, {"圓形杯墊", "方形杯墊"}, {"一吋證件照", "二吋證件照"}};
        // Page 1 is skipped; its entry in names is null, so visiting it would throw at
        // names[page].length.
        for (int page : new int[] {0, 2, 3, 4, 5}) {
            final ListView list = sizes(main, page);
            // Waiting for the first row's background bitmap makes sure the list is bound and laid
            // out before its rows are counted.
            Wait.until("the picture of page " + page, () -> list.getChildCount() > 0
                    && ProductScreens.hasPicture((ImageView) list.getChildAt(0).findViewById(R.id.photoSizeBackgroudImageView)));
            // The adapter count is used rather than getChildCount, which only covers rows that are
            // laid out.
            assertEquals(names[page].length, list.getAdapter().getCount());
            for (int i = 0; i < names[page].length; i++) {
                // Passing null as convertView builds a fresh row for position i, so rows that are
                // not on screen can be checked too.
                assertEquals(names[page][i], text(list.getAdapter().getView(i, null, list), R.id.photoSizeTextView));
            }
        }
        // The price line: special price for any amount, from an amount on, or the regular price.
        ListView prints = sizes(main, 0);
        String from = main.getString(R.string.photo_size_ago), pieces = main.getString(R.string.photo_size_piece);
        // Row 0 shows a special price for any amount, row 1 a special price from 20 pieces on, and
        // row 2 the regular price; the first two strings come from resources, so they work in any
        // app language.
        String[] prices = {"NT$6.00", from + "20" + pieces + "NT$15.00", "NT$60.00"};
        for (int i = 0; i < 3; i++) {
            assertEquals(prices[i], text(prints.getAdapter().getView(i, null, prints), R.id.photoSizeSpecialPriceTextView));
        }

        // A dx of 0 lifts the finger where it went down, which the row treats as a tap.
        ProductScreens.touch(prints.getChildAt(0).findViewById(R.id.photoSizeBackgroudRelativeLayout), 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectPhotoFolder.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("4x6 相片", AppGlobalVariable.getInstance().getPhotoSizeData().getName());
    }

    @Test
    public void aDragOpensNothingAndASizeWithAMinimumAmountAsksFirst() {
        NavigationMain main = ProductScreens.catalogue();
        final ListView prints = sizes(main, 0);
        // Lifting 200 pixels to the right of the touch-down point counts as a drag: no activity
        // starts and the screen stays open.
        ProductScreens.touch(prints.getChildAt(0).findViewById(R.id.photoSizeBackgroudRelativeLayout), 200);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // Scrolls so the 8x10 row is the first visible child; the wait is needed because the list
        // only lays out that row on a later pass, and until then getChildAt(0) would still be the
        // 4x6 row.
        prints.setSelection(2);
        Wait.until("the 8x10 row", () -> prints.getFirstVisiblePosition() == 2 && prints.getChildCount() > 0);
        ProductScreens.touch(prints.getChildAt(0).findViewById(R.id.photoSizeBackgroudRelativeLayout), 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        // The message is built as front text + minimum amount + back text, and 2 is the 8x10
        // size's minimum in the server's data.
        AlertDialog moq = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_minimum_amount_front) + "2" + main.getString(R.string.dialog_minimum_amount_back),
                shadowOf(moq).getMessage().toString());
        moq.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm handler's follow-up work is posted, so the main looper is drained before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelectPhotoFolder.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("8x10 相片", AppGlobalVariable.getInstance().getPhotoSizeData().getName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPriceOfAThousandOrMoreShowsAndItsSizeCanBeChosen() {
        NavigationMain main = ProductScreens.catalogue();
        final ListView mugs = sizes(main, 3);
        Wait.until("the mugs", () -> mugs.getChildCount() > 0);
        // 1500 is formatted without a thousands separator, with two decimals.
        assertEquals("NT$1500.00", text(mugs.getChildAt(0), R.id.photoSizeSpecialPriceTextView));
        AppGlobalVariable.getInstance().setSelectCityDataId(4);
        // City 4 switches the symbol to ¥; a row newly built by getView shows it, while the
        // laid-out child keeps its old text until it is bound again.
        assertEquals("¥1500.00", text(mugs.getAdapter().getView(0, null, mugs), R.id.photoSizeSpecialPriceTextView));
        // The tap goes to the laid-out child, so choosing the size does not depend on the currency
        // shown.
        ProductScreens.touch(mugs.getChildAt(0).findViewById(R.id.photoSizeBackgroudRelativeLayout), 0);
        assertEquals(SelectPhotoFolder.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("白色馬克杯", AppGlobalVariable.getInstance().getPhotoSizeData().getName());
    }

    @Test
    public void pricesFollowTheChosenCitysCurrency() {
        NavigationMain main = ProductScreens.catalogue();
        ListView prints = sizes(main, 0);
        String from = main.getString(R.string.photo_size_ago), pieces = main.getString(R.string.photo_size_piece);
        // Only the currency symbol follows the city (3 gives S$, 4 gives ¥); the amount and the
        // minimum count are unchanged.
        AppGlobalVariable.getInstance().setSelectCityDataId(3);
        assertEquals(from + "20" + pieces + "S$15.00", text(prints.getAdapter().getView(1, null, prints), R.id.photoSizeSpecialPriceTextView));
        AppGlobalVariable.getInstance().setSelectCityDataId(4);
        assertEquals("¥60.00", text(prints.getAdapter().getView(2, null, prints), R.id.photoSizeSpecialPriceTextView));
    }

    /**
     * Returns the controller instead of the activity, so a test can recreate or destroy the screen
     * itself.
     */
    private static ActivityController<NavigationMain> screen() {
        return Robolectric.buildActivity(NavigationMain.class, new Intent(RuntimeEnvironment.getApplication(), NavigationMain.class)).setup();
    }

    @Test
    public void aRecreatedScreenListsTheSizesOnItsPages() {
        ActivityController<NavigationMain> screen = screen();
        ProductScreens.catalogue(screen);
        // recreate() replaces the activity, so the pages are waited for again on the new instance.
        NavigationMain main = ProductScreens.catalogue(screen.recreate());
        assertEquals(3, sizes(main, 0).getAdapter().getCount());
        assertEquals(2, sizes(main, 3).getAdapter().getCount());
    }

    @Test
    public void aRecreatedScreenClosesWithPagesItNeverShowedAgain() {
        ActivityController<NavigationMain> screen = screen();
        ViewPager pager = ProductScreens.catalogue(screen).findViewById(R.id.navigation_view_pager);
        pager.setCurrentItem(5, false); // swipes that have come to rest
        pager.setCurrentItem(2, false); // pages 0, 4 and 5 are put aside
        // Runs the pager's pending fragment transactions so the pages set aside are actually
        // detached before the recreate.
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager restored = screen.recreate().get().findViewById(R.id.navigation_view_pager);
        Wait.until("the pages", () -> restored.getAdapter() != null && restored.findViewById(R.id.printSizeListView) != null);
        // The point of the test is that closing the restored screen with those detached pages goes
        // through without an exception.
        screen.pause().stop().destroy();
        assertTrue(screen.get().isDestroyed());
    }

    @Test
    public void aCommaDecimalPhoneShowsTheRecycledRowsOwnPriceAndSize() {
        NavigationMain main = ProductScreens.catalogue();
        ListView prints = sizes(main, 0);
        View row = prints.getAdapter().getView(0, null, prints);
        // The default locale is restored in finally so later tests keep the phone's locale even if
        // getView throws.
        Locale phone = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Rebinds the row built for 4x6 as convertView for the 8x10 under a locale with a
            // decimal comma; the price below still uses a dot.
            row = prints.getAdapter().getView(2, row, prints);
        } finally {
            Locale.setDefault(phone);
        }
        assertEquals("NT$60.00", text(row, R.id.photoSizeSpecialPriceTextView));
        // The row is the 8x10's now: a tap asks for its minimum amount instead of opening 4x6.
        ProductScreens.touch(row.findViewById(R.id.photoSizeBackgroudRelativeLayout), 0);
        // No activity starts because the recycled row now carries the 8x10 size, whose minimum
        // amount dialog comes first.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

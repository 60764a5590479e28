/*
 * A Robolectric test of app start: StartAd shows its start area, the dialog it opens is confirmed,
 * and tapping the area starts NavigationMain, whose pager must fill with six product pages loaded
 * from the stub server.
 */
package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void server() {
        // Starts the stub server once, before StartAd loads anything from it.
        StubServer.start();
    }

    @Test
    public void startAreaOpensMainScreenWithTheProductTypes() {
        StartAd startAd = Robolectric.buildActivity(StartAd.class).setup().get();
        final View startArea = startAd.findViewById(R.id.startPhotoPrintRelativeLayout);
        // Waits for the start area to become visible; the dialog confirmed next has appeared by
        // then.
        Wait.until("the start area", () -> startArea.getVisibility() == View.VISIBLE);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Tapping the area must start NavigationMain, and that intent is used to build it.
        startArea.performClick();
        Intent next = shadowOf(startAd).getNextStartedActivity();
        assertEquals(NavigationMain.class.getName(), next.getComponent().getClassName());
        NavigationMain main = Robolectric.buildActivity(NavigationMain.class, next).setup().get();
        final ViewPager pager = main.findViewById(R.id.navigation_view_pager);
        // The stand-in's five printing types, and the peripheral page for its non-printing ones.
        Wait.until("the product pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6);
        // The first page is the general prints page.
        assertEquals(main.getString(R.string.page_titles_general_prints), pager.getAdapter().getPageTitle(0));
    }
}

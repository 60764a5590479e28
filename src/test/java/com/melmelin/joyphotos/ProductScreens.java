package com.melmelin.joyphotos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Steps the product tests share: the catalogue screen as the start screen opens it, its pages, taps. */
final class ProductScreens {
    private ProductScreens() {
    }

    /** NavigationMain started with the start screen's intent, once the stand-in's catalogue is on its pages. */
    static NavigationMain catalogue() {
        return catalogue(Robolectric.buildActivity(NavigationMain.class,
                new Intent(RuntimeEnvironment.getApplication(), NavigationMain.class)).setup());
    }

    /** The same, for a screen already started (or recreated) through its controller. */
    static NavigationMain catalogue(ActivityController<NavigationMain> screen) {
        NavigationMain main = screen.get();
        final ViewPager pager = main.findViewById(R.id.navigation_view_pager);
        // The adapter may arrive late, and the pager has six pages once the catalogue is in.
        Wait.until("the product pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6);
        final ListView prints = page(main, 0).getView().findViewById(R.id.printSizeListView);
        // Later steps use getChildAt(0), so the rows must be both in the adapter and laid out.
        Wait.until("the print sizes", () -> prints.getAdapter().getCount() > 0 && prints.getChildCount() > 0);
        return main;
    }

    /** Turns the pager to a page, as a tab tap does, and returns its fragment. */
    static Fragment page(NavigationMain main, int index) {
        ViewPager pager = main.findViewById(R.id.navigation_view_pager);
        // Idling runs the work that setCurrentItem posts, so the page's fragment gets created.
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        // The fragment is returned only once it has a view, because callers search that view at
        // once.
        Wait.until("page " + index, () -> fragment.getView() != null);
        return fragment;
    }

    /** A finger put down on a view and lifted dx pixels further right. */
    static void touch(View view, float dx) {
        // Both events use the same down time, with the lift 50 ms later. The finger goes down at
        // the centre and is lifted dx pixels to the right.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // The events go straight to the view, so a parent list or pager never sees them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** A tap on a list row, through the list's own touch handling. */
    static void tapRow(ListView list, View row) {
        long now = SystemClock.uptimeMillis();
        // y is measured from the row's top inside the list, so the row must be a child currently
        // laid out.
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 500 ms lets the list's delayed press and click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Only a decoded bitmap counts, so a drawable of any other type means no picture yet.
     */
    static boolean hasPicture(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    /**
     * Gives the resource id the background was created from.
     */
    static int drawableOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}

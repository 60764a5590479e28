/*
 * Robolectric tests of the StartAd start screen and of MyFirebaseMessagingService, running against
 * StubServer. They cover the timed picture slideshow and its dots, the consent dialog with its two
 * statements and the first-run flag it leaves in AppGlobalVariable, and the promo picture passed
 * in the "GcmIntentService" extra. They also cover how permission results lead to push token
 * registration and the reminder service, and how a push message becomes a notification that opens
 * StartAd. Time is moved on by idling the paused main looper, and the slideshow's ViewPager is
 * told to compute its scroll so page changes settle. AppGlobalVariable is a singleton, so tests
 * set the flags they rely on.
 */
package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melmelin.joyphotos.alarm.LongRunningService;
import com.melmelin.joyphotos.fcm.MyFirebaseMessagingService;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Arrays;

import stubs.server.StubServer;

/** The start screen (StartAd) and the push messages that lead to it. */
@RunWith(RobolectricTestRunner.class)
public class StartAdTest {
    /**
     * Started once for the class; the slides, statements, promo pictures and token registration
     * all talk to this server.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static void idle() {
        // Runs only the main-looper tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the screen; the pager's scroll is finished as its frames would. */
    private static void waitFor(Duration d, ViewPager pager) {
        // Moves the clock on by d so the slideshow's timer fires, then lets the pager apply its
        // scroll for the new time, which in the tests leaves it on the new page.
        shadowOf(Looper.getMainLooper()).idleFor(d);
        pager.computeScroll();
    }

    private static int drawn(View v) {
        // Gives the resource id the background drawable was created from, which tells a red dot
        // from a black one.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static AlertDialog latestAlert() {
        // Throws ClassCastException if the most recent dialog is not an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void touch(View v, int action) {
        // Calls the pager's own OnTouchListener directly, so the event never goes through
        // dispatch; it throws NullPointerException if no listener is set.
        shadowOf(v).getOnTouchListener().onTouch(v, MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    @Test
    public void slideshowShowsTheServerPicturesAndAdvancesItsDotsUnlessHeld() {
        final StartAd startAd = Robolectric.buildActivity(StartAd.class).setup().get();
        final ViewPager pager = startAd.findViewById(R.id.imageWallViewpager);
        LinearLayout dots = startAd.findViewById(R.id.startContentPointLinearLayout);
        // One dot per slide, with the dot of the current slide red.
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.red_point, drawn(dots.getChildAt(0)));
        // The downloaded picture replaces the bundled one on the first page.
        Wait.until("the first slide from the server", () -> startAd.imagesCache.get(startAd.urls.get(0)) != null
                && ((ImageView) pager.getChildAt(0)).getTag() == startAd.imagesCache.get(startAd.urls.get(0)));

        // Five seconds moves the slideshow one page: dot 0 turns black and dot 1 red.
        waitFor(Duration.ofSeconds(5), pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.black_point, drawn(dots.getChildAt(0)));
        assertEquals(R.drawable.red_point, drawn(dots.getChildAt(1)));

        // A finger on the pictures holds the slideshow; lifting it starts the 5 s again.
        touch(pager, MotionEvent.ACTION_DOWN);
        // Twelve seconds spans more than two intervals, and the pager stays on page 1 while the
        // finger is down.
        waitFor(Duration.ofSeconds(12), pager);
        assertEquals(1, pager.getCurrentItem());
        touch(pager, MotionEvent.ACTION_UP);
        // Lifting restarts a full interval, so exactly five seconds later the pager is on page 2.
        waitFor(Duration.ofSeconds(5), pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.red_point, drawn(dots.getChildAt(2)));
    }

    @Test
    public void consentShowsBothStatementsAndDisagreeLeavesWhileAgreeIsKept() {
        StartAd first = Robolectric.buildActivity(StartAd.class).setup().get();
        final View startArea = first.findViewById(R.id.startPhotoPrintRelativeLayout);
        // The consent dialog is checked only once the start area is visible, which is when it has
        // been shown.
        Wait.until("the start area", () -> startArea.getVisibility() == View.VISIBLE);
        String[] names = {first.getString(R.string.read_statement_1), first.getString(R.string.read_statement_2)};
        String[] pages = {first.getString(R.string.policy_new_url), first.getString(R.string.statement_url)};
        // For each statement, finds the clickable span whose text is that statement's name, opens
        // its WebView page, and closes that page again.
        for (int i = 0; i < 2; i++) {
            AlertDialog consent = latestAlert();
            assertEquals(first.getString(R.string.navigation_drawer_titles_statement), shadowOf(consent).getTitle().toString());
            TextView text = (TextView) ((ViewGroup) shadowOf(consent).getView()).getChildAt(0);
            Spanned spanned = (Spanned) text.getText();
            ClickableSpan link = null;
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (names[i].equals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString())) {
                    link = span;
                }
            }
            assertNotNull(names[i], link);
            link.onClick(text);
            AlertDialog page = latestAlert();
            WebView web = (WebView) ((ViewGroup) shadowOf(page).getView()).getChildAt(0);
            assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
            page.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // Closing a statement page shows a new consent dialog, so the latest dialog must
            // differ from the page and be showing.
            assertTrue("back to the consent", latestAlert() != page && latestAlert().isShowing());
        }
        // Disagreeing finishes the screen and leaves the first-run flag set.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(first.isFinishing());
        assertTrue(AppGlobalVariable.getInstance().getIsFirstAndNonCheckStatement());

        // Because the flag is still set, a second StartAd asks for consent again; agreeing clears
        // the flag and keeps the screen open.
        StartAd second = Robolectric.buildActivity(StartAd.class).setup().get();
        final View secondArea = second.findViewById(R.id.startPhotoPrintRelativeLayout);
        Wait.until("the start area again", () -> secondArea.getVisibility() == View.VISIBLE);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(false, AppGlobalVariable.getInstance().getIsFirstAndNonCheckStatement());
        assertTrue(!second.isFinishing());
    }

    @Test
    public void pushPromoPictureOpensInADialogAndAnEmptyOneIsSkipped() {
        // Clearing the flag keeps the consent dialog away, so any dialog that appears comes from
        // the extra.
        AppGlobalVariable.getInstance().setIsFirstAndNonCheckStatement(false);
        // An empty extra shows no dialog at all.
        Robolectric.buildActivity(StartAd.class, new Intent().putExtra("GcmIntentService", "")).setup();
        assertNull(ShadowAlertDialog.getLatestDialog());

        StartAd startAd = Robolectric.buildActivity(StartAd.class,
                new Intent().putExtra("GcmIntentService", StubServer.BASE + "img/slide_2.png")).setup().get();
        AlertDialog promo = latestAlert();
        assertTrue(promo.isShowing());
        final ImageView picture = promo.findViewById(R.id.img);
        Wait.until("the promo picture", () -> picture.getDrawable() != null);
        // The promo-code area is hidden for a plain promo picture.
        assertEquals(View.GONE, promo.findViewById(R.id.promoCodeCorrectlyLinearLayout).getVisibility());
        assertEquals(startAd.getString(R.string.dialog_promo_code_correctly_fire),
                promo.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void grantedPermissionsRegisterThePushTokenAndStartTheReminders() {
        Application app = RuntimeEnvironment.getApplication();
        final String deviceId = "356938035643809";
        // Only create() runs at first, so the device id can be set on the telephony shadow before
        // the rest of the lifecycle; the permission request is already on record after create.
        ActivityController<StartAd> controller = Robolectric.buildActivity(StartAd.class).create();
        StartAd startAd = controller.get();
        shadowOf((TelephonyManager) startAd.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        ShadowActivity.PermissionsRequest asked = shadowOf(startAd).getLastRequestedPermission();
        // Both permissions are compared as ordered lists, so the order of the request matters.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        controller.start().postCreate(null).resume().visible();

        // Refused: nothing is registered and the reminders stay off.
        startAd.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(StubServer.registeredToken(deviceId));

        // Granting on the application shadow makes the app's own permission checks pass before the
        // granted result is delivered.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        startAd.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The reminder service starts at once, while the token registration finishes later and is
        // waited for.
        assertEquals(LongRunningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        final String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        Wait.until("the register call", () -> token.equals(StubServer.registeredToken(deviceId))
                && deviceId.equals(AppGlobalVariable.getInstance().getDeviceId_2()));
    }

    private static Intent push(String title, String body, String picture) {
        // The three extras StartAd's push handling reads: title, body and a picture URL under
        // "description_link".
        return new Intent().putExtra("title", title).putExtra("body", body).putExtra("description_link", picture);
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheStartScreen() {
        Application app = RuntimeEnvironment.getApplication();
        final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // startCommand is given flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                push("Summer sale", "Prints 20% off", StubServer.BASE + "img/slide_1.png")).create().startCommand(0, 1);
        Wait.until("the notification", () -> notifications.getNotification(0) != null);
        Notification shown = notifications.getNotification(0);
        assertEquals("Summer sale", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Prints 20% off", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.getLargeIcon());
        // The notification's content intent opens StartAd.
        assertEquals(StartAd.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A picture the server does not have: the message still shows, without a picture.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                push("New frames", "Try them", StubServer.BASE + "img/none.png")).create().startCommand(0, 2);
        // The second message reuses notification slot 0, which is why only one notification
        // remains and its title changes.
        Wait.until("the second notification", () -> "New frames".equals(
                String.valueOf(notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE))));
        assertEquals(1, notifications.size());
        // The picture cannot be downloaded, so the notification is shown without a large icon.
        assertNull(notifications.getNotification(0).getLargeIcon());
    }
}

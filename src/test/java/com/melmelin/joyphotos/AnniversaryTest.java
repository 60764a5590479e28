/*
 * Robolectric tests of the anniversary screen: the list reached through the NavigationMain drawer,
 * its popup menu for adding a dated text and syncing contact birthdays, the per-row dialog, and
 * the LongRunningService reminder. Each test seeds the database through the AnniversayData DAO
 * before it opens the list. openList builds the activity and stores it in the static main field,
 * which menu then reads, so openList must run before any menu call. rows reads each row's text
 * from the adapter, so assertions check both what is shown and its order. The fake Contacts
 * provider supplies phone contacts relative to today.
 */
package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.melmelin.joyphotos.alarm.LongRunningService;
import com.melmelin.joyphotos.db.datamodel.AnniversayData;
import com.melmelin.joyphotos.fragement.AnniversaryFragement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.server.StubServer;

/** Anniversaries: the list in NavigationMain (drawer entry 8, its menu) and the reminder service. */
@RunWith(RobolectricTestRunner.class)
public class AnniversaryTest {
    /**
     * Starts the stub server once for the whole class, before any test builds an activity.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** A date some days from today, as the app stores it ("yyyy/M/d"), in a past year. */
    private static String inDays(int days) {
        // Only month and day are taken from today plus the offset; Calendar.add carries over month
        // and year ends, so 10 days after the 28th of January gives "1990/2/7".
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH is zero-based, hence the +1, and the year is fixed in the past, so only
        // month and day decide the order.
        return "1990/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static Dao<AnniversayData, Integer> dao() {
        // Opens the DAO on the Robolectric application on every call instead of caching it.
        return AnniversayData.getDao(RuntimeEnvironment.getApplication());
    }

    /**
     * Set by openList and read by menu, so both act on the activity of the current test.
     */
    private static NavigationMain main;

    private static ListView openList() {
        // setup() runs the activity through create, start and resume, so the drawer and its
        // fragments exist before the selection below.
        main = Robolectric.buildActivity(NavigationMain.class,
                new Intent(RuntimeEnvironment.getApplication(), NavigationMain.class)).setup().get();
        // Index 7 is the eighth drawer entry; the cast below throws ClassCastException if that
        // entry does not show an AnniversaryFragement.
        NavigationMainTest.drawer(main, 7);
        return ((AnniversaryFragement) NavigationMainTest.content(main)).getView().findViewById(R.id.anniversary_lv);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // A list with no adapter or not visible counts as no rows, which is how the contacts test
        // sees the empty state after permission is denied.
        if (list.getAdapter() == null || list.getVisibility() != View.VISIBLE) return rows;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with a null convertView, so the text
            // reflects the adapter's current data rather than any recycled view.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.anniversaryMsgTextView)).getText().toString());
        }
        return rows;
    }

    private static void menu(int item) {
        // Clicking the action bar's next area opens the popup; its click listener is then called
        // directly with the wanted item instead of simulating a tap on the menu.
        NavigationMainTest.actionBar(main, R.id.commonActionBarNextLinearLayout).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // Runs work the menu action posted to the main looper, such as showing its dialog, before
        // the caller inspects it.
        NavigationMainTest.idle();
    }

    private static AlertDialog openRow(ListView list, int position) {
        // The click passes a null view and uses the position as the id; the row click is expected
        // to open an AlertDialog, which is returned.
        list.performItemClick(null, position, position);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void listShowsTheSoonestFirstAndAddsADatedTextButNotAnEmptyOne() {
        // Inserted with the farther date first, so the expected order proves sorting by date
        // rather than by insertion.
        AnniversayData.insert(dao(), new AnniversayData(inDays(10), "Wedding day", 0));
        AnniversayData.insert(dao(), new AnniversayData(inDays(3), "Mum's birthday", 0));
        ListView list = openList();
        assertEquals(Arrays.asList("Mum's birthday", "Wedding day"), rows(list));

        menu(R.id.add_anniversary);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picked date drives the form title, which shows the weekday and the abbreviated month
        // and day.
        picker.updateDate(2024, Calendar.MARCH, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        NavigationMainTest.idle();
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Tue - Mar 5", ((TextView) form.findViewById(R.id.date_title_tv)).getText().toString());
        // Tapping add with an empty message shows a toast, keeps the form open and leaves the list
        // at two rows.
        form.findViewById(R.id.add_Linear).performClick();
        assertEquals(main.getString(R.string.enter_anniversary_desc), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertEquals(2, rows(list).size());

        ((EditText) form.findViewById(R.id.msg_edit)).setText("Graduation");
        // With a message entered the same button saves, closes the form and the list gains the
        // third row.
        form.findViewById(R.id.add_Linear).performClick();
        assertFalse(form.isShowing());
        assertTrue(rows(list).contains("Graduation"));
        assertEquals(3, rows(list).size());
    }

    @Test
    public void manyAnniversariesSharingTheirDatesAreListedSoonestFirst() {
        for (int i = 0; i < 33; i++) {
            // Offsets cycle 20, 5, 12 by i % 3, so 11 records share each of three dates, inserted
            // interleaved.
            AnniversayData.insert(dao(), new AnniversayData(inDays(new int[] {20, 5, 12}[i % 3]), "Day " + i, 0));
        }
        List<String> rows = rows(openList());
        assertEquals(33, rows.size());
        for (int i = 0; i < 33; i++) { // in 5 days, then in 12, then in 20
            // The number after "Day " gives the group: rows 0 to 10 must have i % 3 == 1 (5 days),
            // 11 to 21 i % 3 == 2 (12 days), 22 to 32 i % 3 == 0 (20 days); e.g. "Day 17" has 17 %
            // 3 == 2 and belongs in the middle block, while order inside a block is not checked.
            assertEquals(new int[] {1, 2, 0}[i / 11], Integer.parseInt(rows.get(i).substring(4)) % 3);
        }
    }

    @Test
    public void reminderTurnsOffAndAnAnniversaryIsDeleted() {
        AnniversayData.insert(dao(), new AnniversayData(inDays(3), "Mum's birthday", 0));
        AnniversayData.insert(dao(), new AnniversayData(inDays(10), "Wedding day", 0));
        ListView list = openList();
        AlertDialog mum = openRow(list, 0);
        Switch remind = mum.findViewById(R.id.notify_switch);
        // A newly inserted anniversary has its reminder switch on.
        assertTrue(remind.isChecked());
        remind.setChecked(false);
        // Closing the dialog after turning the switch off hides the reminder icon on that row.
        mum.findViewById(R.id.close_Linear).performClick();
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.anniversaryNotifyImageView).getVisibility());
        // After the switch is turned off, queryAll with true returns only one of the two records.
        assertEquals(1, AnniversayData.queryAll(dao(), true).size());

        AlertDialog wedding = openRow(list, 1);
        // Deleting from the second row's dialog closes it and removes the record from both the
        // list and the database.
        wedding.findViewById(R.id.del_Linear).performClick();
        assertFalse(wedding.isShowing());
        assertEquals(Arrays.asList("Mum's birthday"), rows(list));
        assertEquals(1, AnniversayData.queryAll(dao(), false).size());
    }

    /** The phone's contacts: two with a birthday, one without. */
    public static class Contacts extends ContentProvider {
        /**
         * Each entry is id, display name and birthday; birthdays are relative to today, so Ben (in
         * 2 days) sorts before Amy (in 5 days), and Carl has none.
         */
        private static final String[][] PEOPLE = {{"1", "Amy Chen", "1985-" + monthDay(5)}, {"2", "Ben Lee", "1990-" + monthDay(2)},
                {"3", "Carl Wu", null}};

        private static String monthDay(int days) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, days);
            // Zero-pads month and day, so the third month's seventh day becomes "03-07", matching
            // the yyyy-MM-dd form of the entries.
            return String.format("%02d-%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Requests whose path starts with /contacts get id and name for all three people;
            // every other query is answered as an event lookup.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                for (String[] p : PEOPLE) c.addRow(new Object[]{p[0], p[1]});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Event.START_DATE});
            for (String[] p : PEOPLE) {
                // Returns a birthday only when the selection ends with " = " plus that person's id
                // and the person has one, so Carl's lookup yields an empty cursor.
                if (p[2] != null && selection.endsWith(" = " + p[0])) c.addRow(new Object[]{p[2]});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // The remaining overrides accept nothing and return null or zero; only query is used
            // by the sync.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactBirthdaysAreSyncedOnceReadingContactsIsAllowed() {
        // Registers the fake provider under the real contacts authority, so the app's contact
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ListView list = openList();
        menu(R.id.contacts_sync);
        // Choosing sync asks for READ_CONTACTS and nothing more, which the assertion checks.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(asked.requestedPermissions));
        // The permission callback is invoked directly with a denial: a toast is shown and no rows
        // are added.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.contacts_sync_disable), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(list).isEmpty());

        // The permission is granted on the shadow application before the grant is reported, so any
        // permission check the app makes at that point also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(main.getString(R.string.sync_finish), ShadowToast.getTextOfLatestToast());
        String birthday = main.getString(R.string.somebody_birth);
        // Rows are each name plus the birthday suffix, Ben's nearer birthday first, and Carl is
        // left out.
        assertEquals(Arrays.asList("Ben Lee" + birthday, "Amy Chen" + birthday), rows(list));
    }

    @Test
    public void reminderServiceNotifiesTodaysAnniversariesWithTheReminderOnAndComesBackTomorrow() {
        AnniversayData.insert(dao(), new AnniversayData(inDays(0), "Mum's birthday", 0));
        AnniversayData quiet = new AnniversayData(inDays(0), "Old friend", 0);
        AnniversayData.insert(dao(), quiet);
        // The record must be inserted first so it has an id; its reminder is then turned off in
        // the database.
        AnniversayData.updateNotify(dao(), quiet.getId(), false);
        AnniversayData.insert(dao(), new AnniversayData(inDays(1), "Wedding day", 0));

        Application app = RuntimeEnvironment.getApplication();
        // Creates the service and delivers one start command (flags 0, start id 1), as the system
        // would.
        Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Of two anniversaries today only the one with its reminder on is notified, and tomorrow's
        // is not.
        assertEquals(1, shown.size());
        assertEquals("Mum's birthday", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens StartAd.
        assertEquals(StartAd.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        // The next alarm must fire at exactly 09:00:00.000 local time tomorrow, to the
        // millisecond.
        assertEquals(tomorrow.getTimeInMillis(),
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);
    }
}

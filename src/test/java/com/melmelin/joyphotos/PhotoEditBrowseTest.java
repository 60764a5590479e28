/*
 * Robolectric tests for PhotoEdit in browse mode. Before each test, three photos are selected
 * through PhotoEditFixture, and after each test the fixture's settle() runs. The selected photos
 * and their amounts live in AppGlobalVariable's drr list, which the screen edits in place. The
 * title shows the current page, the photo count and the total of all amounts.
 */
package com.melmelin.joyphotos;

import static com.melmelin.joyphotos.PhotoEditFixture.browseTitle;
import static com.melmelin.joyphotos.PhotoEditFixture.click;
import static com.melmelin.joyphotos.PhotoEditFixture.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.photoprint.PhotoCropDescription;
import com.melmelin.joyphotos.photoprint.PhotoEdit;
import com.melmelin.joyphotos.photoprint.SelectPhotoFolder;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** PhotoEdit in browse mode, entered from StyleSettings' Next. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditBrowseTest {
    @BeforeClass
    public static void server() {
        // Started once for the class, before any test needs the catalogue.
        StubServer.start();
    }

    @After
    public void settle() {
        // Runs after each test, whether the test passed or failed.
        PhotoEditFixture.settle();
    }

    @Before
    public void threePhotos() throws Exception {
        PhotoEditFixture.catalogue(1);
        // Each photo is given as name, width, height, colour and an optional date string; only the
        // first photo carries a date.
        PhotoEditFixture.select(PhotoEditFixture.photo("a.jpg", 1200, 800, Color.RED, "2019:05:04 10:11:12"),
                PhotoEditFixture.photo("b.jpg", 800, 1200, Color.BLUE, null),
                PhotoEditFixture.photo("c.jpg", 1200, 800, Color.GREEN, null));
    }

    @Test
    public void pagesSetQuantitiesAndGoesOnToTheCropDescription() {
        // The style setting chosen before Next is the print-date option; the second test uses
        // notPrint.
        PhotoEdit edit = PhotoEditFixture.openFromStyleSettings(R.id.printDate);
        assertEquals(edit.getString(R.string.photo_browse_default_title_front) + 3 + edit.getString(R.string.photo_browse_title_middle) + 3
                + edit.getString(R.string.photo_browse_title_back), title(edit));
        ViewPager pager = edit.findViewById(R.id.photoEditViewPager);
        pager.setCurrentItem(1);
        // browseTitle takes the page, the count and the total of amounts: on page 2 of 3 the total
        // is 1+1+1 = 3.
        assertEquals(browseTitle(edit, 2, 3, 3), title(edit));

        click(edit, R.id.photoEditBottomPlus);
        click(edit, R.id.photoEditBottomPlus);
        assertEquals("x3", ((TextView) edit.findViewById(R.id.photoEditBottomAmout)).getText().toString());
        // Two plus taps raise photo 2 from 1 to 3, so the total becomes 1+3+1 = 5.
        assertEquals(browseTitle(edit, 2, 3, 5), title(edit));
        click(edit, R.id.photoEditBottomAmout);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(7);
        picker.findViewById(R.id.setButton).performClick();
        // The picker's 7 replaces 3, so the total becomes 1+7+1 = 9, and the amount is stored in
        // drr entry 1.
        assertEquals(browseTitle(edit, 2, 3, 9), title(edit));
        assertEquals(7, AppGlobalVariable.getInstance().getDrr().get(1).getAmount());

        // Minus stops at one.
        pager.setCurrentItem(2);
        // Photo 3 already has amount 1, so minus leaves both its amount and the total of 9
        // unchanged.
        click(edit, R.id.photoEditBottomMinus);
        assertEquals("x1", ((TextView) edit.findViewById(R.id.photoEditBottomAmout)).getText().toString());
        assertEquals(browseTitle(edit, 3, 3, 9), title(edit));

        click(edit, R.id.commonActionBarNextLinearLayout);
        assertEquals(PhotoCropDescription.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingAPhotoAsksFirstAndTheLastOneGoesBackToThePhotoFolders() {
        PhotoEdit edit = PhotoEditFixture.openFromStyleSettings(R.id.notPrint);
        ViewPager pager = edit.findViewById(R.id.photoEditViewPager);
        pager.setCurrentItem(2);
        PhotoEditFixture.pictures(edit);
        PhotoData third = AppGlobalVariable.getInstance().getDrr().get(2);

        // Cancel keeps it.
        click(edit, R.id.photoEditBottomDelete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handling finish before the list size is checked; here the
        // positive button keeps the photo.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, AppGlobalVariable.getInstance().getDrr().size());

        // The negative button deletes: the list drops from 3 to 2, the removed photo's image item
        // is deselected, and the title now reads page 2 of 2 with a total of 2.
        click(edit, R.id.photoEditBottomDelete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AppGlobalVariable.getInstance().getDrr().size());
        assertFalse(third.getImageItem().isSelected);
        assertEquals(browseTitle(edit, 2, 2, 2), title(edit));

        // Deleting the two remaining photos empties drr, which sends the screen back to
        // SelectPhotoFolder and finishes it.
        for (int left = 2; left > 0; left--) {
            click(edit, R.id.photoEditBottomDelete);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, AppGlobalVariable.getInstance().getDrr().size());
        assertEquals(SelectPhotoFolder.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }
}

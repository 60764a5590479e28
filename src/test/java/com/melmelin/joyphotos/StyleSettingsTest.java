/*
 * Drives the style screen under Robolectric by putting shared state on the AppGlobalVariable
 * singleton (city, print size, selected photos, parent screen) before building the activity. Each
 * test then works the frame list, the print-text radio and the spinners, presses Next or back, and
 * checks what landed on the singleton and on each PhotoData. openForTwoPhotosOfTheFirstPrintSize
 * picks a size on the catalogue and then calls open, while next both clicks and asserts the move
 * to the editor. Opening the activity again with the same photo list is how a test models
 * returning from the editor.
 */
package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmelin.joyphotos.db.datamodel.FrameData;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.photoprint.PhotoEdit;
import com.melmelin.joyphotos.photoprint.SelectPhotoFolder;
import com.melmelin.joyphotos.photoprint.StyleSettings;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.Typefaces;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The style screen: frame, print text and font for the chosen size's photos. */
@RunWith(RobolectricTestRunner.class)
public class StyleSettingsTest {
    /**
     * Runs once before any test, because the sizes, prices, pictures and frames asserted below
     * come from this server and every screen reads them while it builds.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static AppGlobalVariable app() {
        // All screens and these helpers share this one instance, so a value set in one step is
        // what the next screen reads.
        return AppGlobalVariable.getInstance();
    }

    /** The size picked on the catalogue's first row, two photos picked, and Next on the photo screen. */
    private static StyleSettings openForTwoPhotosOfTheFirstPrintSize() {
        NavigationMain main = ProductScreens.catalogue();
        // Page 0 is the first product page; its print-size list supplies the row whose background
        // is touched next.
        ListView prints = ProductScreens.page(main, 0).getView().findViewById(R.id.printSizeListView);
        // Touching the first row's background makes that size the chosen one, which is why the
        // first test expects the 4x6 header.
        ProductScreens.touch(prints.getChildAt(0).findViewById(R.id.photoSizeBackgroudRelativeLayout), 0);
        return open(new PhotoData("/sdcard/DCIM/a.jpg"), new PhotoData("/sdcard/DCIM/b.jpg"));
    }

    private static StyleSettings open(PhotoData... photos) {
        // A new mutable list is handed over on every call, so reopening with getDrr().toArray(...)
        // gives the screen the same PhotoData objects in a fresh list.
        List<PhotoData> drr = new ArrayList<PhotoData>();
        for (PhotoData photo : photos) {
            drr.add(photo);
        }
        app().setDrr(drr);
        // The parent class name set here is where the screen's home button and back key must go,
        // as the last assertions of theLastChoicesAreShownAgain... check.
        app().setStyleSettingsParentClassName(SelectPhotoFolder.class.getName());
        // setup() carries the activity through create, start and resume, so its views and list are
        // built before the caller looks them up.
        return Robolectric.buildActivity(StyleSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), StyleSettings.class)).setup().get();
    }

    private static void next(StyleSettings style) {
        // Next lives in the action bar's custom view, not in the activity's content, so it is
        // found through getSupportActionBar().
        style.getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout).performClick();
        // Each test that calls next therefore also proves the editor was launched and this screen
        // finished.
        assertEquals(PhotoEdit.class.getName(), shadowOf(style).getNextStartedActivity().getComponent().getClassName());
        assertTrue(style.isFinishing());
    }

    /** The list scrolled to its end, as a finger does (the footer takes no selection); returns the footer (print text, font). */
    private static View scrollToTheFooter(StyleSettings style) {
        final ListView list = style.findViewById(R.id.styleSettingListView);
        // The footer is the parent of the print-text layout, so the returned view takes in the
        // print text and the font row together.
        final View footer = (View) style.findViewById(R.id.printTextLinearLayout).getParent();
        Wait.until("the footer", () -> {
            // Each pass scrolls half a screen and then lets Wait idle the looper, so rows keep
            // being laid out until the list cannot move down any further.
            list.scrollListBy(list.getHeight() / 2);
            // All three checks are needed: a list that cannot scroll further may still have a
            // detached or zero-height footer before its layout pass.
            return !list.canScrollList(1) && footer.isAttachedToWindow() && footer.getHeight() > 0;
        });
        return footer;
    }

    private static boolean checked(ListView frames, int frame) {
        // Asking the adapter for a fresh row works for frames scrolled off screen; the header
        // count is added because adapter positions include headers, so with one header frame 1 is
        // position 2.
        View row = frames.getAdapter().getView(frame + frames.getHeaderViewsCount(), null, frames);
        return ((RadioButton) row.findViewById(R.id.styleSettingFrameRadioButton)).isChecked();
    }

    @Test
    public void choicesMadeHereGoToEveryPhotoAndNextOpensTheEditor() {
        // The city id is set before the screen opens, because the screen reads it while it builds.
        AppGlobalVariable.getInstance().setSelectCityDataId(1);
        final StyleSettings style = openForTwoPhotosOfTheFirstPrintSize();
        // Header: the 4x6 size's name, spec and prices in the asset fonts, its two pictures with dots.
        TextView name = style.findViewById(R.id.styleSettingListHeaderName);
        // Spaces are stripped before comparing, so the check holds however the name is spaced on
        // screen.
        assertEquals("4x6相片", name.getText().toString().replace(" ", ""));
        assertNotNull(name.getTypeface());
        // assertSame needs Typefaces.get to hand back the instance the header already uses, which
        // proves the header took its font from that call.
        assertSame(Typefaces.get(style, "fonts/LaoUI.ttf"), name.getTypeface());
        assertEquals("10.2x15.2cm", ((TextView) style.findViewById(R.id.styleSettingListHeaderSpec)).getText().toString().replace(" ", ""));
        assertEquals("10.0", ((TextView) style.findViewById(R.id.styleSettingListHeaderPrice)).getText().toString());
        assertEquals("6.0", ((TextView) style.findViewById(R.id.styleSettingListHeaderSpecialPrice)).getText().toString());
        // Each picture of the size is a page of this pager, with one dot per page in the layout
        // below it.
        final ViewPager pictures = style.findViewById(R.id.styleSettingListHeaderBackgroud);
        // Fitted to the first 800x600 picture at the screen's width.
        Wait.until("the pictures", () -> pictures.getLayoutParams().height == app().getScreenWidth() * 600 / 800
                && pictures.getChildCount() == 2
                && ProductScreens.hasPicture((ImageView) pictures.getChildAt(1).findViewById(R.id.styleSettingImageView)));
        LinearLayout dots = style.findViewById(R.id.styleSettingListHeaderViewpagerPointLinear);
        // Moving to page 1 must turn its dot red and the dot of page 0 black.
        pictures.setCurrentItem(1);
        assertEquals(R.drawable.black_point, ProductScreens.drawableOf(dots.getChildAt(0)));
        assertEquals(R.drawable.red_point, ProductScreens.drawableOf(dots.getChildAt(1)));

        // The print frames, the server's default checked; a tap on the header changes nothing.
        final ListView frames = style.findViewById(R.id.styleSettingListView);
        assertEquals(3, app().getListFrameData().size());
        assertTrue(checked(frames, 0));
        // Child 0 here is the list header, so this tap must leave frame 0 checked.
        ProductScreens.tapRow(frames, frames.getChildAt(0));
        assertTrue(checked(frames, 0));
        // Adapter position 2 is frame 1 once the single header is counted.
        frames.setSelection(2);
        // Depending on the list's height, position 2 may end up first visible or just below the
        // first visible row, so either value is accepted before indexing children.
        Wait.until("the second frame's row", () -> frames.getFirstVisiblePosition() == 1 || frames.getFirstVisiblePosition() == 2);
        // Subtracting the first visible position turns adapter position 2 into its index among the
        // visible children.
        ProductScreens.tapRow(frames, frames.getChildAt(2 - frames.getFirstVisiblePosition()));
        // Only the tapped frame stays checked, so the list behaves as a single choice.
        assertTrue(checked(frames, 1) && !checked(frames, 0) && !checked(frames, 2));

        // Scrolled down to the print text: a bible verse by category, sub-category, verse; then the second font.
        scrollToTheFooter(style);
        style.findViewById(R.id.printBibleVerse).performClick();
        // Choosing the verse option reveals the three cascading spinners.
        assertEquals(View.VISIBLE, style.findViewById(R.id.bibleVerseTypeLinearLayout).getVisibility());
        Spinner category = style.findViewById(R.id.bibleVerseType1Spinner);
        Spinner topic = style.findViewById(R.id.bibleVerseType2Spinner);
        Spinner verse = style.findViewById(R.id.bibleVerseType3Spinner);
        // Category 2 loads its sub-categories from the third type2 array, so the index is one
        // below the array's number.
        category.setSelection(2);
        assertEquals(style.getResources().getStringArray(R.array.bible_verse_type2_array_3)[1], topic.getAdapter().getItem(1));
        topic.setSelection(1);
        String[] faith = style.getResources().getStringArray(R.array.bible_verse_type3_array_7);
        // The verse spinner holds one entry more than the verse array, because an extra entry
        // comes before the verses; verse position 2 is therefore faith[1].
        assertEquals(faith.length + 1, verse.getAdapter().getCount());
        verse.setSelection(2);
        ((Spinner) style.findViewById(R.id.previewFontsSpinner)).setSelection(1);

        next(style);
        FrameData frame = app().getFrameData();
        // Id 2 belongs to frame 1, the row tapped above.
        assertEquals(2, frame.getId());
        // Type 3 is the value this path stores for a verse choice; the small-print test expects 1
        // when no text is offered.
        assertEquals(3, app().getPrintType());
        assertEquals(Boolean.TRUE, app().getIsPrintText());
        assertEquals(category.getAdapter().getItem(2), app().getBibleVerseType1());
        assertEquals(topic.getAdapter().getItem(1), app().getBibleVerseType2());
        assertEquals(faith[1], app().getBibleVerseType3());
        assertEquals(AppConstants.getFontList().get(1), app().getFontData());
        assertEquals(2, app().getDrr().size());
        for (PhotoData photo : app().getDrr()) {
            // Every photo receives the very same FrameData instance, not a copy, together with the
            // same type, verse and font.
            assertSame(frame, photo.getFrameData());
            assertEquals(3, photo.getPrintType());
            assertEquals(faith[1], photo.getBibleVerseType3());
            assertEquals(AppConstants.getFontList().get(1), photo.getFontData());
        }
        // The editor learns it was opened from this screen and starts at the first photo.
        assertEquals(StyleSettings.class.getName(), app().getPhotoEditParentClassName());
        assertEquals(0, app().getDrrPosition());
    }

    @Test
    public void anotherCategoryListsItsOwnVersesAtTheFirstSubCategory() {
        AppGlobalVariable.getInstance().setSelectCityDataId(1);
        StyleSettings style = openForTwoPhotosOfTheFirstPrintSize();
        scrollToTheFooter(style);
        style.findViewById(R.id.printBibleVerse).performClick();
        ((Spinner) style.findViewById(R.id.bibleVerseType1Spinner)).setSelection(2);
        // Idling the main looper runs the spinner callbacks that refill the sub-category and verse
        // lists after the category changes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The random entry, then the category's first verse.
        assertEquals(style.getResources().getStringArray(R.array.bible_verse_type3_array_7)[0],
                ((Spinner) style.findViewById(R.id.bibleVerseType3Spinner)).getAdapter().getItem(1));
    }

    @Test
    public void theChosenFrameIsCheckedAgainInANewProcessAndNextGoesOn() throws Exception {
        StyleSettings style = openForTwoPhotosOfTheFirstPrintSize();
        ListView frames = style.findViewById(R.id.styleSettingListView);
        // The position counts the headers, so this clicks frame 1; the id argument passed here is
        // 1.
        frames.performItemClick(null, 1 + frames.getHeaderViewsCount(), 1);
        next(style);
        // A new process: the chosen frame is read back from the preferences.
        java.lang.reflect.Field frame = AppGlobalVariable.class.getDeclaredField("frameData");
        frame.setAccessible(true);
        frame.set(app(), null);
        style = open(app().getDrr().toArray(new PhotoData[0]));
        // Frame 1 is checked again only if the choice was saved and read back.
        assertTrue(checked((ListView) style.findViewById(R.id.styleSettingListView), 1));
        next(style);
        assertEquals(2, app().getFrameData().getId());
    }

    @Test
    public void aTapOnTheEmptyFooterOfSmallPrintsKeepsTheFrameAndNextGoesOn() {
        ProductScreens.catalogue();
        // The first small-print size is set straight on the singleton, after catalogue() has
        // loaded the lists.
        app().setPhotoSizeData(app().getListSmallPrintsPhotoSizeData().get(0));
        StyleSettings style = open(new PhotoData("/sdcard/DCIM/a.jpg"));
        ListView frames = style.findViewById(R.id.styleSettingListView);
        // For small prints the footer holds no text or font controls, so this tap lands on its
        // padding and must not change the frame.
        ProductScreens.tapRow(frames, scrollToTheFooter(style)); // no print text or font here: only its padding
        assertTrue(checked(frames, 0));
        next(style);
        // assertSame shows the stored frame is the list's own first entry.
        assertSame(app().getListFrameData().get(0), app().getFrameData());
    }

    @Test
    public void theLastChoicesAreShownAgainAndBackGoesToThePhotoScreen() {
        AppGlobalVariable.getInstance().setSelectCityDataId(2);
        StyleSettings style = openForTwoPhotosOfTheFirstPrintSize();
        scrollToTheFooter(style);
        style.findViewById(R.id.printBibleVerse).performClick();
        ((Spinner) style.findViewById(R.id.bibleVerseType1Spinner)).setSelection(3);
        ((Spinner) style.findViewById(R.id.bibleVerseType2Spinner)).setSelection(2);
        ((Spinner) style.findViewById(R.id.bibleVerseType3Spinner)).setSelection(1);
        ((Spinner) style.findViewById(R.id.previewFontsSpinner)).setSelection(3);
        next(style);

        // Opened again, as the editor's back does.
        style = open(app().getDrr().toArray(new PhotoData[0]));
        scrollToTheFooter(style);
        assertEquals(R.id.printBibleVerse, ((RadioGroup) style.findViewById(R.id.printTextRadioGroup)).getCheckedRadioButtonId());
        assertEquals(3, ((Spinner) style.findViewById(R.id.bibleVerseType1Spinner)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) style.findViewById(R.id.bibleVerseType2Spinner)).getSelectedItemPosition());
        // The verse is compared by its text, the value that was saved, rather than by its position
        // in the spinner.
        assertEquals(app().getBibleVerseType3(), ((Spinner) style.findViewById(R.id.bibleVerseType3Spinner)).getSelectedItem());
        assertEquals(3, ((Spinner) style.findViewById(R.id.previewFontsSpinner)).getSelectedItemPosition());
        // No frame was tapped in this test, so the default frame 0 is still checked after
        // reopening.
        assertTrue(checked((ListView) style.findViewById(R.id.styleSettingListView), 0));

        // Home goes back to the parent screen set in open, and the screen finishes.
        style.getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarHomeLinearLayout).performClick();
        assertEquals(SelectPhotoFolder.class.getName(), shadowOf(style).getNextStartedActivity().getComponent().getClassName());
        assertTrue(style.isFinishing());
        style = open(app().getDrr().toArray(new PhotoData[0]));
        // The back key must take the same route as home.
        style.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SelectPhotoFolder.class.getName(), shadowOf(style).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smallPrintsOfferNoTextOrFontAndEditedPhotosKeepTheirOwnStyle() {
        AppGlobalVariable.getInstance().setSelectCityDataId(3);
        ProductScreens.catalogue();
        // What the minimum-amount dialog's OK stores for the first small-print size.
        app().setPhotoSizeData(app().getListSmallPrintsPhotoSizeData().get(0));
        PhotoData edited = new PhotoData("/sdcard/DCIM/a.jpg");
        // The first photo is marked edited, with its own print type 2; the second is only touched
        // and carries a type.
        edited.setImageStatus(2);
        edited.setPrintType(2);
        PhotoData touched = new PhotoData("/sdcard/DCIM/b.jpg");
        touched.setImageStatus(1);
        touched.setTypeData(app().getListTypeData().get(0));
        StyleSettings style = open(edited, touched);
        // Small prints hide the print-text block, the font row and the verse option.
        assertEquals(View.GONE, style.findViewById(R.id.printTextLinearLayout).getVisibility());
        assertEquals(View.GONE, style.findViewById(R.id.previewFontsLinearLayout).getVisibility());
        assertEquals(View.GONE, style.findViewById(R.id.printBibleVerse).getVisibility());
        assertEquals("藍色背景", app().getListFrameData().get(0).getFrameDescription());
        // This size offers two frames, where the 4x6 size offered three.
        assertEquals(2, app().getListFrameData().size());

        next(style);
        assertEquals("藍色背景", app().getFrameData().getFrameDescription());
        assertEquals(1, app().getPrintType());
        assertEquals(Boolean.FALSE, app().getIsPrintText());
        // The edited photo keeps its null frame and its own print type, so the screen's choices
        // never overwrite it.
        assertNull(app().getDrr().get(0).getFrameData());
        assertEquals(2, app().getDrr().get(0).getPrintType());
        // The touched photo goes back to image status 0 with its type cleared, then takes the
        // chosen frame and print type 1 like an untouched photo.
        assertEquals(0, app().getDrr().get(1).getImageStatus());
        assertNull(app().getDrr().get(1).getTypeData());
        assertEquals("藍色背景", app().getDrr().get(1).getFrameData().getFrameDescription());
        assertEquals(1, app().getDrr().get(1).getPrintType());
    }
}

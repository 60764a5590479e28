/*
 * Tests how PhotoAdapter sizes and places each photo's card, and which type and print text each
 * photo gets once StyleSettings has opened PhotoEdit. Each test loads the catalogue for one
 * product and writes real JPEG files. It adds them to the selection held in AppGlobalVariable and
 * opens the editor through PhotoEditFixture. The assertions then read the PhotoData entries that
 * the editor filled in. The server starts once for the class, and after each test the pictures
 * still loading are waited out.
 */
package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.widget.AbsoluteLayout;

import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.TypeData;
import com.melmelin.joyphotos.photoprint.PhotoEdit;
import com.melmelin.joyphotos.photoprint.StyleSettings;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.view.PhotoEditImageView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;

/** The pages PhotoAdapter builds: card size and place, the default type, the text to print. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditPagesTest {
    @BeforeClass
    public static void server() {
        // Started once, before any test's catalogue call sends its requests.
        StubServer.start();
    }

    @After
    public void settle() {
        // Runs after every test. A page picture that is still loading could otherwise reach a page
        // of the next test, because every test fills positions 0, 1 and so on of the same shared
        // selection again.
        PhotoEditFixture.settle();
    }

    /**
     * Reads the shared selection that select filled and the editor writes into, so the result
     * shows the editor's changes to that photo.
     */
    private static PhotoData photo(int position) {
        return AppGlobalVariable.getInstance().getDrr().get(position);
    }

    /** The card (a CardView holding the edit view) of a page, as laid into the page. */
    private static AbsoluteLayout.LayoutParams card(PhotoEdit edit, int position) {
        // The edit view is found by the photo's path, which is its tag in the pager. Its parent is
        // the card, whose AbsoluteLayout params hold the card's place and size within the page.
        PhotoEditImageView view = PhotoEditFixture.page(edit, position);
        return (AbsoluteLayout.LayoutParams) ((android.view.View) view.getParent()).getLayoutParams();
    }

    @Test
    public void cardTakesThePrintShapeOfThePhotosOrientationCentredOnTheScreen() throws Exception {
        PhotoEditFixture.catalogue(1);
        // The file is stored landscape, 2400 x 1600, but the EXIF orientation below says to turn
        // it by 90 degrees, so it should be treated like the portrait photo.
        File turned = PhotoEditFixture.photo("c.jpg", 2400, 1600, Color.GREEN, null);
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        PhotoEditFixture.select(PhotoEditFixture.photo("a.jpg", 2400, 1600, Color.RED, null),
                PhotoEditFixture.photo("b.jpg", 1600, 2400, Color.BLUE, null), turned);
        final PhotoEdit edit = PhotoEditFixture.openFromStyleSettings(R.id.notPrint);
        ((ViewPager) edit.findViewById(R.id.photoEditViewPager)).setCurrentItem(1);
        Wait.until("the third page", () -> photo(2).getImageStatus() == 1);

        int screen = AppGlobalVariable.getInstance().getScreenWidth();
        // Landscape: a 6 x 4 card; portrait, also when the camera turned it, 4 x 6.
        int[] across = {6, 4, 4};
        int[] down = {4, 6, 6};
        for (int i = 0; i < 3; i++) {
            TypeData type = photo(i).getTypeData();
            assertEquals(1, type.getFrameId());
            assertEquals(1, type.getIsDefault());
            // Orientation 2 is expected only for the landscape photo. The EXIF-turned photo gets
            // 1, the same as the true portrait.
            assertEquals(i == 0 ? 2 : 1, type.getOrientation());
            int width = photo(i).getPhotoEditImageViewWidth();
            int height = photo(i).getPhotoEditImageViewHeight();
            // The card keeps the print's aspect ratio: width times down equals height times
            // across. For a 600-wide landscape card the height is 400, and 600 * 4 = 400 * 6 =
            // 2400. The tolerance of across * 2 lets the height be off by up to two pixels of
            // rounding.
            assertEquals(width * down[i], height * across[i], across[i] * 2);
            assertTrue(width < screen);
            AbsoluteLayout.LayoutParams card = card(edit, i);
            // The card is centred horizontally, e.g. on a 1080-wide screen with a 700-wide edit
            // view, x = (1080 - 700) / 2 = 190.
            assertEquals((screen - width) / 2, card.x);
            // The card is larger than the edit view in both directions, so it shows a border
            // around the photo.
            assertTrue(card.width > width && card.height > height);
        }
        // The degree comes from the EXIF tag written above.
        assertEquals(90, photo(2).getPictureDegree());
    }

    @Test
    public void printTextIsTheCameraDateOrABibleVerseAsChosenInTheStyleSettings() throws Exception {
        AppGlobalVariable.getInstance().setSelectCityDataId(1);
        PhotoEditFixture.catalogue(1);
        PhotoEditFixture.select(PhotoEditFixture.photo("a.jpg", 2400, 1600, Color.RED, "2019:05:04 10:11:12"),
                PhotoEditFixture.photo("b.jpg", 2400, 1600, Color.BLUE, null));
        PhotoEdit edit = PhotoEditFixture.openFromStyleSettings(R.id.printDate);
        Wait.until("the second page", () -> photo(1).getImageStatus() == 1);
        assertEquals(Boolean.TRUE, photo(0).getIsPrintText());
        // The EXIF timestamp "2019:05:04 10:11:12" becomes the date alone, with slashes.
        assertEquals("2019/05/04", photo(0).getPictureDateTime());
        // No date in the file: nothing to print.
        assertEquals("", photo(1).getPictureDateTime());

        // Back to the style settings, and a verse this time.
        PhotoEditFixture.click(edit, R.id.commonActionBarHomeLinearLayout);
        // The home button leads back to StyleSettings rather than closing silently.
        assertEquals(StyleSettings.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // A second editor is opened on the same selection. The variable edit still refers to the
        // first one and is used below only for its resources.
        PhotoEditFixture.openFromStyleSettings(R.id.printBibleVerse);
        Wait.until("the second page", () -> photo(1).getImageStatus() == 1);
        // Every verse the editor may pick is gathered from the 23 arrays bible_verse_type3_array_1
        // to _23. With "All verses" chosen, each photo's text must come from one of them.
        List<String> verses = new ArrayList<String>();
        for (int i = 1; i <= 23; i++) {
            int id = edit.getResources().getIdentifier("bible_verse_type3_array_" + i, "array", edit.getPackageName());
            verses.addAll(Arrays.asList(edit.getResources().getStringArray(id)));
        }
        // Print type 3 goes with the verse choice.
        assertEquals(3, photo(0).getPrintType());
        // The text itself is the failure message, so a failing run shows which text was printed.
        assertTrue(photo(0).getPictureDateTime(), verses.contains(photo(0).getPictureDateTime()));
        assertTrue(photo(1).getPictureDateTime(), verses.contains(photo(1).getPictureDateTime()));
    }
}

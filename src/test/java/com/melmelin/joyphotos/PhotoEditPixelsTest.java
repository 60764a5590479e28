/*
 * Checks the pixels PhotoEdit draws under Robolectric's native graphics: a colour filter chosen in
 * the filter grid, and the bent previews of the mug and coaster products. open prepares two
 * one-colour photos for a product, red then blue, and opens the editor with no print text. draw
 * renders a view into an ARGB bitmap, the way the screen would show it. preview advances the main
 * looper past the editor's delayed redraw and takes the bitmap from one of the page's preview
 * images. clear counts a fully transparent pixel as outside the drawn photo, which is how the
 * shape of a warped preview is read.
 */
package com.melmelin.joyphotos;

import static com.melmelin.joyphotos.PhotoEditFixture.click;
import static com.melmelin.joyphotos.PhotoEditFixture.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.photoprint.PhotoEdit;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.view.PhotoEditImageView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import haoran.imagefilter.SepiaFilter;
import stubs.server.StubServer;

/** What PhotoEdit draws: colour filters, and the warped mug and coaster previews. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditPixelsTest {
    @BeforeClass
    public static void server() {
        // Started once for the class, before any catalogue requests are made.
        StubServer.start();
    }

    @After
    public void settle() {
        // Waits out page pictures still loading, so none of them lands on a page of the next test.
        PhotoEditFixture.settle();
    }

    private static PhotoData photo(int position) {
        return AppGlobalVariable.getInstance().getDrr().get(position);
    }

    /** What the screen shows of a view. */
    private static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size. A view not yet laid out has zero size, and
        // createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The preview pictures of the first page, once the editor's delayed redraw (500 ms) has run. */
    private static Bitmap preview(PhotoEdit edit, int id) {
        // Idling 600 ms of looper time runs every task due within that time, including the delayed
        // redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The edit view's parent is only the card. The walk climbs ancestors until one contains
        // the requested preview image, wherever it sits in the page.
        View page = (View) edit.findViewById(R.id.photoEditViewPager).findViewWithTag(photo(0).getImagePath()).getParent();
        while (page.findViewById(id) == null) {
            page = (View) page.getParent();
        }
        return ((BitmapDrawable) ((ImageView) page.findViewById(id)).getDrawable()).getBitmap();
    }

    private static boolean clear(int pixel) {
        return Color.alpha(pixel) == 0;
    }

    /**
     * Scans row y from the left and returns the x of the first pixel that is not transparent, i.e.
     * the photo's left edge in that row. The row must hold an opaque pixel, or the scan runs past
     * the bitmap's width.
     */
    private static int firstPhotoPixel(Bitmap bitmap, int y) {
        int x = 0;
        while (clear(bitmap.getPixel(x, y))) {
            x++;
        }
        return x;
    }

    /** Two photos of one product, in the editor. */
    private static PhotoEdit open(int photoSizeId, int width, int height) throws Exception {
        // The product id picks which product's size the photos are printed at.
        PhotoEditFixture.catalogue(photoSizeId);
        PhotoEditFixture.select(PhotoEditFixture.photo("a.jpg", width, height, Color.RED, "2019:05:04 10:11:12"),
                PhotoEditFixture.photo("b.jpg", width, height, Color.BLUE, null));
        return PhotoEditFixture.openFromStyleSettings(R.id.notPrint);
    }

    @Test
    public void filterChangesThePixelsShowsInTheThumbnailsAndSurvivesARestart() throws Exception {
        PhotoEdit edit = open(1, 1200, 800);
        click(edit, R.id.photoEditBottomEdit);
        click(edit, R.id.photoEditEditFilter);
        GridView filters = edit.findViewById(R.id.photoEditFilterGridView);
        // Thumbnail 0 and thumbnail 1 of the filter grid must show different results of the same
        // photo.
        Bitmap gray = ((BitmapDrawable) ((ImageView) filters.getAdapter().getView(0, null, filters).findViewById(R.id.photoEditFilterPhoto)).getDrawable()).getBitmap();
        Bitmap sepia = ((BitmapDrawable) ((ImageView) filters.getAdapter().getView(1, null, filters).findViewById(R.id.photoEditFilterPhoto)).getDrawable()).getBitmap();
        assertTrue(!gray.sameAs(sepia));

        final PhotoEditImageView red = page(edit, 0);
        final int cx = red.getWidth() / 2;
        final int cy = red.getHeight() / 2;
        // The centre pixel of the unfiltered red page must be nearly pure red: red above 240 and
        // green below 16.
        final int before = draw(red).getPixel(cx, cy);
        assertTrue(Integer.toHexString(before), Color.red(before) > 240 && Color.green(before) < 16);
        // Position 1 is the second filter, the one whose thumbnail was taken as sepia above.
        filters.performItemClick(null, 1, 1);
        assertTrue(photo(0).getIImageFilter() instanceof SepiaFilter);
        PhotoEditFixture.pictures(edit); // the pages are built again with the filter
        // The page counts as redrawn only when the pager holds a new edit view object for position
        // 0, the photo has loaded again, and the centre pixel differs from before.
        Wait.until("the filtered page", () -> page(edit, 0) != null && page(edit, 0) != red && photo(0).getImageStatus() == 1
                && draw(page(edit, 0)).getPixel(cx, cy) != before);
        int after = draw(page(edit, 0)).getPixel(cx, cy);
        // Sepia of pure red: brownish, red raised most, blue least.
        assertTrue(Integer.toHexString(after), Color.red(after) < 200 && Color.red(after) > Color.green(after) && Color.green(after) > Color.blue(after));

        // Leaving the filter panel and pressing Done keeps the filter before the editor is paused.
        click(edit, R.id.photoEditFilterBack);
        click(edit, R.id.commonActionBarNextLinearLayout);
        PhotoEditFixture.controller.pause();
        // A new process: the selection is read back from the preferences.
        java.lang.reflect.Field drr = AppGlobalVariable.class.getDeclaredField("drr");
        drr.setAccessible(true);
        drr.set(AppGlobalVariable.getInstance(), null);
        assertEquals(2, AppGlobalVariable.getInstance().getDrr().size());
        assertNotNull(photo(0).getTypeData());
    }

    @Test
    public void mugPreviewBendsBothHalvesOfThePhoto() throws Exception {
        // Product 6, used here for the mug, with a wide 2000 x 800 photo split over two preview
        // halves.
        PhotoEdit edit = open(6, 2000, 800);
        assertEquals(edit.getString(R.string.view_tip), ((TextView) edit.findViewById(R.id.tipTv)).getText().toString());
        Bitmap left = preview(edit, R.id.photoImg01);
        Bitmap right = preview(edit, R.id.photoImg02);
        int w = left.getWidth();
        int h = left.getHeight();
        // The band sags in the middle: clear above it there and below it at the ends.
        assertTrue(Integer.toHexString(left.getPixel(3, 3)), Color.red(left.getPixel(3, 3)) > 200 && !clear(left.getPixel(3, 3)));
        assertTrue(clear(left.getPixel(w / 2, 1)));
        assertTrue(!clear(left.getPixel(w / 2, h - 2)));
        assertTrue(clear(left.getPixel(1, h - 1)));
        // The right half shows the other half of the photo: its top-right corner is covered and
        // its top centre is empty, as in the left half.
        assertTrue(!clear(right.getPixel(right.getWidth() - 4, 4)));
        assertTrue(clear(right.getPixel(right.getWidth() / 2, 1)));
    }

    @Test
    public void roundCoasterPreviewIsTiltedAndItsMaskShowsTheCircle() throws Exception {
        // Product 8, the round coaster, with a square photo.
        PhotoEdit edit = open(8, 1000, 1000);
        Bitmap coaster = preview(edit, R.id.photoImg01);
        // A trapezoid: the top corners are cut away and the photo widens downwards.
        assertTrue(clear(coaster.getPixel(2, 2)));
        assertTrue(clear(coaster.getPixel(coaster.getWidth() - 3, 2)));
        // The top centre of the tilted preview still shows the red photo, with blue kept low.
        int middle = coaster.getPixel(coaster.getWidth() / 2, 5);
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.blue(middle) < 60);
        // In row 5 the photo starts further right than in row 45, so the photo widens downwards.
        assertTrue(firstPhotoPixel(coaster, 5) > firstPhotoPixel(coaster, 45));

        // In edit mode the coaster mask dims what falls outside the circle, until it is hidden.
        click(edit, R.id.photoEditBottomEdit);
        PhotoEditImageView view = page(edit, 0);
        TextView mask = edit.findViewById(R.id.photoEditEditMask);
        assertEquals(edit.getString(R.string.hide_mask), mask.getText().toString());
        // The point at 13% of the width on both axes lies inside the square but outside the
        // inscribed circle. Its distance from the centre is sqrt(2) * 0.37 ≈ 0.52 of the width,
        // more than the radius of 0.5.
        int x = (int) (view.getWidth() * 0.13f);
        int corner = draw(view).getPixel(x, x);
        mask.performClick();
        assertEquals(edit.getString(R.string.display_mask), mask.getText().toString());
        int plain = draw(view).getPixel(x, x);
        // With the mask shown, the corner pixel of the red photo has less red than with the mask
        // hidden, i.e. it is dimmed.
        assertTrue(Integer.toHexString(corner) + " " + Integer.toHexString(plain), Color.red(corner) < Color.red(plain));
    }
}

/*
 * Drives PhotoEdit's edit mode as a user would. Synthetic touch events go to a page's
 * PhotoEditImageView for the crop window, pinch zoom and text placement. Clicks and dialogs cover
 * cancelling, the mask, frames and the text stamp. Assertions read the PhotoData objects in the
 * shared selection, which the editor changes in place. getRecordPhotoData is the copy kept when an
 * edit is accepted. Image status is 1 once a page is loaded and 2 after Done or Keep. Each test
 * starts from PhotoEditFixture's catalogue, photo files and StyleSettings path, and ends by
 * waiting out pictures still loading.
 */
package com.melmelin.joyphotos;

import static com.melmelin.joyphotos.PhotoEditFixture.browseTitle;
import static com.melmelin.joyphotos.PhotoEditFixture.click;
import static com.melmelin.joyphotos.PhotoEditFixture.page;
import static com.melmelin.joyphotos.PhotoEditFixture.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.TypeData;
import com.melmelin.joyphotos.photoprint.PhotoEdit;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.view.PhotoEditImageView;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** PhotoEdit's edit mode: crop, mask, frames, text stamp, done and cancel (filters: PhotoEditPixelsTest). */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditToolsTest {
    @BeforeClass
    public static void server() {
        // Started once for the class, before the catalogue requests of every test.
        StubServer.start();
    }

    @After
    public void settle() {
        // Waits out page pictures still loading, so a late one cannot lay out the next test's page
        // at the same position.
        PhotoEditFixture.settle();
    }

    private static PhotoData photo(int position) {
        return AppGlobalVariable.getInstance().getDrr().get(position);
    }

    /** 4x6 prints of a landscape and a portrait photo, in the editor. */
    private static PhotoEdit twoPrints(int printText) throws Exception {
        // Product 1, with a red landscape photo that has an EXIF date and a blue portrait photo
        // without one. The editor is opened with the given print-text choice and switched straight
        // to edit mode.
        PhotoEditFixture.catalogue(1);
        PhotoEditFixture.select(PhotoEditFixture.photo("a.jpg", 2400, 1600, Color.RED, "2019:05:04 10:11:12"),
                PhotoEditFixture.photo("b.jpg", 1600, 2400, Color.BLUE, null));
        PhotoEdit edit = PhotoEditFixture.openFromStyleSettings(printText);
        click(edit, R.id.photoEditBottomEdit);
        return edit;
    }

    /** One touch event; xy holds x, y for each finger. */
    static void touch(View view, int action, float... xy) {
        // Values come in x, y pairs, so n is the finger count. An odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 to n-1 match the pointer indices, which the POINTER_DOWN and
            // POINTER_UP actions below refer to.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. The event goes straight to the view's
        // dispatchTouchEvent, so the view's state has changed by the time this returns.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** What the screen shows of an edit view. */
    private static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size, so the view must have been laid out first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void cropMoveAndPinchZoomStayInsideTheCropWindowAndDoneKeepsThem() throws Exception {
        PhotoEdit edit = twoPrints(R.id.notPrint);
        assertEquals(edit.getString(R.string.photo_edit_title), title(edit));
        assertEquals(edit.getString(R.string.photo_edit_complete), ((TextView) edit.getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextTextView)).getText().toString());
        click(edit, R.id.photoEditEditCrop);
        PhotoEditImageView view = page(edit, 0);
        PhotoData photo = photo(0);
        // The centre of the current crop window, where drags start so the touch hits the photo and
        // not a corner.
        float cx = (photo.getLeftCoordinate() + photo.getRightCoordinate()) / 2;
        float cy = (photo.getTopCoordinate() + photo.getBottomCoordinate()) / 2;
        float startRatio = photo.getTotalRatio();
        float startX = photo.getTotalTranslateX();

        // The photo just covers the crop window: a drag that would uncover an edge is dropped.
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx + 30, cy);
        touch(view, MotionEvent.ACTION_UP, cx + 30, cy);
        // Drawing runs the view's draw pass before the translation is read.
        draw(view);
        // A 30-pixel drag while the photo only just covers the window leaves the translation
        // unchanged, within 0.01.
        assertEquals(startX, photo.getTotalTranslateX(), 0.01f);

        // Spreading two fingers zooms in, no further than the print resolution allows.
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        // The action for a second finger going down is ACTION_POINTER_DOWN (5) with pointer index
        // 1 shifted by 8 bits, i.e. 5 | 256 = 261.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx + 20, cy);
        // The gap between the fingers grows from 20 to 30 pixels, a spread of 1.5 times.
        touch(view, MotionEvent.ACTION_MOVE, cx, cy, cx + 30, cy);
        draw(view);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx + 30, cy);
        touch(view, MotionEvent.ACTION_UP, cx, cy);
        float zoomed = photo.getTotalRatio();
        // The zoom grew but stayed at or below the photo's maximum ratio.
        assertTrue(zoomed > startRatio && zoomed <= photo.getMaxRatio());
        // After zooming, the photo's left edge is still at or left of the window's left edge, so
        // no gap opens.
        assertTrue(photo.getTotalTranslateX() <= photo.getLeftCoordinate());

        // Now one finger moves the photo inside the window.
        float x = photo.getTotalTranslateX();
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx - 5, cy);
        draw(view);
        touch(view, MotionEvent.ACTION_UP, cx - 5, cy);
        // Once zoomed, a 5-pixel drag to the left moves the translation by exactly -5.
        assertEquals(x - 5, photo.getTotalTranslateX(), 0.01f);

        // The top-right corner resizes the window.
        float right = photo.getRightCoordinate();
        float top = photo.getTopCoordinate();
        // The grip starts 2 px inside the top-right corner and ends at (-40, +30) from the corner,
        // so the corner moves by (-38, +28). The assertions allow 1 px.
        touch(view, MotionEvent.ACTION_DOWN, right - 2, top + 2);
        touch(view, MotionEvent.ACTION_MOVE, right - 40, top + 30);
        touch(view, MotionEvent.ACTION_UP, right - 40, top + 30);
        assertEquals(right - 38, photo.getRightCoordinate(), 1f);
        assertEquals(top + 28, photo.getTopCoordinate(), 1f);

        // Done records the edit: status 2, a recorded copy equal to the live values, and the title
        // back to the browse form for photo 1 of 2 with 2 prints.
        click(edit, R.id.commonActionBarNextLinearLayout);
        assertEquals(2, photo.getImageStatus());
        assertEquals(photo.getTotalRatio(), photo.getRecordPhotoData().getTotalRatio(), 0f);
        assertEquals(photo.getRightCoordinate(), photo.getRecordPhotoData().getRightCoordinate(), 0f);
        assertEquals(browseTitle(edit, 1, 2, 2), title(edit));
    }

    @Test
    public void cancelAsksAndDiscardGoesBackToTheSavedStateWhileKeepSavesIt() throws Exception {
        PhotoEdit edit = twoPrints(R.id.notPrint);
        PhotoData photo = photo(0);
        float right = photo.getRightCoordinate();
        PhotoEditImageView view = page(edit, 0);
        touch(view, MotionEvent.ACTION_DOWN, right - 2, photo.getTopCoordinate() + 2);
        touch(view, MotionEvent.ACTION_MOVE, right - 40, photo.getTopCoordinate() + 30);
        touch(view, MotionEvent.ACTION_UP, right - 40, photo.getTopCoordinate() + 30);
        // The resize must really have happened, or the discard below would prove nothing.
        assertNotEquals(right, photo.getRightCoordinate(), 1f);

        // The home button with unsaved changes asks whether to save. The positive button discards
        // the change.
        click(edit, R.id.commonActionBarHomeLinearLayout);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.dialog_is_save_change), org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The pages are rebuilt, and the crop corner is exactly back at its saved value.
        PhotoEditFixture.pictures(edit); // the pages are built again from the saved state
        assertEquals(right, photo.getRightCoordinate(), 0f);
        assertEquals(browseTitle(edit, 1, 2, 2), title(edit));

        // The back key asks too; Keep saves the change.
        click(edit, R.id.photoEditBottomEdit);
        view = page(edit, 0);
        touch(view, MotionEvent.ACTION_DOWN, right - 2, photo.getTopCoordinate() + 2);
        touch(view, MotionEvent.ACTION_MOVE, right - 40, photo.getTopCoordinate() + 30);
        touch(view, MotionEvent.ACTION_UP, right - 40, photo.getTopCoordinate() + 30);
        // The back key is sent to onKeyDown directly. The negative button of the dialog it opens
        // is Keep.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, photo.getImageStatus());
        // The kept edit is in the recorded copy: the right edge moved 38 px left, within 1 px.
        assertEquals(right - 38, photo.getRecordPhotoData().getRightCoordinate(), 1f);
    }

    @Test
    public void maskOverlayOfAnIdPhotoComesFromTheServerAndGoesAgain() throws Exception {
        // Product 10 with portrait 800 x 1000 photos, for which the text tool row is hidden in
        // edit mode.
        PhotoEditFixture.catalogue(10);
        PhotoEditFixture.select(PhotoEditFixture.photo("a.jpg", 800, 1000, Color.RED, null),
                PhotoEditFixture.photo("b.jpg", 800, 1000, Color.BLUE, null));
        PhotoEdit edit = PhotoEditFixture.openFromStyleSettings(R.id.notPrint);
        click(edit, R.id.photoEditBottomEdit);
        assertEquals(View.GONE, edit.findViewById(R.id.photoEditEditTextLinearLayout).getVisibility());
        final PhotoEditImageView view = page(edit, 0);
        TextView mask = edit.findViewById(R.id.photoEditEditMask);
        // The mask starts hidden, so the button offers to display it.
        assertEquals(edit.getString(R.string.display_mask), mask.getText().toString());
        mask.performClick();
        // The first click loads the mask picture in the background, so the test waits for it. The
        // second click drops it at once and the button label flips back.
        Wait.until("the mask picture", () -> view.getMaskBitmap() != null);
        assertEquals(edit.getString(R.string.hide_mask), mask.getText().toString());
        mask.performClick();
        assertNull(view.getMaskBitmap());
        assertEquals(edit.getString(R.string.display_mask), mask.getText().toString());
    }

    @Test
    public void frameChoiceLaysThePageOutAgainAndTheTypeButtonTurnsIt() throws Exception {
        PhotoEdit edit = twoPrints(R.id.notPrint);
        PhotoData photo = photo(0);
        // Frame 1 is in use from the start, and the grid offers three frames.
        assertEquals(1, photo.getFrameData().getId());
        click(edit, R.id.photoEditEditFrame);
        GridView frames = edit.findViewById(R.id.photoEditFrameGridView);
        assertEquals(3, frames.getAdapter().getCount());
        final ImageView thumbnail = (ImageView) frames.getAdapter().getView(1, null, frames).findViewById(R.id.photoEditFramePhoto);
        // The test waits until the second frame's thumbnail has been loaded before any frame is
        // chosen.
        Wait.until("a frame thumbnail", () -> thumbnail.getDrawable() != null);

        // The frame already in use changes nothing.
        frames.performItemClick(null, 0, 0);
        // Status stays 1, so the page was not laid out again.
        assertEquals(1, photo.getImageStatus());

        // Choosing frame 2 sets frame id, orientation and fill mode to 2, and the page is laid out
        // again.
        frames.performItemClick(null, 1, 1);
        TypeData type = photo.getTypeData();
        assertEquals(2, type.getFrameId());
        assertEquals(2, type.getOrientation());
        assertEquals(2, type.getFillMode());
        Wait.until("the page laid out again", () -> photo.getImageStatus() == 1 && page(edit, 0) != null);

        // The type button keeps frame 2 but switches orientation from 2 to 1.
        click(edit, R.id.photoEditFrameType);
        assertEquals(2, photo.getTypeData().getFrameId());
        assertEquals(1, photo.getTypeData().getOrientation());
        Wait.until("the page laid out again", () -> photo.getImageStatus() == 1 && page(edit, 0) != null);
        click(edit, R.id.photoEditFrameBack);
        // Leaving the frame panel brings back the tool row, with crop visible.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.photoEditEditCrop).getVisibility());
    }

    @Test
    public void textStampTakesTheDateAVerseOrFreeTextWithFontColourSizeAndPlace() throws Exception {
        AppGlobalVariable.getInstance().setSelectCityDataId(1);
        PhotoEdit edit = twoPrints(R.id.printDate);
        PhotoData photo = photo(0);
        // The EXIF date of the first photo, already turned into the printed form.
        assertEquals("2019/05/04", photo.getPictureDateTime());
        click(edit, R.id.photoEditEditText);

        click(edit, R.id.photoEditTextText);
        Dialog text = ShadowDialog.getLatestDialog();
        EditText field = text.findViewById(R.id.editText);
        // The text dialog opens filled with the photo's current text.
        assertEquals(photo.getPictureDateTime(), field.getText().toString());
        // Choosing a verse and applying it puts verse text into the field. A "(" is taken as the
        // sign of a verse. Choosing the date and applying it restores the camera date.
        text.findViewById(R.id.applyBibleVerse).performClick();
        text.findViewById(R.id.applyTextButton).performClick();
        String verse = field.getText().toString();
        assertTrue(verse, verse.contains("("));
        text.findViewById(R.id.applyDate).performClick();
        text.findViewById(R.id.applyTextButton).performClick();
        assertEquals(photo.getPictureDateTime(), field.getText().toString());
        field.setText("Our day at the sea");
        ((Spinner) text.findViewById(R.id.textFontsSpinner)).setSelection(1);
        // Only this button writes the field's text and the chosen font back to the photo.
        text.findViewById(R.id.setTextButton).performClick();
        assertEquals("Our day at the sea", photo.getPictureDateTime());
        assertEquals(AppConstants.getFontList().get(1), photo.getFontData());

        GridView colours = edit.findViewById(R.id.photoEditTextColorGridView);
        // Colour position 3 sets the text colour to "#FF0000".
        colours.performItemClick(null, 3, 3);
        assertEquals("#FF0000", photo.getDateTimeColor());
        click(edit, R.id.photoEditTextSizeLinearLayout);
        Dialog size = ShadowDialog.getLatestDialog();
        ((NumberPicker) size.findViewById(R.id.numberPicker)).setValue(30);
        // The chosen size is stored on the photo and shown in the size label.
        size.findViewById(R.id.setButton).performClick();
        assertEquals(30, photo.getDateTimeTextSize());
        assertEquals("30", ((TextView) edit.findViewById(R.id.photoEditTextSize)).getText().toString());

        // The block moves with a finger and stays inside the crop spaces; its right edge sets the wrap width.
        click(edit, R.id.photoEditMove);
        PhotoEditImageView view = page(edit, 0);
        float x = photo.getDateTimeX();
        float y = photo.getDateTimeY();
        float width = photo.getStaticLayoutWidth();
        float middle = x + width / 2;
        // The grip is at the middle of the block, 5 px below its top. The move to -20 is taken.
        // The move to +1000 would leave the crop space and is dropped whole, so the final Y is y -
        // 20 and not a clamped value.
        touch(view, MotionEvent.ACTION_DOWN, middle, y + 5);
        touch(view, MotionEvent.ACTION_MOVE, middle, y + 5);
        touch(view, MotionEvent.ACTION_MOVE, middle, y - 15);
        touch(view, MotionEvent.ACTION_MOVE, middle, y + 1000);
        touch(view, MotionEvent.ACTION_UP, middle, y + 1000);
        assertEquals(y - 20, photo.getDateTimeY(), 0.01f);
        // The right-edge grip sits this far right of the text, e.g. 3 * 1 * 2 = 6 px at a width
        // scale of 1 and a scaled density of 2.
        float padding = 3 * photo.getReqWidthScale() * AppGlobalVariable.getInstance().getScaledDensity();
        float edge = x + width + padding;
        touch(view, MotionEvent.ACTION_DOWN, edge, y - 10);
        touch(view, MotionEvent.ACTION_MOVE, edge, y - 10);
        touch(view, MotionEvent.ACTION_MOVE, edge - 25, y - 10);
        touch(view, MotionEvent.ACTION_UP, edge - 25, y - 10);
        // Dragging the right edge 25 px left narrows the wrap width by exactly 25.
        assertEquals(width - 25, photo.getStaticLayoutWidth(), 0.01f);

        click(edit, R.id.photoEditTextChangeIsPrintDate);
        // The toggle turns printing of the text off for this photo.
        assertEquals(Boolean.FALSE, photo.getIsPrintText());
        click(edit, R.id.photoEditTextBack);
        click(edit, R.id.commonActionBarNextLinearLayout);
        // After Done, the recorded copy holds the free text.
        assertEquals("Our day at the sea", photo.getRecordPhotoData().getPictureDateTime());
    }
}

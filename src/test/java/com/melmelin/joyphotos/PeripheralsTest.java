/*
 * Robolectric tests that drive the peripheral page of the product pager and the PeripheralDetail
 * screen against a stub server, which is started once for the class. The helpers form a chain:
 * openGroup taps a product type open and waits for its grid, detailOfTheFirstAlbum replays the
 * intent that a grid tap starts, popup fetches the bottom bar of the detail screen, and
 * amountPicker opens the quantity dialog from that bar. Screens hand the chosen product, the cart
 * and the screen to return to through the AppGlobalVariable singleton. The tests assert on that
 * shared state as well as on the views.
 */
package com.melmelin.joyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.peripheral.PeripheralDetail;
import com.melmelin.joyphotos.photoprint.ShoppingCart;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;
import net.simonvt.numberpicker.NumberPicker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The peripheral page of the product pager and the peripheral product screen. */
@RunWith(RobolectricTestRunner.class)
public class PeripheralsTest {
    /**
     * Runs once before any test, so the catalogue that ProductScreens loads can be fetched from
     * the stub.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Throws a ClassCastException if the view is not a TextView, and a NullPointerException if the
     * id is absent under parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The peripheral page with the group at groupIndex opened by a tap on its header; returns its grid. */
    private static GridView openGroup(NavigationMain main, int groupIndex) {
        // Page 1 of the pager holds the expandable list; the wait for two children matches the two
        // group headers that the first test asserts.
        final ExpandableListView groups = ProductScreens.page(main, 1).getView().findViewById(R.id.peripheralExpandableListView);
        Wait.until("the product types", () -> groups.getChildCount() == 2);
        // With no group open yet, the flat list position of a header equals its group index, so
        // groupIndex serves as both.
        groups.performItemClick(groups.getChildAt(groupIndex), groupIndex, groups.getItemIdAtPosition(groupIndex));
        // findViewById returns the first grid in the list, which is the opened group's because
        // only one group is open; two cells must be laid out before the caller taps them.
        Wait.until("the opened group", () -> groups.findViewById(R.id.peripheralGridView) != null
                && ((GridView) groups.findViewById(R.id.peripheralGridView)).getChildCount() == 2);
        return groups.findViewById(R.id.peripheralGridView);
    }

    /** PeripheralDetail as a tap on the first album opens it from the catalogue. */
    private static PeripheralDetail detailOfTheFirstAlbum() {
        NavigationMain main = ProductScreens.catalogue();
        GridView albums = openGroup(main, 0);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        // Robolectric only records the intent that the tap started, so the activity is built from
        // that intent and taken through its lifecycle by setup().
        return Robolectric.buildActivity(PeripheralDetail.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static View popup() {
        // Idling runs pending main-thread work first, so the detail screen's bottom popup is
        // showing before it is looked up as the latest popup window.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static NumberPicker amountPicker(View popup) {
        // A tap on the amount text opens a dialog, and the picker is read from the latest dialog,
        // which is that one.
        popup.findViewById(R.id.peripheralDetailBottomAmout).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker);
    }

    @Test
    public void peripheralPageListsProductsByTypeAddsToTheCartAndOpensAProduct() {
        NavigationMain main = ProductScreens.catalogue();
        GridView cards = openGroup(main, 1);
        // The list is fetched again because openGroup returns only the opened grid, and the
        // headers are checked here.
        ExpandableListView groups = ProductScreens.page(main, 1).getView().findViewById(R.id.peripheralExpandableListView);
        // Groups in title_sort_order: albums, then cards (opened, below its header).
        assertEquals("相本", text(groups.getChildAt(0), R.id.peripheralExpandableTextView));
        assertEquals("卡片", text(groups.getChildAt(1), R.id.peripheralExpandableTextView));
        // The opened group's header shows the expanded_open drawable, checked through the resource
        // it was created from.
        assertEquals(R.drawable.expanded_open, shadowOf(((ImageView) groups.getChildAt(1)
                .findViewById(R.id.peripheralExpandableImageView)).getDrawable()).getCreatedFromResId());
        final View greeting = cards.getChildAt(0), postcards = cards.getChildAt(1);
        assertEquals("賀卡組", text(greeting, R.id.peripheralNameTextView));
        assertEquals("10 張賀卡附信封", text(greeting, R.id.peripheralDescriptionTextView));
        assertEquals("NT$", text(greeting, R.id.peripheralSpecialPriceSignTextView));
        // Prices appear as formatted doubles: a list price of 120.0 and a special price of 99.0,
        // and only the special price has the currency sign beside it.
        assertEquals("120.0", text(greeting, R.id.peripheralPriceTextView));
        assertEquals("99.0", text(greeting, R.id.peripheralSpecialPriceTextView));
        assertEquals("明信片組", text(postcards, R.id.peripheralNameTextView));
        // Thumbnails arrive asynchronously, so the test waits for both cells to hold a picture
        // before tapping anything.
        Wait.until("the thumbnails", () -> ProductScreens.hasPicture((ImageView) greeting.findViewById(R.id.peripheralImageView))
                && ProductScreens.hasPicture((ImageView) postcards.findViewById(R.id.peripheralImageView)));

        // The cart button on a cell adds a line with amount 1 straight away and shows a toast,
        // without opening the detail screen.
        postcards.findViewById(R.id.addShoppingCartImageView).performClick();
        List<ShoppingCartData> cart = AppGlobalVariable.getInstance().getListShoppingCartData();
        assertEquals(1, cart.size());
        assertEquals("明信片組", cart.get(0).getPhotoSizeData().getName());
        assertEquals(1, cart.get(0).getAmount());
        assertEquals("明信片組已加入購物車", ShadowToast.getTextOfLatestToast());

        // A tap on the cell body, rather than its cart button, starts PeripheralDetail and
        // finishes the catalogue; the chosen product and the parent screen are left in
        // AppGlobalVariable for the detail screen to read.
        cards.performItemClick(greeting, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PeripheralDetail.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(NavigationMain.class.getName(), AppGlobalVariable.getInstance().getPeripheralDetailParentClassName());
        assertEquals("賀卡組", AppGlobalVariable.getInstance().getPhotoSizeData().getName());
    }

    @Test
    public void productScreenShowsTheProductAndAddsTheChosenAmountToTheCart() {
        final PeripheralDetail detail = detailOfTheFirstAlbum();
        assertEquals("4x6 相本", ((CollapsingToolbarLayout) detail.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("100 入 4x6 插頁相本", text(detail.getWindow().getDecorView(), R.id.peripheralDetailDescriptionTextView));
        // On this screen the list price carries the currency prefix in the same text, while the
        // special price and the shipment cost are bare numbers.
        assertEquals("NT$250.0", text(detail.getWindow().getDecorView(), R.id.peripheralDetailPriceTextView));
        assertEquals("199.0", text(detail.getWindow().getDecorView(), R.id.peripheralDetailSpecialPriceTextView));
        assertEquals("60.0", text(detail.getWindow().getDecorView(), R.id.peripheralDetailShipmentCostTextView));
        assertEquals("23 x 17 cm", text(detail.getWindow().getDecorView(), R.id.peripheralDetailSpecTextView));
        // Two pictures, two dots; the pager turns by itself after five seconds and the red dot follows.
        final ViewPager pictures = detail.findViewById(R.id.peripheralDetailViewPager);
        Wait.until("the pictures", () -> pictures.getChildCount() >= 2
                && ProductScreens.hasPicture((ImageView) pictures.getChildAt(0).findViewById(R.id.peripheralDetailImageView))
                && ProductScreens.hasPicture((ImageView) pictures.getChildAt(1).findViewById(R.id.peripheralDetailImageView)));
        LinearLayout dots = detail.findViewById(R.id.peripheralDetailViewpagerPointLinear);
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.red_point, ProductScreens.drawableOf(dots.getChildAt(0)));
        // Advancing the main looper clock by five seconds fires the automatic page turn without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pictures.getCurrentItem());
        assertEquals(R.drawable.black_point, ProductScreens.drawableOf(dots.getChildAt(0)));
        assertEquals(R.drawable.red_point, ProductScreens.drawableOf(dots.getChildAt(1)));

        View popup = popup();
        assertEquals(detail.getString(R.string.add_shopping_cart), text(popup, R.id.peripheralDetailBottomAddShoppingCartTextView));
        assertEquals("x1", text(popup, R.id.peripheralDetailBottomAmout));
        // Starting from x1, plus, plus and minus give 1→2→3→2, which the next assert checks as x2.
        popup.findViewById(R.id.peripheralDetailBottomPlus).performClick();
        popup.findViewById(R.id.peripheralDetailBottomPlus).performClick();
        popup.findViewById(R.id.peripheralDetailBottomMinus).performClick();
        assertEquals("x2", text(popup, R.id.peripheralDetailBottomAmout));
        // The picker opens at the current amount of 2; setting 5 has no effect until the Set
        // button applies it to the bar.
        NumberPicker picker = amountPicker(popup);
        assertEquals(2, picker.getValue());
        picker.setValue(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.setButton).performClick();
        assertEquals("x5", text(popup, R.id.peripheralDetailBottomAmout));

        // The add button puts in one line with the picked amount of 5, shows the product name
        // followed by the added text, returns to NavigationMain and finishes.
        popup.findViewById(R.id.peripheralDetailBottomAddShoppingCartLinearLayout).performClick();
        List<ShoppingCartData> cart = AppGlobalVariable.getInstance().getListShoppingCartData();
        assertEquals(1, cart.size());
        assertEquals("4x6 相本", cart.get(0).getPhotoSizeData().getName());
        assertEquals(5, cart.get(0).getAmount());
        assertEquals("4x6 相本" + detail.getString(R.string.added_shopping_cart), ShadowToast.getTextOfLatestToast());
        assertEquals(NavigationMain.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void fromTheCartItChangesThatLinesAmountNeverBelowOneAndBackLeavesItAlone() {
        // Loads the catalogue so that the peripheral product list in AppGlobalVariable is filled;
        // its first entry is used as the album.
        ProductScreens.catalogue();
        PhotoSizeData album = AppGlobalVariable.getInstance().getListPeripheralPhotoSizeData().get(0);
        // The cart is built by hand with one line of amount 3 instead of going through the cart
        // screen.
        List<ShoppingCartData> cart = new ArrayList<ShoppingCartData>();
        ShoppingCartData line = new ShoppingCartData();
        line.setPhotoSizeData(album);
        line.setAmount(3);
        cart.add(line);
        AppGlobalVariable.getInstance().setListShoppingCartData(cart);
        // What a tap on the cart line sets before it starts the product screen.
        AppGlobalVariable.getInstance().setListShoppingCartDataPosition(0);
        // With ShoppingCart recorded as the parent and a cart position set, the detail screen
        // opens in change-amount mode with that line's amount.
        AppGlobalVariable.getInstance().setPeripheralDetailParentClassName(ShoppingCart.class.getName());
        AppGlobalVariable.getInstance().setPhotoSizeData(album);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PeripheralDetail.class);

        PeripheralDetail detail = Robolectric.buildActivity(PeripheralDetail.class, open).setup().get();
        View popup = popup();
        assertEquals(detail.getString(R.string.change_amount), text(popup, R.id.peripheralDetailBottomAddShoppingCartTextView));
        assertEquals("x3", text(popup, R.id.peripheralDetailBottomAmout));
        // Four minus taps from 3 give 2, 1, 1, 1, because the amount never drops below one.
        for (int i = 0; i < 4; i++) {
            popup.findViewById(R.id.peripheralDetailBottomMinus).performClick();
        }
        assertEquals("x1", text(popup, R.id.peripheralDetailBottomAmout));
        amountPicker(popup).setValue(7);
        // Cancel closes the dialog without applying the 7 that was set in the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertEquals("x1", text(popup, R.id.peripheralDetailBottomAmout));
        popup.findViewById(R.id.peripheralDetailBottomPlus).performClick();
        // In change mode the button updates the existing line object in place: the cart still
        // holds one line, now with amount 2 (1 plus one). It also returns to ShoppingCart and
        // records PeripheralDetail as the cart's parent.
        popup.findViewById(R.id.peripheralDetailBottomAddShoppingCartLinearLayout).performClick();
        assertEquals(1, AppGlobalVariable.getInstance().getListShoppingCartData().size());
        assertEquals(2, line.getAmount());
        assertEquals(album.getName() + detail.getString(R.string.changed_amount), ShadowToast.getTextOfLatestToast());
        assertEquals(ShoppingCart.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PeripheralDetail.class.getName(), AppGlobalVariable.getInstance().getShoppingCartParentClassName());

        // Opened again: the toolbar's up arrow, then the back key, each go back without a change.
        detail = Robolectric.buildActivity(PeripheralDetail.class, open).setup().get();
        popup().findViewById(R.id.peripheralDetailBottomPlus).performClick();
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // The up arrow has no id here, so it is found as the toolbar's ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(ShoppingCart.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
        detail = Robolectric.buildActivity(PeripheralDetail.class, open).setup().get();
        // The back key likewise returns to ShoppingCart, and the line keeps its amount of 2.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ShoppingCart.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, line.getAmount());
    }

    @Test
    public void aRowReboundToAProductWithoutThumbnailsShowsAndAddsThatProduct() {
        NavigationMain main = ProductScreens.catalogue();
        GridView cards = openGroup(main, 1);
        // Clearing the postcard product's thumbnail list makes its row bind with no thumbnail
        // paths.
        for (PhotoSizeData product : AppGlobalVariable.getInstance().getListPeripheralPhotoSizeData()) {
            if (product.getName().equals("明信片組")) {
                ((ProductPicPath) product.getProduct_pic_path()).getThumbnail().clear();
            }
        }

        // Passing row 0 as the convertView makes the adapter rebind a recycled row to position 1,
        // so any field not reset would still show the first product.
        View row = cards.getAdapter().getView(1, cards.getChildAt(0), cards);
        assertEquals("明信片組", text(row, R.id.peripheralNameTextView));
        // The rebound row shows the second product's own special price of 90.0.
        assertEquals("90.0", text(row, R.id.peripheralSpecialPriceTextView));
        row.findViewById(R.id.addShoppingCartImageView).performClick();
        assertEquals("明信片組", AppGlobalVariable.getInstance().getListShoppingCartData().get(0).getPhotoSizeData().getName());
    }
}

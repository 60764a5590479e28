/*
 * Lets the user pick a frame, a print-text mode (none, date, or a three-level Bible verse choice)
 * and a preview font for the current photo product, then stores those choices in the shared
 * AppGlobalVariable instance and opens PhotoEdit. onCreate builds a ListView with three parts: a
 * header with the product name, prices, and a ViewPager of product images with indicator dots; one
 * row per frame; and a footer with the print-text radio group and spinners. Saved choices are read
 * back from AppGlobalVariable to preset the frame check, the radio button and the spinners. The
 * three verse spinners restore each other through their selection listeners, guided by isFirstRun
 * and two stored positions. The action bar's next button copies the choices onto each photo in the
 * global drr list before leaving, while back and home return to the stored parent activity.
 */
package com.melmelin.joyphotos.photoprint;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.FontAdapter;
import com.melmelin.joyphotos.adapter.FrameAdapter;
import com.melmelin.joyphotos.adapter.StyleSettingImageAdapter;
import com.melmelin.joyphotos.db.datamodel.FontData;
import com.melmelin.joyphotos.db.datamodel.FrameData;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.MultiFunction;
import com.melmelin.joyphotos.util.Typefaces;

import java.text.NumberFormat;

/**
 * 供使用者选择相框、字型及文字列印的地方
 *
 */
public class StyleSettings extends AppCompatActivity {

    final String TAG = this.getClass().getSimpleName();

    /**
     * Product being styled, taken from AppGlobalVariable in findViews; initData reads its image
     * list again, so findViews must run first.
     */
    private PhotoSizeData photoSizeData;

    private ListView styleSettingListView;
    /**
     * Header pager of product detail images; its height is reset by callback once the first image
     * has loaded.
     */
    private ViewPager styleSettingListHeaderBackgroud;
    /**
     * Holds one ImageView dot per detail image, added in page order by initData, so a child index
     * equals a page index.
     */
    private LinearLayout styleSettingListHeaderViewpagerPointLinear;
    private FrameAdapter frameAdapter;
    private StyleSettingImageAdapter styleSettingImageAdapter;

    private LinearLayout printTextLinearLayout;
    private RadioGroup printTextRadioGroup;
    private LinearLayout printBibleVerseLinearLayout;
    private RadioButton printBibleVerse;
    private LinearLayout bibleVerseTypeLinearLayout;
    private Spinner bibleVerseType1Spinner;
    private Spinner bibleVerseType2Spinner;
    private Spinner bibleVerseType3Spinner;
    /**
     * Top-level verse category names shown by the type-1 spinner; a position in this list indexes
     * the first dimension of both arrays below.
     */
    private String[] bibleVerseType1;
    /**
     * Second-level lists indexed by type-1 position: when type 1 is at p, bibleVerseType2[p] fills
     * the type-2 spinner.
     */
    private String[][] bibleVerseType2;
    /**
     * Third-level lists indexed by type-1 position, then type-2 position; each row needs an entry
     * for every position its matching type-2 list can report, because the type-2 listener indexes
     * straight into it.
     */
    private String[][][] bibleVerseType3;
    /**
     * Type-1 position whose type-2 list is currently loaded; the type-1 listener compares against
     * it, so a callback for the already loaded position does not rebuild spinner 2 and lose its
     * selection.
     */
    private int styleSettingsBibleVerseType1Position;
    /**
     * Type-2 position whose type-3 list is currently loaded; the default 0 matches the initial
     * [0][0] list, and a type-1 change sets it to -1.
     */
    private int styleSettingsBibleVerseType2Position;
    /**
     * Current adapters of the three verse spinners; the listeners replace adapters 2 and 3
     * whenever the level above changes.
     */
    private SpinnerAdapter adaptBibleVerseType1, adaptBibleVerseType2, adaptBibleVerseType3;
    private LinearLayout previewFontsLinearLayout;
    private Spinner previewFontsSpinner;

    /**
     * Index of the dot currently drawn red; starts at 0 to match the red first dot and page 0.
     */
    private int positon = 0;
    /**
     * True only while a saved verse selection is being replayed through the spinner listeners; the
     * type-2 listener clears it after restoring type 3, so later user changes do not reload saved
     * values.
     */
    private Boolean isFirstRun = false;

    BitmapCache.DownLoadImageCallback callback = new BitmapCache.DownLoadImageCallback() {

        // Receives the first detail image requested in findViews; arg[0] carries that image's url,
        // and a null bitmap or url only logs and leaves the pager size alone.
        @Override
        public void imageLoad(ImageView view, Bitmap bmp, Object... arg) {
            if (bmp != null) {
                String url = (String) arg[0];
                if (url != null) {
                    Log.e(TAG, url + "-HEIGHT-" + bmp.getHeight() + "-WIDTH-" + bmp.getWidth());
                    ViewGroup.LayoutParams linearParams = styleSettingListHeaderBackgroud.getLayoutParams();
                    linearParams.width = AppGlobalVariable.getInstance().getScreenWidth();
                    // Width becomes the screen width and height keeps the bitmap's aspect ratio:
                    // for a 1080-pixel screen and a 600x400 bitmap the height is 1080 * 400 / 600
                    // = 720. The float casts keep the division from truncating before the
                    // multiply.
                    linearParams.height = (int) (((float) AppGlobalVariable.getInstance().getScreenWidth() * bmp.getHeight()) / (float)bmp.getWidth());
                    styleSettingListHeaderBackgroud.setLayoutParams(linearParams);
                } else {
                    Log.e(TAG, "callback, bmp not match");
                }
            } else {
                Log.e(TAG, "callback, bmp null");
            }
        }
    };

    /**
     * Wraps the base context through AppGlobalVariable.languageToSelect before the activity is
     * attached, so every later resource and string lookup in this screen goes through the wrapped
     * context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 關閉水平旋轉功能
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Order matters: defaultSetting sets the content view that findViews searches, and
        // findViews creates the adapters, header and footer that initData fills and presets.
        // setLinstener runs after initData, so the radio check made in initData does not pass
        // through the radio listener. The verse restore chain relies on the spinner listeners
        // registered there.
        defaultSetting();
        queryDataBase();
        findViews();
        initData();
        setSystemServices();
        setLinstener();
        // The screen-open analytics event is sent only on Lollipop and later, like the other
        // events this class sends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sendStyleSelectionEvent();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) goes to comeBack, which starts the stored parent
        // activity instead of only finishing; held-key repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            comeBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Frees the bitmaps held by both adapters before teardown; both adapters are created in
        // findViews during onCreate.
        frameAdapter.recycleBitmap();
        styleSettingImageAdapter.recycleBitmap();
        super.onDestroy();
    }

    /**
     * Sets the layout and replaces the action bar's standard title and home with the view built by
     * addCustomActionBar, on the action bar background color; DISPLAY_SHOW_CUSTOM alone turns the
     * standard title off.
     */
    private void defaultSetting() {
        setContentView(R.layout.style_settings_layout);

        // custom action bar of template
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.action_bar_back_ground_color));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        // disable default action bar , use custom action bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // set title name
        addCustomActionBar(getString(R.string.style_setting_title), getString(R.string.style_setting_come_back_text));

    }

    /**
     * Builds the list: a header with the product's texts, prices and detail-image pager, the frame
     * list chosen for the product type with the saved frame marked, and a footer whose print-text
     * and font controls are kept in fields for initData and the listeners.
     */
    private void findViews() {

        styleSettingListView = (ListView) findViewById(R.id.styleSettingListView);

        // add item header
        View headView = View.inflate(this, R.layout.style_setting_list_header, null);

        photoSizeData = AppGlobalVariable.getInstance().getPhotoSizeData();

        TextView name = (TextView) headView.findViewById(R.id.styleSettingListHeaderName);
        name.setText(MultiFunction.addCharacter(photoSizeData.getName(), " "));
        name.setTypeface(Typefaces.get(this, "fonts/LaoUI.ttf"));
        name.setSelected(true); // add the ability to run text on screen

        TextView spec = (TextView) headView.findViewById(R.id.styleSettingListHeaderSpec);
        spec.setText(MultiFunction.addCharacter(photoSizeData.getSpec(), " "));
        spec.setTypeface(Typefaces.get(this, "fonts/Candara.ttf"));

        TextView priceMark = (TextView) headView.findViewById(R.id.styleSettingListHeaderPriceMark);

        // 配合照片尺寸列表所訂的金錢單位標誌
        switch (AppGlobalVariable.getInstance().getSelectCityDataId()) {
            // City id 3 picks the dollar_sign_sg string, id 4 picks dollar_sign_cn, and every
            // other id falls back to dollar_sign_tw; the same mapping is repeated for the special
            // price mark below.
            case 3:
                priceMark.setText(getString(R.string.dollar_sign_sg));
                break;
            case 4:
                priceMark.setText(getString(R.string.dollar_sign_cn));
                break;
            default:
                priceMark.setText(getString(R.string.dollar_sign_tw));
        }
        priceMark.setTypeface(Typefaces.get(this, "fonts/GeosansLight.ttf"));

        TextView price = (TextView) headView.findViewById(R.id.styleSettingListHeaderPrice);

        // Only city id 3 formats the price with the default-locale NumberFormat and at least two
        // decimal places, so 12 shows as 12.00; other ids show String.valueOf of the price as is.
        if (AppGlobalVariable.getInstance().getSelectCityDataId() != 3) {
            price.setText(String.valueOf(photoSizeData.getPrice()));
        } else {
            NumberFormat myFormat = NumberFormat.getInstance();
            myFormat.setMinimumFractionDigits(2);
            price.setText(myFormat.format(photoSizeData.getPrice()));
        }

        // The original price is struck through so it reads as replaced by the underlined special
        // price below it.
        price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // set delete line for text
        price.setTypeface(Typefaces.get(this, "fonts/GeosansLight.ttf"));

        // 顯示優惠相片的張數
        TextView specialPriceAmount = (TextView) headView.findViewById(R.id.styleSettingListHeaderSpecialPriceAmount);
        specialPriceAmount.setTypeface(Typefaces.get(this, "fonts/GeosansLight.ttf"));
        // The special-price quantity line is hidden when the limit is 0 or 9999999; any other
        // value shows it between the photo_size_ago and photo_size_piece strings, for example a
        // limit of 20 gives photo_size_ago, then 20, then photo_size_piece.
        if (photoSizeData.getSpecial_price_limit_qty() == 0) {
            specialPriceAmount.setVisibility(View.GONE);
        } else {
            if (photoSizeData.getSpecial_price_limit_qty() == 9999999) {
                specialPriceAmount.setVisibility(View.GONE);
            } else {
                specialPriceAmount.setVisibility(View.VISIBLE);
                String temp = getResources().getString(R.string.photo_size_ago)+String.valueOf(
                        photoSizeData.getSpecial_price_limit_qty()) + getResources().getString(R.string.photo_size_piece);
                specialPriceAmount.setText(temp);
            }
        }

        TextView specialPriceMark = (TextView) headView.findViewById(R.id.styleSettingListHeaderSpecialPriceMark);

        // 配合照片尺寸列表所訂的金錢單位標誌
        switch (AppGlobalVariable.getInstance().getSelectCityDataId()) {
            case 3:
                specialPriceMark.setText(getString(R.string.dollar_sign_sg));
                break;
            case 4:
                specialPriceMark.setText(getString(R.string.dollar_sign_cn));
                break;
            default:
                specialPriceMark.setText(getString(R.string.dollar_sign_tw));
        }

        specialPriceMark.setTypeface(Typefaces.get(this, "fonts/GeosansLight.ttf"));

        TextView specialPrice = (TextView) headView.findViewById(R.id.styleSettingListHeaderSpecialPrice);
        // Same formatting rule as the original price: two minimum decimal places only for city id
        // 3.
        if (AppGlobalVariable.getInstance().getSelectCityDataId() != 3) {
            specialPrice.setText(String.valueOf(photoSizeData.getSpecial_price()));
        } else {
            NumberFormat myFormat = NumberFormat.getInstance();
            myFormat.setMinimumFractionDigits(2);
            specialPrice.setText(myFormat.format(photoSizeData.getSpecial_price()));
        }

        specialPrice.setPaintFlags(specialPrice.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // set underline text
        specialPrice.setTypeface(Typefaces.get(this, "fonts/GeosansLight.ttf"));

        styleSettingListHeaderBackgroud = (ViewPager) headView.findViewById(R.id.styleSettingListHeaderBackgroud);

        AppGlobalVariable.getInstance().getSelectCityDataId();

        // The pager adapter and the dot row in initData are both built from the detail list of the
        // product's ProductPicPath, so their counts agree and a page index can address a dot.
        styleSettingImageAdapter = new StyleSettingImageAdapter(
                ((ProductPicPath) photoSizeData.getProduct_pic_path()).getDetail(), this);

        int detailNum = ((ProductPicPath) photoSizeData.getProduct_pic_path()).getDetail().size();

        // Only the first detail image is requested here, and only when the list is non-empty,
        // since get(0) would throw on an empty list.
        if (detailNum > 0) {
            styleSettingImageAdapter.cache.downLoadImage(null,
                    ((ProductPicPath) photoSizeData.getProduct_pic_path()).getDetail().get(0),
                    callback);
        }

        styleSettingListHeaderBackgroud.setAdapter(styleSettingImageAdapter);

        styleSettingListHeaderViewpagerPointLinear = (LinearLayout) headView.findViewById(R.id.styleSettingListHeaderViewpagerPointLinear);

        // The header is added before setAdapter, which older ListView versions require, and with
        // isSelectable false so it takes no clicks.
        styleSettingListView.addHeaderView(headView, null, false);

        // The frame catalogue follows the product type: HEAD, MUGS and COASTER each have their own
        // list, and every other type uses the print list. The chosen list becomes
        // AppGlobalVariable's current list, which item clicks and the next button read.
        switch (AppGlobalVariable.getInstance().getPhotoSizeData().getType()) {
            case "HEAD":
                AppGlobalVariable.getInstance().setListFrameData(AppGlobalVariable.getInstance().getListHeadFrameData());
                break;
            case "MUGS":
                AppGlobalVariable.getInstance().setListFrameData(AppGlobalVariable.getInstance().getListMugsFrameData());
                break;
            case "COASTER":
                AppGlobalVariable.getInstance().setListFrameData(AppGlobalVariable.getInstance().getListCoasterFrameData());
                break;
            default:
                AppGlobalVariable.getInstance().setListFrameData(AppGlobalVariable.getInstance().getListPrintFrameData());
        }

        // 設定相框選取的實際位置 (by id: after a restart the saved frame is a copy read back from the preferences)
        if (AppGlobalVariable.getInstance().getFrameData() != null) {
            // Frames whose id equals the saved frame's id get check 1 and all others get 0; with
            // no saved frame, the flags stay as they already are in the list.
            for (int i = 0; i < AppGlobalVariable.getInstance().getListFrameData().size(); i++) {
                if (AppGlobalVariable.getInstance().getFrameData().getId() == AppGlobalVariable.getInstance().getListFrameData().get(i).getId()) {
                    AppGlobalVariable.getInstance().getListFrameData().get(i).setFrameIsCheck(1);
                }else{
                    AppGlobalVariable.getInstance().getListFrameData().get(i).setFrameIsCheck(0);
                }
            }
            AppGlobalVariable.getInstance().setListFrameData(AppGlobalVariable.getInstance().getListFrameData());
        }

        // FrameAdapter draws the frame rows; the ListView places the header before them and the
        // footer after them, which shifts click positions by the header count.
        frameAdapter = new FrameAdapter(this, AppGlobalVariable.getInstance().getListFrameData());
        styleSettingListView.setAdapter(frameAdapter);

        // add item footer
        View footerView = View.inflate(this, R.layout.style_setting_list_footer, null);

        printTextLinearLayout = (LinearLayout) footerView.findViewById(R.id.printTextLinearLayout);

        printTextRadioGroup = (RadioGroup) footerView.findViewById(R.id.printTextRadioGroup);

        printBibleVerseLinearLayout = (LinearLayout) footerView.findViewById(R.id.printBibleVerseLinearLayout);
        printBibleVerse = (RadioButton) footerView.findViewById(R.id.printBibleVerse);

        bibleVerseTypeLinearLayout = (LinearLayout) footerView.findViewById(R.id.bibleVerseTypeLinearLayout);
        bibleVerseType1Spinner = (Spinner) footerView.findViewById(R.id.bibleVerseType1Spinner);
        bibleVerseType2Spinner = (Spinner) footerView.findViewById(R.id.bibleVerseType2Spinner);
        bibleVerseType3Spinner = (Spinner) footerView.findViewById(R.id.bibleVerseType3Spinner);

        previewFontsLinearLayout = (LinearLayout) footerView.findViewById(R.id.previewFontsLinearLayout);
        previewFontsSpinner = (Spinner) footerView.findViewById(R.id.previewFontsSpinner);

        // The footer is added after setAdapter; initData configures its radio group and spinners.
        styleSettingListView.addFooterView(footerView, null, false);
    }

    /**
     * Fills the header dots, hides options the city or product type does not allow, and presets
     * the print-text radio from the saved print type. It also builds the three verse spinner data
     * sets and restores the saved verse and font selections, using the views findViews created.
     */
    private void initData() {
        int size = ((ProductPicPath) photoSizeData.getProduct_pic_path()).getDetail().size();
        // One dot per detail image; dot 0 starts red to match page 0 and the initial positon
        // value, and the rest start black.
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.red_point);
            } else {
                imageView.setBackgroundResource(R.drawable.black_point);
            }
            styleSettingListHeaderViewpagerPointLinear.addView(imageView);
        }

        // 只允許城市編號 1、2 使用聖經金句列印
        switch (AppGlobalVariable.getInstance().getSelectCityDataId()) {
            case 1:
            case 2:
                break;
            default:
                printBibleVerseLinearLayout.setVisibility(View.GONE);
                printBibleVerse.setVisibility(View.GONE);
        }

        // 有些產品沒有將列印文字使用
        switch (AppGlobalVariable.getInstance().getPhotoSizeData().getType()) {
            case "HEAD":
                printTextLinearLayout.setVisibility(View.GONE);
                break;
        }

        // Print types 1, 2 and 3 map to the notPrint, printDate and printBibleVerse buttons, the
        // same codes the next button writes; any other value leaves the layout's default check.
        // Visibility of the verse spinners is set here directly because the radio listener is not
        // attached yet.
        switch (AppGlobalVariable.getInstance().getPrintType()){
            case 1:
                printTextRadioGroup.check(R.id.notPrint);
                bibleVerseTypeLinearLayout.setVisibility(View.GONE);
                break;
            case 2:
                printTextRadioGroup.check(R.id.printDate);
                bibleVerseTypeLinearLayout.setVisibility(View.GONE);
                break;
            case 3:
                printTextRadioGroup.check(R.id.printBibleVerse);
                bibleVerseTypeLinearLayout.setVisibility(View.VISIBLE);
                break;
        }

        // bible verse type 1
        // /////////////////////////////////////////////////////////////////////////////////////
        bibleVerseType1 = getResources().getStringArray(R.array.bible_verse_type1_array);
        // The type-1 spinner shows the top categories through the custom SpinnerAdapter.
        adaptBibleVerseType1 = new SpinnerAdapter(this, android.R.layout.simple_spinner_item,
                bibleVerseType1);
        adaptBibleVerseType1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bibleVerseType1Spinner.setAdapter(adaptBibleVerseType1);
        // /////////////////////////////////////////////////////////////////////////////////////

        // bible verse type 2
        // /////////////////////////////////////////////////////////////////////////////////////
        bibleVerseType2 = new String[5][];

        // Five second-level lists, one per type-1 position 0 to 4; the type-1 listener indexes
        // this array by its position, so the type-1 list must not have more than five entries.
        bibleVerseType2[0] = getResources().getStringArray(R.array.bible_verse_type2_array_1);
        bibleVerseType2[1] = getResources().getStringArray(R.array.bible_verse_type2_array_2);
        bibleVerseType2[2] = getResources().getStringArray(R.array.bible_verse_type2_array_3);
        bibleVerseType2[3] = getResources().getStringArray(R.array.bible_verse_type2_array_4);
        bibleVerseType2[4] = getResources().getStringArray(R.array.bible_verse_type2_array_5);

        // Spinner 2 starts with the list for type-1 position 0, matching the default
        // styleSettingsBibleVerseType1Position of 0.
        adaptBibleVerseType2 = new SpinnerAdapter(this, android.R.layout.simple_spinner_item,
                bibleVerseType2[0]);
        adaptBibleVerseType2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bibleVerseType2Spinner.setAdapter(adaptBibleVerseType2);
        // /////////////////////////////////////////////////////////////////////////////////////

        // bible verse type 3
        // /////////////////////////////////////////////////////////////////////////////////////
        bibleVerseType3 = new String[5][][];
        // Row lengths 1, 7, 6, 9 and 5 set how many type-2 positions each type-1 position
        // supports; the type-2 list for position p must not be longer than row p.
        bibleVerseType3[0] = new String[1][];
        bibleVerseType3[1] = new String[7][];
        bibleVerseType3[2] = new String[6][];
        bibleVerseType3[3] = new String[9][];
        bibleVerseType3[4] = new String[5][];

        // Entry [0][0], the only one for type-1 position 0, passes the type2_array_1 strings
        // followed by type-3 arrays 1 through 23. Every entry below also starts with the
        // type2_array_1 strings; in each later row, entry 0 passes all of that row's type-3 arrays
        // and entry k passes only the k-th of them.
        bibleVerseType3[0][0] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_2),
                getResources().getStringArray(R.array.bible_verse_type3_array_3),
                getResources().getStringArray(R.array.bible_verse_type3_array_4),
                getResources().getStringArray(R.array.bible_verse_type3_array_5),
                getResources().getStringArray(R.array.bible_verse_type3_array_6),
                getResources().getStringArray(R.array.bible_verse_type3_array_7),
                getResources().getStringArray(R.array.bible_verse_type3_array_8),
                getResources().getStringArray(R.array.bible_verse_type3_array_9),
                getResources().getStringArray(R.array.bible_verse_type3_array_10),
                getResources().getStringArray(R.array.bible_verse_type3_array_11),
                getResources().getStringArray(R.array.bible_verse_type3_array_12),
                getResources().getStringArray(R.array.bible_verse_type3_array_13),
                getResources().getStringArray(R.array.bible_verse_type3_array_14),
                getResources().getStringArray(R.array.bible_verse_type3_array_15),
                getResources().getStringArray(R.array.bible_verse_type3_array_16),
                getResources().getStringArray(R.array.bible_verse_type3_array_17),
                getResources().getStringArray(R.array.bible_verse_type3_array_18),
                getResources().getStringArray(R.array.bible_verse_type3_array_19),
                getResources().getStringArray(R.array.bible_verse_type3_array_20),
                getResources().getStringArray(R.array.bible_verse_type3_array_21),
                getResources().getStringArray(R.array.bible_verse_type3_array_22),
                getResources().getStringArray(R.array.bible_verse_type3_array_23));

        // Row 1 groups type-3 arrays 1 to 6, so [1][k] gets array k, for example [1][3] gets array
        // 3.
        bibleVerseType3[1][0] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_2),
                getResources().getStringArray(R.array.bible_verse_type3_array_3),
                getResources().getStringArray(R.array.bible_verse_type3_array_4),
                getResources().getStringArray(R.array.bible_verse_type3_array_5),
                getResources().getStringArray(R.array.bible_verse_type3_array_6));
        bibleVerseType3[1][1] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_1));
        bibleVerseType3[1][2] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_2));
        bibleVerseType3[1][3] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_3));
        bibleVerseType3[1][4] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_4));
        bibleVerseType3[1][5] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_5));
        bibleVerseType3[1][6] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_6));

        // Row 2 groups arrays 7 to 11, so [2][k] gets array 6 + k, for example [2][2] gets array
        // 8.
        bibleVerseType3[2][0] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_7),
                getResources().getStringArray(R.array.bible_verse_type3_array_8),
                getResources().getStringArray(R.array.bible_verse_type3_array_9),
                getResources().getStringArray(R.array.bible_verse_type3_array_10),
                getResources().getStringArray(R.array.bible_verse_type3_array_11));
        bibleVerseType3[2][1] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_7));
        bibleVerseType3[2][2] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_8));
        bibleVerseType3[2][3] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_9));
        bibleVerseType3[2][4] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_10));
        bibleVerseType3[2][5] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_11));

        // Row 3 groups arrays 12 to 19, so [3][k] gets array 11 + k, for example [3][8] gets array
        // 19.
        bibleVerseType3[3][0] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_12),
                getResources().getStringArray(R.array.bible_verse_type3_array_13),
                getResources().getStringArray(R.array.bible_verse_type3_array_14),
                getResources().getStringArray(R.array.bible_verse_type3_array_15),
                getResources().getStringArray(R.array.bible_verse_type3_array_16),
                getResources().getStringArray(R.array.bible_verse_type3_array_17),
                getResources().getStringArray(R.array.bible_verse_type3_array_18),
                getResources().getStringArray(R.array.bible_verse_type3_array_19));
        bibleVerseType3[3][1] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_12));
        bibleVerseType3[3][2] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_13));
        bibleVerseType3[3][3] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_14));
        bibleVerseType3[3][4] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_15));
        bibleVerseType3[3][5] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_16));
        bibleVerseType3[3][6] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_17));
        bibleVerseType3[3][7] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_18));
        bibleVerseType3[3][8] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_19));

        // Row 4 groups arrays 20 to 23, so [4][k] gets array 19 + k, for example [4][4] gets array
        // 23.
        bibleVerseType3[4][0] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_20),
                getResources().getStringArray(R.array.bible_verse_type3_array_21),
                getResources().getStringArray(R.array.bible_verse_type3_array_22),
                getResources().getStringArray(R.array.bible_verse_type3_array_23));
        bibleVerseType3[4][1] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_20));
        bibleVerseType3[4][2] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_21));
        bibleVerseType3[4][3] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_22));
        bibleVerseType3[4][4] = MultiFunction.join(getResources().getStringArray(R.array.bible_verse_type2_array_1),
                getResources().getStringArray(R.array.bible_verse_type3_array_23));

        // Spinner 3 starts with [0][0], the list for type-1 and type-2 positions 0, matching both
        // stored positions' defaults.
        adaptBibleVerseType3 = new SpinnerAdapter(this, android.R.layout.simple_spinner_item,
                bibleVerseType3[0][0]);
        adaptBibleVerseType3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bibleVerseType3Spinner.setAdapter(adaptBibleVerseType3);
        // /////////////////////////////////////////////////////////////////////////////////////

        // 設定聖經金句的選取狀態
        String bibleVerseType1 = AppGlobalVariable.getInstance().getBibleVerseType1();
        // getPosition returns -1 for a saved string that is not in the list, and Math.max turns
        // that into 0, so restoration falls back to the first entry.
        int bibleVerseType1Position = Math.max(((ArrayAdapter) bibleVerseType1Spinner.getAdapter())
                .getPosition(bibleVerseType1), 0);
        // 如果第一項是第零項，直接讀取其他兩項的選取位置
        if(bibleVerseType1Position==0) {

            // With type 1 at 0, spinners 2 and 3 already hold the right lists, so only the
            // positions are stored; storing them makes the listeners ignore their first callbacks
            // at these same positions.
            styleSettingsBibleVerseType1Position = bibleVerseType1Position;

            String bibleVerseType2 = AppGlobalVariable.getInstance().getBibleVerseType2();
            int bibleVerseType2Position = Math.max(((ArrayAdapter) bibleVerseType2Spinner.getAdapter()).getPosition(bibleVerseType2), 0);

            if(bibleVerseType2Position==0){

                styleSettingsBibleVerseType2Position = bibleVerseType2Position;

                String bibleVerseType3 = AppGlobalVariable.getInstance().getBibleVerseType3();
                int bibleVerseType3Position = Math.max(((ArrayAdapter) bibleVerseType3Spinner.getAdapter()).getPosition(bibleVerseType3), 0);
                // Both upper levels are at 0, so type 3 is selected directly without going through
                // the listener chain.
                bibleVerseType3Spinner.setSelection(bibleVerseType3Position);

            }else{

                // 第二項進行呼叫時，第三項會自動呼叫
                isFirstRun = true;
                // Selecting a non-zero type-2 position makes the type-2 listener rebuild spinner 3
                // and, with isFirstRun set, restore the saved type-3 value.
                bibleVerseType2Spinner.setSelection(bibleVerseType2Position);

            }
        } else {

            // 第一項進行呼叫時，第二項會自動呼叫
            // 第二項進行呼叫時，第三項會自動呼叫
            isFirstRun = true;
            // Example: saved type 1 at 2 and type 2 at 3. The type-1 listener sees 2 (unlike the
            // stored 0), loads bibleVerseType2[2], sets the type-2 position to -1, and because
            // isFirstRun is true selects the saved type-2 string at 3. The type-2 listener then
            // loads bibleVerseType3[2][3], restores the saved type-3 string and clears isFirstRun.
            bibleVerseType1Spinner.setSelection(bibleVerseType1Position);

        }

        // HEAD 類型的產品移除預覽字型的選項
        switch (AppGlobalVariable.getInstance().getPhotoSizeData().getType()) {
            case "HEAD":
                previewFontsLinearLayout.setVisibility(View.GONE);
                break;
        }

        // The font spinner and the next button both index AppConstants.getFontList(), so a spinner
        // position maps directly to a FontData entry.
        FontAdapter fontAdapter = new FontAdapter(this,
                android.R.layout.simple_spinner_item,
                android.R.layout.simple_spinner_dropdown_item,
                AppConstants.getFontList());
        previewFontsSpinner.setAdapter(fontAdapter);

        FontData fontData = AppGlobalVariable.getInstance().getFontData();
        // getPosition looks up the saved FontData with equals and yields -1 when it is absent,
        // which falls back to the first font.
        int fontPosition = ((ArrayAdapter) previewFontsSpinner.getAdapter()).getPosition(fontData);

        if (fontPosition < 0) {
            previewFontsSpinner.setSelection(0);
        } else {
            previewFontsSpinner.setSelection(fontPosition);
        }
    }

    /**
     * Attaches the frame-row click handler, the page-to-dot sync, the radio listener that toggles
     * the verse spinners, and the two spinner listeners that rebuild the next level's adapter when
     * a level changes.
     */
    private void setLinstener() {
        styleSettingListView.setOnItemClickListener(new ItemClickListener());

        styleSettingListHeaderBackgroud
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Each page change moves the red dot to the child of the dot row with the
                        // same index.
                        changePointView(position);
                    }
                });


        printTextRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the Bible verse option shows the three verse spinners; notPrint and
                // printDate hide them.
                switch (checkedId){
                    case R.id.notPrint:
                        bibleVerseTypeLinearLayout.setVisibility(View.GONE);
                        break;
                    case R.id.printDate:
                        bibleVerseTypeLinearLayout.setVisibility(View.GONE);
                        break;
                    case R.id.printBibleVerse:
                        bibleVerseTypeLinearLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        bibleVerseType1Spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Skips callbacks for the type-1 position whose list is already loaded,
                        // such as the first callback at the restored position, so the current
                        // type-2 choice is kept.
                        if(styleSettingsBibleVerseType1Position!=position) {

                            // bibleVerseType2 is indexed by the type-1 position; setting a new
                            // adapter resets spinner 2 to its first entry.
                            String[] tmp = bibleVerseType2[position];
                            adaptBibleVerseType2 = new SpinnerAdapter(StyleSettings.this,
                                    android.R.layout.simple_spinner_item, tmp);
                            adaptBibleVerseType2
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            bibleVerseType2Spinner.setAdapter(adaptBibleVerseType2);
                            styleSettingsBibleVerseType2Position = -1;

                            // Stored after the rebuild so further callbacks for this same type-1
                            // position are ignored.
                            styleSettingsBibleVerseType1Position = position;
                            // During restoration, the saved type-2 string is looked up in the
                            // newly loaded list and selected, which continues the chain into the
                            // type-2 listener; once isFirstRun is cleared, user changes leave
                            // spinner 2 at its first entry.
                            if(isFirstRun){
                                String bibleVerseType2 = AppGlobalVariable.getInstance().getBibleVerseType2();
                                int bibleVerseType2Position = ((ArrayAdapter) bibleVerseType2Spinner.getAdapter())
                                        .getPosition(bibleVerseType2);
                                bibleVerseType2Spinner.setSelection(bibleVerseType2Position);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        bibleVerseType2Spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The type-2 adapter is swapped whenever type 1 changes, so the same
                        // type-2 index can belong to a different list. The index is stored in
                        // styleSettingsBibleVerseType2Position, which a type-1 change clears, so
                        // spinner 3 is rebuilt for the new list even at a repeat index.
                        if(styleSettingsBibleVerseType2Position!=position) {
                            // The type-3 list comes from both stored levels, for example type 1 at
                            // 4 and type 2 at 2 load bibleVerseType3[4][2].
                            String[] tmp = bibleVerseType3[styleSettingsBibleVerseType1Position][position];
                            adaptBibleVerseType3 = new SpinnerAdapter(StyleSettings.this,
                                    android.R.layout.simple_spinner_item, tmp);
                            adaptBibleVerseType3
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            bibleVerseType3Spinner.setAdapter(adaptBibleVerseType3);

                            // Recording the position lets later callbacks at the same type-2 index
                            // be skipped until a type-1 change resets it.
                            styleSettingsBibleVerseType2Position = position;

                            // Restoring type 3 ends the replay: isFirstRun is cleared here, so it
                            // stays true only from initData until the first rebuild of spinner 3.
                            if (isFirstRun) {
                                String bibleVerseType3 = AppGlobalVariable.getInstance().getBibleVerseType3();
                                int bibleVerseType3Position = ((ArrayAdapter) bibleVerseType3Spinner.getAdapter())
                                        .getPosition(bibleVerseType3);
                                bibleVerseType3Spinner.setSelection(bibleVerseType3Position);

                                isFirstRun = false;
                            }

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
    }

    private void queryDataBase() {

    }


    private void setSystemServices() {

    }

    /**
     * Click handler for frame rows: makes the clicked frame the single checked one in the current
     * frame list and redraws the rows.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every flag is cleared first, so after a click only one frame is checked and the next
            // button's first-match search finds it.
            for (int i = 0; i < AppGlobalVariable.getInstance().getListFrameData().size(); i++) {
                AppGlobalVariable.getInstance().getListFrameData().get(i).setFrameIsCheck(0);
            }
            // List positions include the header view, so the header count is subtracted to get the
            // frame index. For example, with one header, a tap at position 3 selects frame 2. The
            // header and the footer are added with isSelectable false, so they do not arrive here.
            AppGlobalVariable.getInstance().getListFrameData().get(position - styleSettingListView.getHeaderViewsCount()).setFrameIsCheck(1);
            // The list is handed back through the setter before the adapter redraws the check
            // marks.
            AppGlobalVariable.getInstance().setListFrameData(AppGlobalVariable.getInstance().getListFrameData());
            frameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 依據選擇頁數改變指示點樣式
     *
     * @param position 新選取的頁數
     */
    public void changePointView(int position) {
        // getChildAt returns null for an index outside the dot row, so the colors swap and positon
        // moves only when both the old and new dots exist; with no detail images, nothing changes.
        View oldPointView =  styleSettingListHeaderViewpagerPointLinear.getChildAt(this.positon);
        View newPointView =  styleSettingListHeaderViewpagerPointLinear.getChildAt(position);
        if (oldPointView != null && newPointView != null) {
            ((ImageView) oldPointView).setBackgroundResource(R.drawable.black_point);
            ((ImageView) newPointView).setBackgroundResource(R.drawable.red_point);
            this.positon = position;
        }
    }

    // Custom Action Bar
    private void addCustomActionBar(String title, String home) {

        // Builds the custom action bar: title and home label texts, a home click that returns to
        // the parent, and a next click that saves every choice and moves on to PhotoEdit. It is
        // inflated with a null parent because the action bar takes it through setCustomView at the
        // end.
        LayoutInflater inflater = LayoutInflater.from(StyleSettings.this);

        View customActionBarView = inflater.inflate(
                R.layout.common_action_bar_layout, null);

        TextView commonActionBarTitleTextView = (TextView) customActionBarView
                .findViewById(R.id.commonActionBarTitleTextView);
        commonActionBarTitleTextView.setText(title);
        commonActionBarTitleTextView.setSelected(true); // add the ability to run text on screen

        TextView commonActionBarHomeTextView = (TextView) customActionBarView
                .findViewById(R.id.commonActionBarHomeTextView);
        commonActionBarHomeTextView.setText(home);

        LinearLayout commonActionBarHomeLinearLayout = (LinearLayout) customActionBarView
                .findViewById(R.id.commonActionBarHomeLinearLayout);

        commonActionBarHomeLinearLayout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        comeBack();
                    }
                });

        LinearLayout commonActionBarNextLinearLayout = (LinearLayout) customActionBarView
                .findViewById(R.id.commonActionBarNextLinearLayout);

        commonActionBarNextLinearLayout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The parent class name and a drr position of 0 are stored in
                        // AppGlobalVariable before PhotoEdit is started.
                        AppGlobalVariable.getInstance().setPhotoEditParentClassName(StyleSettings.this.getClass().getName());
                        AppGlobalVariable.getInstance().setDrrPosition(0);

                        Intent intent = new Intent();
                        intent.setClass(StyleSettings.this, PhotoEdit.class);

                        // Takes the first frame with check 1; if no frame is checked, the stored
                        // frame becomes null.
                        FrameData frameData = null;
                        for (int i = 0; i < AppGlobalVariable.getInstance().getListFrameData().size(); i++) {
                            if (AppGlobalVariable.getInstance().getListFrameData().get(i).getFrameIsCheck() == 1) {
                                frameData = AppGlobalVariable.getInstance().getListFrameData().get(i);
                                break;
                            }
                        }

                        AppGlobalVariable.getInstance().setFrameData(frameData);
                        Boolean isPrintText;
                        int printType;
                        // Print type codes 1, 2 and 3 match those initData reads back; with no
                        // button checked, the text flag is null and the type is 0. Verse strings
                        // are saved only for the verse option, so other options leave earlier
                        // saved verse strings in place.
                        switch (printTextRadioGroup.getCheckedRadioButtonId()){
                            case R.id.notPrint:
                                isPrintText = false;
                                printType = 1;
                                break;
                            case R.id.printDate:
                                isPrintText = true;
                                printType = 2;
                                break;
                            case R.id.printBibleVerse:
                                isPrintText = true;
                                printType = 3;
                                AppGlobalVariable.getInstance().setBibleVerseType1(bibleVerseType1Spinner.getSelectedItem().toString());
                                AppGlobalVariable.getInstance().setBibleVerseType2(bibleVerseType2Spinner.getSelectedItem().toString());
                                AppGlobalVariable.getInstance().setBibleVerseType3(bibleVerseType3Spinner.getSelectedItem().toString());
                                break;
                            default:
                                isPrintText = null;
                                printType = 0;
                                break;
                        }
                        AppGlobalVariable.getInstance().setIsPrintText(isPrintText);
                        AppGlobalVariable.getInstance().setPrintType(printType);

                        // The font is taken by the spinner's position from the same list the
                        // FontAdapter shows.
                        AppGlobalVariable.getInstance().setFontData(AppConstants.getFontList().
                                get(previewFontsSpinner.getSelectedItemPosition()));

                        // Applies the choices to each photo in drr by status: status 1 is first
                        // reset to 0 with its type data cleared. Every photo whose status is then
                        // not 2 gets the frame, text flag, print type, font and, for type 3, the
                        // verse strings, while status 2 photos keep their own settings. Example:
                        // statuses 1, 2, 0 end as 0, 2, 0, with the first and third updated.
                        for (int i = 0; i < AppGlobalVariable.getInstance().getDrr().size(); i++) {
                            if (AppGlobalVariable.getInstance().getDrr().get(i).getImageStatus() == 1) {
                                AppGlobalVariable.getInstance().getDrr().get(i).setImageStatus(0);
                                AppGlobalVariable.getInstance().getDrr().get(i).setTypeData(null);
                            }
                            if (AppGlobalVariable.getInstance().getDrr().get(i).getImageStatus() != 2) {
                                AppGlobalVariable.getInstance().getDrr().get(i).setFrameData(AppGlobalVariable.getInstance().getFrameData());
                                AppGlobalVariable.getInstance().getDrr().get(i).setIsPrintText(AppGlobalVariable.getInstance().getIsPrintText());
                                AppGlobalVariable.getInstance().getDrr().get(i).setPrintType(AppGlobalVariable.getInstance().getPrintType());
                                if(AppGlobalVariable.getInstance().getPrintType() == 3) {
                                    AppGlobalVariable.getInstance().getDrr().get(i).setBibleVerseType1(AppGlobalVariable.getInstance().getBibleVerseType1());
                                    AppGlobalVariable.getInstance().getDrr().get(i).setBibleVerseType2(AppGlobalVariable.getInstance().getBibleVerseType2());
                                    AppGlobalVariable.getInstance().getDrr().get(i).setBibleVerseType3(AppGlobalVariable.getInstance().getBibleVerseType3());
                                }
                                AppGlobalVariable.getInstance().getDrr().get(i).setFontData(AppGlobalVariable.getInstance().getFontData());
                            }
                        }

                        AppGlobalVariable.getInstance().setDrr(AppGlobalVariable.getInstance().getDrr());

                        // On Lollipop and later, three events go out under the same event name as
                        // the screen-open event: the print-text choice, the chosen font's name and
                        // the frame description.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            switch (printTextRadioGroup.getCheckedRadioButtonId()){
                                case R.id.notPrint:
                                    AppGlobalVariable.getInstance().sendFirbaseEventData("啟動樣式選擇頁",
                                            "不列印" + "(Off)");
                                    break;
                                case R.id.printDate:
                                    AppGlobalVariable.getInstance().sendFirbaseEventData("啟動樣式選擇頁",
                                            "列印日期" + "(ON)");
                                    break;
                                case R.id.printBibleVerse:
                                    AppGlobalVariable.getInstance().sendFirbaseEventData("啟動樣式選擇頁",
                                            "列印聖經金句" + "(ON)");
                                    break;
                            }
                            AppGlobalVariable.getInstance().sendFirbaseEventData("啟動樣式選擇頁",
                                    "字型選擇:"+AppConstants.getFontList().
                                            get(previewFontsSpinner.getSelectedItemPosition()).getFontName());
                            AppGlobalVariable.getInstance().sendFirbaseEventData("啟動樣式選擇頁",
                                    "樣板選擇:"+frameData.getFrameDescription());
                        }

                        startActivity(intent);
                        // The activity finishes after starting PhotoEdit instead of staying on the
                        // back stack.
                        StyleSettings.this.finish();
                    }
                });

        // use the new custom action bar
        ActionBar actionBar = StyleSettings.this.getSupportActionBar();

        actionBar.setCustomView(customActionBarView);
    }

    /**
     * ArrayAdapter that draws both the closed spinner and its drop-down rows from its own items
     * array, with the share_order_layout_EditText_styles text appearance; the verse spinners get a
     * new instance whenever their list changes.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {
        String[] items =  new String[] {};
        Context context;

        public SpinnerAdapter(Context c, int ResourceId,
                              String[] objects) {
            super(c, ResourceId, objects);
            // items is the array given to the constructor, and it is what both row methods read.
            items = objects;
            context = c;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates the platform drop-down item
            // layout only otherwise; the text goes into its text1 view.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            TextView tv = (TextView) convertView
                    .findViewById(android.R.id.text1);
            tv.setText(items[position]);
            tv.setTextAppearance(getApplicationContext(),
                    R.style.share_order_layout_EditText_styles);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            }

            TextView tv = (TextView) convertView
                    .findViewById(android.R.id.text1);
            // Positions beyond items leave the row's text as it was instead of indexing past the
            // array.
            if(items.length>position) {
                tv.setText(items[position]);
            }
            tv.setTextAppearance(getApplicationContext(),
                    R.style.share_order_layout_EditText_styles);

            return convertView;
        }
    }

    /**
     * Screen-open analytics event with no detail value; onCreate calls it only on Lollipop and
     * later.
     */
    private void sendStyleSelectionEvent() {
        AppGlobalVariable.getInstance().sendFirbaseEventData("啟動樣式選擇頁",
                null);
    }

    /**
     * Starts the activity whose class name AppGlobalVariable holds as this screen's parent, then
     * finishes this one; both the back key and the action bar home button use it, so that class
     * name must be set before this screen is opened.
     */
    private void comeBack(){
        Intent intent = new Intent();
        intent.setClassName(this, AppGlobalVariable.getInstance().getStyleSettingsParentClassName());
        startActivity(intent);
        this.finish();
    }

}

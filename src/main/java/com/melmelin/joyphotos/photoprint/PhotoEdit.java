/*
 * Runs the photo browse-and-edit screen: a pager over the shared photo list from
 * AppGlobalVariable.getDrr(), arrow popups for stepping between pages, and a stack of menu
 * fragments in photoEditContainer that report clicks back through the five listener interfaces.
 * mPosition, kept current by PageChangeListener, picks the list item that every handler reads and
 * writes, and isBrowse separates browse mode from edit mode. Entering edit mode copies the item's
 * edit fields into its record object with saveRecord; keeping edits leaves the live values, while
 * discarding copies them back with restoreRecord. For MUGS and COASTER items, resetDrawPreview
 * redraws the page's edit view into preview images that are scaled, skewed, bent or warped per
 * product name. onCreate runs defaultSetting, findViews, initData and setLinstener in that order,
 * because the listeners need both the buttons built first and the pager found later.
 */
package com.melmelin.joyphotos.photoprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.PhotoAdapter;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.fragement.PhotoEditBottomMenuFragement;
import com.melmelin.joyphotos.fragement.PhotoEditEditMenuFragement;
import com.melmelin.joyphotos.fragement.PhotoEditFilterMenuFragement;
import com.melmelin.joyphotos.fragement.PhotoEditFrameMenuFragement;
import com.melmelin.joyphotos.fragement.PhotoEditTextMenuFragement;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.MultiFunction;
import com.melmelin.joyphotos.view.PhotoEditImageView;
import com.melmelin.joyphotos.view.PhotoEditViewPager;

/**
 * Activity that is also the click listener for all five edit menus; each fragment hands it the
 * clicked view, and the matching on...Click method switches on that view's id.
 */
public class PhotoEdit extends AppCompatActivity implements PhotoEditBottomMenuFragement.OnBottomMenuClickListener, PhotoEditEditMenuFragement.OnEditMenuClickListener, PhotoEditFrameMenuFragement.OnFrameMenuClickListener, PhotoEditTextMenuFragement.OnTextMenuClickListener, PhotoEditFilterMenuFragement.OnFilterMenuClickListener {
    /**
     * Log tag taken from the runtime class name, used by the mask download callback below.
     */
    final String TAG = getClass().getSimpleName();
    // Pager widget
    private PhotoEditViewPager photoEditViewPager;
    // Pager adapter
    private PhotoAdapter photoAdapter;
    // 等待時間
    private final int WAIT_TIME = 500;
    // 底部選單
    private PhotoEditBottomMenuFragement photoEditBottomMenuFragement;
    // 編輯選單
    private PhotoEditEditMenuFragement photoEditEditMenuFragement;
    // 框框選單
    private PhotoEditFrameMenuFragement photoEditFrameMenuFragement;
    // 文字選單
    private PhotoEditTextMenuFragement photoEditTextMenuFragement;
    // 濾鏡選單
    private PhotoEditFilterMenuFragement photoEditFilterMenuFragement;
    // 是否進入瀏覽模式
    private boolean isBrowse;
    // 目前的位置
    private int mPosition;
    // 控制按鈕
    private ImageButton mDecreaseButton, mIncreaseButton;
    /**
     * Background drawables of the two arrow buttons; their intrinsic sizes size the popups, and
     * setupButtons changes their alpha to show whether a step in that direction is possible.
     */
    private Drawable mDecreaseButtonDrawable, mIncreaseButtonDrawable;
    // 彈出視窗
    private PopupWindow mDecreasePopup, mIncreasePopup;
    // Context Object
    private Context context;
    // 檢視指引的TextView
    private TextView tipTv;

    /**
     * Receives mask bitmaps fetched by BitmapCache.downLoadImageForPhotoEditImageView, started
     * from the mask button in onEditMenuClick. The bitmap is applied to the given view with its
     * rotation degree only when the view, the bitmap and the first extra parameter are all
     * non-null; every other case only logs.
     */
    BitmapCache.DownLoadImageForPhotoEditImageViewCallback callback = new BitmapCache.DownLoadImageForPhotoEditImageViewCallback() {
        @Override
        public void imageLoad(PhotoEditImageView photoEditImageView, Bitmap bmp, int degree, Object... params) {
            if (photoEditImageView != null && bmp != null) {
                // params[0] is cast to String, so the cache has to pass a String, or null, as its
                // first extra argument.
                String tagName = (String) params[0];
                if (tagName != null) {
                    Log.e(TAG, tagName + "-HEIGHT-" + bmp.getHeight() + "-WIDTH-" + bmp.getWidth());
                    // Setting the mask and invalidating here makes the view redraw with it as soon
                    // as the download completes; the mask button already shows its hide label by
                    // then.
                    photoEditImageView.setMaskBitmap(bmp, degree);
                    photoEditImageView.invalidate();
                } else {
                    Log.e(TAG, "callback, bmp not match");
                }
            } else {
                Log.e(TAG, "callback, bmp null");
            }
        }
    };

    /**
     * Slice selectors for setBitmapFitHeight: LEFT keeps the scaled image anchored at x = 0, RIGHT
     * shifts it so its right edge meets the preview's right edge, and CENTER is passed for
     * coasters, whose branches ignore the selector.
     */
    private final int MUG_BITMAP_TYPE_LEFT = 1;
    private final int MUG_BITMAP_TYPE_RIGHT = 2;
    private final int COASTER_BITMAP_TYPE_CENTER = 3;

    /**
     * Wraps the base context with the language chosen through AppGlobalVariable before the
     * activity attaches, so resources and strings loaded later resolve in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 鎖定成直向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout has to be set before findViews runs and before the first fragment transaction
        // targets photoEditContainer.
        setContentView(R.layout.photo_edit_layout);

        // 判斷父類別來源是否是購物車明細
        if (AppGlobalVariable.getInstance().getPhotoEditParentClassName().equals(ShoppingCartDetial.class.getName())) {
            // 設定目前的位置
            mPosition = AppGlobalVariable.getInstance().getDrrPosition();
        }
        // 取得BottomFragement
        photoEditBottomMenuFragement = new PhotoEditBottomMenuFragement();
        // mPosition is still 0 here unless the shopping-cart check above copied the shared
        // position, so the bottom and edit menus start from that item's amount and product type.
        // An empty list would make get(mPosition) throw, so the screen expects at least one photo.
        photoEditBottomMenuFragement.setAmount(AppGlobalVariable.getInstance().getDrr().get(mPosition).getAmount());
        photoEditBottomMenuFragement.setPhotoSizeDataType(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType());
        // 取得EditFragement
        photoEditEditMenuFragement = new PhotoEditEditMenuFragement();
        photoEditEditMenuFragement.setPhotoSizeDataType(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType());
        // 取得FrameFragement
        photoEditFrameMenuFragement = new PhotoEditFrameMenuFragement();
        // 取得TextFragement
        photoEditTextMenuFragement = new PhotoEditTextMenuFragement();
        // 取得FilterFragement
        photoEditFilterMenuFragement = new PhotoEditFilterMenuFragement();
        // 初始化Fragement
        getSupportFragmentManager().beginTransaction().add(R.id.photoEditContainer, photoEditBottomMenuFragement, "PhotoEditBottomMenuTag").commit();
        // 預設設定
        defaultSetting();
        // 查詢資料庫
        queryDataBase();
        // 取得Viewpager Widget
        findViews();
        // 初始化資料
        initData();
        // 設定系統事件
        setSystemServices();
        // 設定監聽器
        setLinstener();
        // 送出啟動相片瀏覽頁事件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The analytics event is only sent on Lollipop and later; the same guard wraps the
            // editor event in onBottomMenuClick.
            sendOpenBrowseEvent();
        }
    }

    /**
     * 按下返回時
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; repeat events from a held key fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 處裡實體按鍵返回邏輯
            comeBack();
            // Returning true consumes the key, so the default back behaviour does not also finish
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Whenever the screen pauses, the shared photo list, and for the shopping-cart route also the
     * shopping-cart list, are passed back through their setters.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 儲存Drr
        AppGlobalVariable.getInstance().setDrr(AppGlobalVariable.getInstance().getDrr());
        // 判斷父類別來源是否是購物車明細
        if (AppGlobalVariable.getInstance().getPhotoEditParentClassName().equals(ShoppingCartDetial.class.getName())) {
            // 儲存修改後的結果
            AppGlobalVariable.getInstance().setListShoppingCartData(AppGlobalVariable.getInstance().getListShoppingCartData());
        }
    }

    /**
     * 預設設定
     */
    private void defaultSetting() {
        // 取得Context Object
        context = PhotoEdit.this;
        // 設定ActionBar的背景顏色
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.action_bar_back_ground_color));
        // The action bar gets a fixed background and is switched to custom-view-only display;
        // addCustomActionBar then supplies the view holding the title, home and next controls.
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        // 顯示自訂的視圖
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Title format depends on the caller: the shopping-cart route shows a 1-based index, so
        // mPosition 2 in a 5-photo list gives "3" + front text + "5" + middle text + total amount
        // + back text, while the style-settings route uses a default prefix and no index. Any
        // other parent leaves the custom bar unset, and the later getCustomView lookups expect it
        // to be set.
        if (AppGlobalVariable.getInstance().getPhotoEditParentClassName().equals(ShoppingCartDetial.class.getName())) {
            addCustomActionBar((mPosition + 1) + getResources().getString(R.string.photo_browse_title_front) + AppGlobalVariable.getInstance().getDrr().size() + getResources().getString(R.string.photo_browse_title_middle) + MultiFunction.getAmout(AppGlobalVariable.getInstance().getDrr()) + getResources().getString(R.string.photo_browse_title_back), getString(R.string.photo_browse_come_back_shopping_cart_detial_text));
        } else if (AppGlobalVariable.getInstance().getPhotoEditParentClassName().equals(StyleSettings.class.getName())) {
            addCustomActionBar(getResources().getString(R.string.photo_browse_default_title_front) + AppGlobalVariable.getInstance().getDrr().size() + getResources().getString(R.string.photo_browse_title_middle) + MultiFunction.getAmout(AppGlobalVariable.getInstance().getDrr()) + getResources().getString(R.string.photo_browse_title_back), getString(R.string.photo_browse_come_back_text));
        }
        // 取得按鈕圖片
        mDecreaseButtonDrawable = getResources().getDrawable(R.drawable.left);
        mIncreaseButtonDrawable = getResources().getDrawable(R.drawable.right);
        // 實例化按鈕物件
        mDecreaseButton = new ImageButton(context);
        // Both arrows are ImageButtons built in code; each one becomes the whole content of its
        // own PopupWindow below.
        mDecreaseButton.setEnabled(true);
        mDecreaseButton.setBackgroundDrawable(mDecreaseButtonDrawable);
        mIncreaseButton = new ImageButton(context);
        mIncreaseButton.setEnabled(true);
        mIncreaseButton.setBackgroundDrawable(mIncreaseButtonDrawable);
        // 實例化一個彈出視窗
        mDecreasePopup = new PopupWindow(mDecreaseButton, mDecreaseButtonDrawable.getIntrinsicWidth(), mDecreaseButtonDrawable.getIntrinsicHeight());
        // Popup size equals the drawable's intrinsic size, which showPopupWindow later uses to
        // centre the popups vertically and to place the right one against the pager's right edge.
        mIncreasePopup = new PopupWindow(mIncreaseButton, mIncreaseButtonDrawable.getIntrinsicWidth(), mIncreaseButtonDrawable.getIntrinsicHeight());
        // 設定彈出動畫
        mDecreasePopup.setAnimationStyle(android.R.style.Animation_Toast);
        mIncreasePopup.setAnimationStyle(android.R.style.Animation_Toast);
        // 顯示彈出視窗
        getWindow().getDecorView().findViewById(android.R.id.content).post(new Runnable() {
            // Posted to the content view so it runs after onCreate and the first layout pass:
            // showPopupWindow reads the pager's width and height to place the arrows, and
            // setupButtons needs the adapter that initData creates later in onCreate.
            @Override
            public void run() {
                // 顯示彈出視窗
                showPopupWindow();
                // 設定按鈕
                setupButtons();
            }
        });
        // 顯示照片裁切說明
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
        // 把引數 xml，設定到 View 上
        View dialogView = getLayoutInflater().inflate(R.layout.photo_crop_description_layout, null);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.photoCropDescriptionImageView);
        // A crop-description dialog is shown every time the activity is created; its single
        // positive button only closes it.
        builder.setView(dialogView)
                .setPositiveButton(R.string.dialog_photo_crop_description_fire, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // 把整個 Dialog 生成
        builder.create().show();
    }

    /**
     * 取得Viewpager Widget
     */
    private void findViews() {
        // The pager and tip text come from the layout; initData uses both, so this has to run
        // first.
        photoEditViewPager = (PhotoEditViewPager) findViewById(R.id.photoEditViewPager);
        tipTv = (TextView) findViewById(R.id.tipTv);
    }

    /**
     * 初始化資料
     */
    private void initData() {
        // 取得Pager轉接器
        photoAdapter = new PhotoAdapter(PhotoEdit.this, AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType());
        // The adapter is given the current item's product type; the page views it creates are
        // looked up by image path in its view map throughout this class.
        photoEditViewPager.setAdapter(photoAdapter);
        // pos is read from the shared drr position rather than mPosition, and is final so the
        // delayed runnable can capture it.
        final int pos = AppGlobalVariable.getInstance().getDrrPosition();
        // The tip text and the preview apply only to MUGS and COASTER items. The 500 ms delay lets
        // the pager build and lay out its pages first; if the page view is still missing,
        // resetDrawPreview just returns.
        if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
            tipTv.setText(R.string.view_tip);
            photoEditViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetDrawPreview(pos);
                }
            }, WAIT_TIME);
        }
        // 判斷父類別來源是否是購物車明細
        if (AppGlobalVariable.getInstance().getPhotoEditParentClassName().equals(ShoppingCartDetial.class.getName())) {
            // 滑到PhotoBrowse所對應的頁面
            photoEditViewPager.setCurrentItem(mPosition, true);
        }
        // isBrowse true means back and the home control leave the screen; onBottomMenuClick sets
        // it false for edit mode, where both ask whether to save instead.
        isBrowse = true;
    }

    /**
     * 定義事件
     */
    private void setLinstener() {
        // 設定監聽器
        photoEditViewPager.setOnPageChangeListener(new PageChangeListener());
        // The arrows only request a page change; mPosition itself is updated by
        // PageChangeListener.onPageSelected when the pager reports the new page.
        mDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPreviousView();
            }
        });
        mIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNextView();
            }
        });
    }

    /**
     * 送出啟動相片瀏覽頁事件
     */
    private void sendOpenBrowseEvent() {
        // The event is sent with its name only and no extra parameters.
        AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片瀏覽頁", null);
    }

    /**
     * 重置預覽圖
     *
     * @param position
     */
    private void resetDrawPreview(int position) {
        // Page views are keyed by image path; null means no view is registered for that path yet,
        // so nothing is drawn.
        AbsoluteLayout absoluteLayout = (AbsoluteLayout) photoAdapter.getListViews().get(AppGlobalVariable.getInstance().getDrr().get(position).getImagePath());
        if (absoluteLayout == null) {
            return;
        }
        // The edit view inside the page carries its image path as tag, and the preview layout is
        // taken to be the page's last child, holding photoImg01 and, for mugs, photoImg02.
        PhotoEditImageView photoEditImageView = (PhotoEditImageView) absoluteLayout.findViewWithTag(AppGlobalVariable.getInstance().getDrr().get(position).getImagePath());
        View editPreview = absoluteLayout.getChildAt(absoluteLayout.getChildCount() - 1);
        ImageView leftImageView = (ImageView) editPreview.findViewById(R.id.photoImg01);

        // Mugs get two slices, left and right, both drawn from the same edit view; coasters get a
        // single slice in the first image view.
        if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS")) {
            ImageView rightImageView = (ImageView) editPreview.findViewById(R.id.photoImg02);
            setBitmapFitHeight(position, leftImageView, photoEditImageView, MUG_BITMAP_TYPE_LEFT);
            setBitmapFitHeight(position, rightImageView, photoEditImageView, MUG_BITMAP_TYPE_RIGHT);
        } else if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
            setBitmapFitHeight(position, leftImageView, photoEditImageView, COASTER_BITMAP_TYPE_CENTER);
        }
    }

    /**
     * 加入自訂ActionBar
     * @param title 標題
     */
    private void addCustomActionBar(String title, String homeText) {
        // Builds the custom action bar. The home and next handlers read isBrowse at click time, so
        // the same view serves both modes while showBottomMenu and onBottomMenuClick swap its
        // texts.
        LayoutInflater inflater = LayoutInflater.from(this);
        View actionBarView = inflater.inflate(R.layout.common_action_bar_layout, null);
        TextView titleTextView = (TextView) actionBarView.findViewById(R.id.commonActionBarTitleTextView);
        titleTextView.setText(title);
        // 文字單行捲動
        titleTextView.setSelected(true);
        TextView backTextView = (TextView) actionBarView.findViewById(R.id.commonActionBarHomeTextView);
        backTextView.setText(homeText);
        LinearLayout actionBarHomeLinearLayout = (LinearLayout) actionBarView.findViewById(R.id.commonActionBarHomeLinearLayout);
        actionBarHomeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBrowse) {
                    Intent intent = new Intent();
                    // The parent is stored as a class name in AppGlobalVariable, so the screen
                    // that opened the editor is started again by name and this one finishes.
                    intent.setClassName(PhotoEdit.this, AppGlobalVariable.getInstance().getPhotoEditParentClassName());
                    startActivity(intent);
                    ((Activity) context).finish();
                } else {
                    showIsSaveChangeDialog();
                }
            }
        });

        LinearLayout nextLinearLayout = (LinearLayout) actionBarView.findViewById(R.id.commonActionBarNextLinearLayout);
        nextLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In browse mode, next moves the style-settings route on to PhotoCropDescription;
                // for the shopping-cart route it does nothing and its label is blanked below. In
                // edit mode it is the complete action.
                if (isBrowse) {
                    if (AppGlobalVariable.getInstance().getPhotoEditParentClassName().equals(StyleSettings.class.getName())) {
                        Intent intent = new Intent();
                        intent.setClass(PhotoEdit.this, PhotoCropDescription.class);
                        startActivity(intent);
                        finish();
                    } else if (AppGlobalVariable.getInstance().getPhotoEditParentClassName().equals(ShoppingCartDetial.class.getName())) {

                    }
                } else {
                    // Status 2 is set before saveRecord so the snapshot stores it as well; the
                    // keep choice in showIsSaveChangeDialog repeats this whole sequence.
                    AppGlobalVariable.getInstance().getDrr().get(mPosition).setImageStatus(2);

                    saveRecord();

                    // The current page's edit view is found through the adapter's map and the path
                    // tag, the same lookup every edit handler uses.
                    PhotoEditImageView photoEditImageView = (PhotoEditImageView) photoAdapter.mListViews.get(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath()).findViewWithTag(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath());
                    // 關閉裁圖模式
                    photoEditImageView.initEdge(false);
                    // The mask is detached from the view and, if the old bitmap is still live, a
                    // collection is requested; the mask button label is reset so its next press
                    // fetches the mask again.
                    Bitmap bitmap = photoEditImageView.getMaskBitmap();
                    photoEditImageView.setMaskBitmap(null, 0);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        System.gc();
                    }
                    photoEditEditMenuFragement.photoEditEditMask.setText(R.string.display_mask);
                    photoEditImageView.setShowCoasterMask(false);
                    // 關閉文字移動模式
                    photoEditImageView.setIsDateTimeMoveMode(false);
                    photoEditImageView.invalidate();

                    // Paging was turned off on entering edit mode; each of the three ways out of
                    // edit mode turns it back on before showing the bottom menu.
                    photoEditViewPager.setIsPagingEnabled(true);

                    // 顯示底部選單
                    showBottomMenu();

                    // The preview is redrawn at once, without the delay used after adapter
                    // rebuilds, since no page is recreated on this path.
                    if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                        resetDrawPreview(mPosition);
                    }
                }
            }
        });

        // 判斷父類別來源是否是購物車明細
        if (AppGlobalVariable.getInstance().getPhotoEditParentClassName().equals(ShoppingCartDetial.class.getName())) {
            ((TextView) actionBarView.findViewById(R.id.commonActionBarNextTextView)).setText("");
        }
        // 顯示自訂的ActionBar
        getSupportActionBar().setCustomView(actionBarView);
    }

    /**
     * 儲存編輯資料
     */
    private void saveRecord() {
        // 儲存編輯資料
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setFrameData(AppGlobalVariable.getInstance().getDrr().get(mPosition).getFrameData());
        // saveRecord copies every edit field of the current item into its record object, one
        // assignment per field; it runs when edit mode is entered and again when edits are kept.
        // restoreRecord has to list the same fields in reverse, or a field changed during editing
        // survives a cancel.
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setIsPrintText(AppGlobalVariable.getInstance().getDrr().get(mPosition).getIsPrintText());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setPrintType(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPrintType());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setBibleVerseType1(AppGlobalVariable.getInstance().getDrr().get(mPosition).getBibleVerseType1());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setBibleVerseType2(AppGlobalVariable.getInstance().getDrr().get(mPosition).getBibleVerseType2());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setBibleVerseType3(AppGlobalVariable.getInstance().getDrr().get(mPosition).getBibleVerseType3());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setFontData(AppGlobalVariable.getInstance().getDrr().get(mPosition).getFontData());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setImageStatus(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImageStatus());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setPictureDegree(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPictureDegree());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setImageOrientation(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImageOrientation());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setOrientation(AppGlobalVariable.getInstance().getDrr().get(mPosition).getOrientation());
        // Size and scale fields: requested sizes and scales, the edit view's size and layout
        // offsets, sample size, then the zoom and pan totals.
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setReqHeightScale(AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqHeightScale());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setReqWidthScale(AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setReqHeight(AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqHeight());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setReqWidth(AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidth());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setPhotoEditImageViewHeight(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoEditImageViewHeight());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setPhotoEditImageViewWidth(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoEditImageViewWidth());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setAbsoluteLayoutX(AppGlobalVariable.getInstance().getDrr().get(mPosition).getAbsoluteLayoutX());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setAbsoluteLayoutY(AppGlobalVariable.getInstance().getDrr().get(mPosition).getAbsoluteLayoutY());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setInSampleSize(AppGlobalVariable.getInstance().getDrr().get(mPosition).getInSampleSize());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setTotalRatio(AppGlobalVariable.getInstance().getDrr().get(mPosition).getTotalRatio());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setTotalTranslateX(AppGlobalVariable.getInstance().getDrr().get(mPosition).getTotalTranslateX());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setTotalTranslateY(AppGlobalVariable.getInstance().getDrr().get(mPosition).getTotalTranslateY());
        // Bitmap size, zoom limit and view rect follow, then the colours and the date-time text
        // block with its size, width and position.
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setCurrentBitmapWidth(AppGlobalVariable.getInstance().getDrr().get(mPosition).getCurrentBitmapWidth());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setCurrentBitmapHeight(AppGlobalVariable.getInstance().getDrr().get(mPosition).getCurrentBitmapHeight());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setMaxRatio(AppGlobalVariable.getInstance().getDrr().get(mPosition).getMaxRatio());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setMViewRect(AppGlobalVariable.getInstance().getDrr().get(mPosition).getMViewRect());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setBackgroudColor(AppGlobalVariable.getInstance().getDrr().get(mPosition).getBackgroudColor());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setDateTimeColor(AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeColor());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setDateTimeTextSize(AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeTextSize());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setStaticLayoutWidth(AppGlobalVariable.getInstance().getDrr().get(mPosition).getStaticLayoutWidth());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setDateTimeX(AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeX());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setDateTimeY(AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeY());
        // Crop coordinates, product type data, picture date and the filter finish the list.
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setLeftCoordinate(AppGlobalVariable.getInstance().getDrr().get(mPosition).getLeftCoordinate());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setTopCoordinate(AppGlobalVariable.getInstance().getDrr().get(mPosition).getTopCoordinate());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setRightCoordinate(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRightCoordinate());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setBottomCoordinate(AppGlobalVariable.getInstance().getDrr().get(mPosition).getBottomCoordinate());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setTypeData(AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setPictureDateTime(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPictureDateTime());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().setIImageFilter(AppGlobalVariable.getInstance().getDrr().get(mPosition).getIImageFilter());
    }

    /**
     * 返回原本修改之前的狀態
     */
    private void restoreRecord() {
        // Reverse of saveRecord: each field saved there is copied from the record back onto the
        // live item, so cancelling returns the photo to its state at the last snapshot, taken when
        // edit mode opened.
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setFrameData(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getFrameData());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setIsPrintText(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getIsPrintText());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setPrintType(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getPrintType());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setBibleVerseType1(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getBibleVerseType1());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setBibleVerseType2(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getBibleVerseType2());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setBibleVerseType3(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getBibleVerseType3());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setFontData(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getFontData());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setImageStatus(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getImageStatus());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setPictureDegree(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getPictureDegree());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setImageOrientation(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getImageOrientation());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setOrientation(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getOrientation());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setReqHeightScale(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getReqHeightScale());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setReqWidthScale(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getReqWidthScale());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setReqHeight(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getReqHeight());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setReqWidth(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getReqWidth());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setPhotoEditImageViewHeight(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getPhotoEditImageViewHeight());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setPhotoEditImageViewWidth(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getPhotoEditImageViewWidth());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setAbsoluteLayoutX(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getAbsoluteLayoutX());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setAbsoluteLayoutY(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getAbsoluteLayoutY());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setInSampleSize(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getInSampleSize());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setTotalRatio(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getTotalRatio());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setTotalTranslateX(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getTotalTranslateX());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setTotalTranslateY(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getTotalTranslateY());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setCurrentBitmapWidth(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getCurrentBitmapWidth());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setCurrentBitmapHeight(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getCurrentBitmapHeight());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setMaxRatio(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getMaxRatio());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setMViewRect(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getMViewRect());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setBackgroudColor(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getBackgroudColor());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setDateTimeColor(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getDateTimeColor());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setDateTimeTextSize(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getDateTimeTextSize());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setStaticLayoutWidth(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getStaticLayoutWidth());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setDateTimeX(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getDateTimeX());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setDateTimeY(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getDateTimeY());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setLeftCoordinate(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getLeftCoordinate());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setTopCoordinate(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getTopCoordinate());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setRightCoordinate(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getRightCoordinate());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setBottomCoordinate(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getBottomCoordinate());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setTypeData(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getTypeData());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setPictureDateTime(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getPictureDateTime());
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setIImageFilter(AppGlobalVariable.getInstance().getDrr().get(mPosition).getRecordPhotoData().getIImageFilter());
    }

    /**
     * 按下返回
     */
    private void comeBack() {
        // Same decision as the action-bar home control: leave in browse mode, ask about saving in
        // edit mode.
        if (isBrowse) {
            Intent intent = new Intent();
            intent.setClassName(PhotoEdit.this, AppGlobalVariable.getInstance().getPhotoEditParentClassName());
            startActivity(intent);
            ((Activity) context).finish();
        } else {
            showIsSaveChangeDialog();
        }
    }

    /**
     * 顯示是否儲存變更
     */
    private void showIsSaveChangeDialog() {
        // 提示是否儲存變更
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
        // The positive button carries the dialog_is_save_change_cancel text and discards the
        // edits; the negative button carries the dialog_is_save_change_fire text and keeps them,
        // repeating the complete action of the next control.
        builder.setMessage(R.string.dialog_is_save_change)
                .setPositiveButton(R.string.dialog_is_save_change_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // After the fields are restored, the adapter's cache is cleared and the
                        // data change announced so pages are rebuilt from the restored values;
                        // setIsRecycle(false) ends the same three-step rebuild used elsewhere.
                        restoreRecord();

                        photoAdapter.recycleAllCache();
                        photoAdapter.notifyDataSetChanged();
                        photoAdapter.setIsRecycle(false);

                        photoEditViewPager.setIsPagingEnabled(true);

                        // 顯示底部選單
                        showBottomMenu();

                        // The preview waits 500 ms for the rebuilt pages, and the product type
                        // check runs inside the runnable, so it uses mPosition as it is at that
                        // moment.
                        photoEditViewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                                    resetDrawPreview(mPosition);
                                }
                            }
                        }, WAIT_TIME);
                    }
                })
                .setNegativeButton(R.string.dialog_is_save_change_fire, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Keeping the edits mirrors the next control's complete action step for
                        // step.
                        AppGlobalVariable.getInstance().getDrr().get(mPosition).setImageStatus(2);

                        saveRecord();

                        PhotoEditImageView photoEditImageView = (PhotoEditImageView) photoAdapter.mListViews.get(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath()).findViewWithTag(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath());
                        // 關閉裁圖模式
                        photoEditImageView.initEdge(false);
                        Bitmap bitmap = photoEditImageView.getMaskBitmap();
                        photoEditImageView.setMaskBitmap(null, 0);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            System.gc();
                        }
                        photoEditEditMenuFragement.photoEditEditMask.setText(R.string.display_mask);
                        photoEditImageView.setShowCoasterMask(false);
                        // 關閉文字移動模式
                        photoEditImageView.setIsDateTimeMoveMode(false);
                        photoEditImageView.invalidate();

                        photoEditViewPager.setIsPagingEnabled(true);

                        // 顯示底部選單
                        showBottomMenu();

                        if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                            resetDrawPreview(mPosition);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * 顯示底部選單
     */
    private void showBottomMenu() {
        // Returns to browse mode: arrows shown again, the bottom menu re-shown (it was only
        // hidden) and all four edit menus removed in one transaction, then the title and control
        // texts rebuilt for the parent route.
        showPopupWindow();
        // 刪除所有的Fragement
        getSupportFragmentManager().beginTransaction()
                .show(photoEditBottomMenuFragement)
                .remove(photoEditEditMenuFragement)
                .remove(photoEditFrameMenuFragement)
                .remove(photoEditTextMenuFragement)
                .remove(photoEditFilterMenuFragement)
                .commit();
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView)).setText((mPosition + 1) + getResources().getString(R.string.photo_browse_title_front) + AppGlobalVariable.getInstance().getDrr().size() + getResources().getString(R.string.photo_browse_title_middle) + MultiFunction.getAmout(AppGlobalVariable.getInstance().getDrr()) + getResources().getString(R.string.photo_browse_title_back));

        // Cart route: next label blank and home label back to the cart; style-settings route: the
        // next label and the plain back label.
        if (AppGlobalVariable.getInstance().getPhotoEditParentClassName().equals(ShoppingCartDetial.class.getName())) {
            // 判斷父類別來源是否是購物車明細
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextTextView)).setText("");
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarHomeTextView)).setText(getResources().getString(R.string.photo_browse_come_back_shopping_cart_detial_text));
        } else if (AppGlobalVariable.getInstance().getPhotoEditParentClassName().equals(StyleSettings.class.getName())) {
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextTextView)).setText(getResources().getString(R.string.common_action_bar_next));
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarHomeTextView)).setText(getResources().getString(R.string.photo_browse_come_back_text));
        }
        // Set after the menus and texts are back in browse state, so back and home leave the
        // screen again.
        isBrowse = true;
    }

    /**
     * The arrow popups are centred vertically on the pager, pushed down by the action bar height.
     * For example, an action bar of 168 px, a pager 1200 px tall and a popup 120 px tall give y =
     * 168 + 600 - 60 = 708; the right popup's x is pager width minus popup width, 1080 - 120 =
     * 960.
     */
    private void showPopupWindow() {
        // 取得ActionBar高度
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme does not resolve actionBarSize, the height stays 0 and the popups are
        // centred on the pager height alone.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        // 顯示彈出視窗。
        mDecreasePopup.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, (actionBarHeight + photoEditViewPager.getHeight() / 2) - mDecreasePopup.getHeight() / 2);
        mIncreasePopup.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.NO_GRAVITY, photoEditViewPager.getWidth() - mIncreasePopup.getWidth(), actionBarHeight + photoEditViewPager.getHeight() / 2 - mIncreasePopup.getHeight() / 2);
    }

    /**
     * Called when edit mode opens and on destroy; showBottomMenu shows them again.
     */
    private void dismissPopupWindow() {
        mDecreasePopup.dismiss();
        mIncreasePopup.dismiss();
    }

    /**
     * 滑到前一張照片
     */
    private void setPreviousView() {
        // Bounds are checked here rather than by disabling the button, so at the first page the
        // tap does nothing.
        if (photoAdapter != null) {
            if (mPosition > 0) {
                photoEditViewPager.setCurrentItem(mPosition - 1, true);
            }
        }
    }

    /**
     * 滑到後一張照片
     */
    private void setNextView() {
        // The upper bound is the adapter count: with 5 pages, mPosition 4 gives 5 < 5, which is
        // false, so nothing moves.
        if (photoAdapter != null) {
            if (mPosition + 1 < photoAdapter.getCount()) {
                photoEditViewPager.setCurrentItem(mPosition + 1, true);
            }
        }
    }

    /**
     * 控制圖片滑動按鈕
     */
    private void setupButtons() {
        // Both buttons stay clickable; only their drawable alpha shows availability, 76 of 255
        // (about 30%) at an end of the list and 255 otherwise. With a single photo both arrows are
        // dimmed.
        if (photoAdapter != null) {
            boolean decrease = mPosition > 0;
            if (!decrease) {
                mDecreaseButtonDrawable.setAlpha(76);
            } else {
                mDecreaseButtonDrawable.setAlpha(255);
            }
            boolean increase = mPosition + 1 < photoAdapter.getCount();
            if (!increase) {
                mIncreaseButtonDrawable.setAlpha(76);
            } else {
                mIncreaseButtonDrawable.setAlpha(255);
            }
        }
    }

    /**
     * Bottom menu actions in browse mode: edit, delete and the three amount controls.
     */
    @Override
    public void onBottomMenuClick(View view) {
        switch (view.getId()) {
            // 編輯
            case R.id.photoEditBottomEdit:
                // 儲存編輯資料
                saveRecord();

                ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView)).setText(getResources().getText(R.string.photo_edit_title));
                ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextTextView)).setText(getResources().getText(R.string.photo_edit_complete));
                ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarHomeTextView)).setText(getResources().getText(R.string.photo_edit_cancel));
                // Edit entry: the saveRecord call above snapshots the item for a later cancel, the
                // bar texts switch to edit title, complete and cancel, and isBrowse false reroutes
                // back and home to the save prompt.
                isBrowse = false;

                // Crop edges are turned on in the current page's edit view, and coasters also show
                // their coaster mask.
                PhotoEditImageView pev = (PhotoEditImageView) photoAdapter.mListViews.get(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath()).findViewWithTag(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath());
                // 開啟裁圖模式
                pev.initEdge(true);
                if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                    pev.setShowCoasterMask(true);
                }
                pev.invalidate();

                // Paging is disabled and the arrows dismissed, so the edited page stays in place
                // until an exit path turns both back on.
                photoEditViewPager.setIsPagingEnabled(false);
                // 顯示編輯選單頁面
                dismissPopupWindow();
                // The edit menu is added over a hidden bottom menu, which stays added so
                // showBottomMenu can show it again.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.photoEditContainer, photoEditEditMenuFragement)
                        .hide(photoEditBottomMenuFragement)
                        .commit();

                // 送出啟動相片編輯器事件
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片編輯器", null);
                }
                break;
            // 刪除
            case R.id.photoEditBottomDelete:
                // 將選取狀態置換為false
                AppGlobalVariable.getInstance().getDrr().get(mPosition).getImageItem().isSelected = false;
                // 在DRR Arraylist移除目前的影像路徑
                AppGlobalVariable.getInstance().getDrr().remove(mPosition);
                // Deleting the last photo leaves an empty list, so the screen moves on to folder
                // selection instead of staying on an empty pager.
                if (AppGlobalVariable.getInstance().getDrr().size() == 0) {
                    // 如果DRR Arraylist的size等於0的話
                    Intent intent = new Intent();
                    intent.setClass(PhotoEdit.this, SelectPhotoFolder.class);
                    startActivity(intent);
                    finish();
                } else {
                    // After a removal the pages shift, so the whole cache is dropped and rebuilt.
                    // When the last photo was removed, notifyDataSetChanged moves the pager to the
                    // new last page, and onPageSelected sets mPosition before the lines below.
                    photoAdapter.recycleAllCache();
                    photoAdapter.notifyDataSetChanged();
                    photoAdapter.setIsRecycle(false);
                    // 設定商品數目
                    photoEditBottomMenuFragement.setAmount(AppGlobalVariable.getInstance().getDrr().get(mPosition).getAmount());

                    ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView)).setText((mPosition + 1) + getResources().getString(R.string.photo_browse_title_front) + AppGlobalVariable.getInstance().getDrr().size() + getResources().getString(R.string.photo_browse_title_middle) + MultiFunction.getAmout(AppGlobalVariable.getInstance().getDrr()) + getResources().getString(R.string.photo_browse_title_back));
                }
                break;
            // 數字減法按鈕
            case R.id.photoEditBottomMinus:
                // 設定商品數目
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setAmount(photoEditBottomMenuFragement.getAmount());
                ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView)).setText((mPosition + 1) + getResources().getString(R.string.photo_browse_title_front) + AppGlobalVariable.getInstance().getDrr().size() + getResources().getString(R.string.photo_browse_title_middle) + MultiFunction.getAmout(AppGlobalVariable.getInstance().getDrr()) + getResources().getString(R.string.photo_browse_title_back));
                // Each amount case copies the count already held by the bottom menu into the
                // current item and rebuilds the title, whose total comes from
                // MultiFunction.getAmout over the whole list.
                break;
            // 數字加法按鈕
            case R.id.photoEditBottomPlus:
                // 設定商品數目
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setAmount(photoEditBottomMenuFragement.getAmount());
                ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView)).setText((mPosition + 1) + getResources().getString(R.string.photo_browse_title_front) + AppGlobalVariable.getInstance().getDrr().size() + getResources().getString(R.string.photo_browse_title_middle) + MultiFunction.getAmout(AppGlobalVariable.getInstance().getDrr()) + getResources().getString(R.string.photo_browse_title_back));
                break;
            // 數字設定按鈕
            case R.id.setButton:
                // 設定商品數目
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setAmount(photoEditBottomMenuFragement.getAmount());
                ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView)).setText((mPosition + 1) + getResources().getString(R.string.photo_browse_title_front) + AppGlobalVariable.getInstance().getDrr().size() + getResources().getString(R.string.photo_browse_title_middle) + MultiFunction.getAmout(AppGlobalVariable.getInstance().getDrr()) + getResources().getString(R.string.photo_browse_title_back));
                break;
        }
    }

    /**
     * 最佳化設定縮放比例
     *
     * @param position
     * @param imageView
     * @param photoEditImageView
     * @param mugBitmapType
     */
    private void setBitmapFitHeight(int position, ImageView imageView, View photoEditImageView, int mugBitmapType) {
        // Renders the edit view into a preview ImageView for one product slice: picks scale, skew
        // and translation by product name, draws the view through that canvas transform, then
        // bends the result for mugs or warps it for round coasters. Both views need a non-zero
        // laid-out size, since a zero width or height makes Bitmap.createBitmap throw.
        int graphicImageHeightOffset = 0;

        float graphicImageVerticalRatioScale = 0;

        float graphicImageHorizontalRatioScale = 0;

        float headTranslateX = 0;
        float headTranslateY = 0;

        imageView.measure(0, 0);
        float graphicImageHeight = 0, graphicImageWidth = 0;
        int outHeight, outWidth;

        float graphicImageMatrixScaleX = 1, graphicImageMatrixScaleY = 1;

        float graphicImageMatrixSkewX = 0;
        float graphicImageMatrixSkewY = 0;

        float graphicImageMatrixTranslateX = 0;
        float graphicImageMatrixTranslateY = 0;

        // Source size is the edit view's laid-out size; target size is the preview ImageView's.
        graphicImageHeight = photoEditImageView.getHeight();
        graphicImageWidth = photoEditImageView.getWidth();

        outHeight = imageView.getHeight();
        outWidth = imageView.getWidth();

        // Mug branches scale both axes by the preview height less the offset, over the source
        // height: preview 300 px, offset 7 and source 586 px give 293 / 586 = 0.5. The left slice
        // stays at x = 0; the right slice shifts left by the scaled source width minus the preview
        // width, so a 1000 px source at 0.5 in a 300 px preview moves by -(500 - 300) = -200 and
        // shows the right-hand 300 px.
        if (AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("mugs")) {

            if (mugBitmapType == MUG_BITMAP_TYPE_LEFT) {
                // The offset is both the height taken off the slice and the bend depth used later,
                // so changing it alters the curve and the scale together.
                graphicImageHeightOffset = 7;

                graphicImageHorizontalRatioScale = 0;

                headTranslateX = 0;
                headTranslateY = 0;

            } else if (mugBitmapType == MUG_BITMAP_TYPE_RIGHT) {
                graphicImageHeightOffset = 10;

                graphicImageHorizontalRatioScale = 1;

                headTranslateX = 0;
                headTranslateY = 0;
            }

            // 標準 杯套圖高度
            graphicImageMatrixScaleX = (outHeight - graphicImageHeightOffset) / graphicImageHeight;
            graphicImageMatrixScaleY = (outHeight - graphicImageHeightOffset) / graphicImageHeight;

            graphicImageMatrixTranslateX = headTranslateX - graphicImageHorizontalRatioScale * (graphicImageWidth * graphicImageMatrixScaleX - outWidth);
            graphicImageMatrixTranslateY = headTranslateY;

        } else if (AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("mugs_blue")) {

            // Same formula as plain mugs, with an offset of 8 on both sides.
            if (mugBitmapType == MUG_BITMAP_TYPE_LEFT) {
                graphicImageHeightOffset = 8;

                graphicImageHorizontalRatioScale = 0;

                headTranslateX = 0;
                headTranslateY = 0;

            } else if (mugBitmapType == MUG_BITMAP_TYPE_RIGHT) {
                graphicImageHeightOffset = 8;

                graphicImageHorizontalRatioScale = 1;

                headTranslateX = 0;
                headTranslateY = 0;
            }

            // 標準 杯套圖高度
            graphicImageMatrixScaleX = (outHeight - graphicImageHeightOffset) / graphicImageHeight;
            graphicImageMatrixScaleY = (outHeight - graphicImageHeightOffset) / graphicImageHeight;

            graphicImageMatrixTranslateX = headTranslateX - graphicImageHorizontalRatioScale * (graphicImageWidth * graphicImageMatrixScaleX - outWidth);
            graphicImageMatrixTranslateY = headTranslateY;

        } else if (AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("mugs_love") || AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("mugs_birth")) {

            // Love and birth mugs share one branch, with offsets 4 on the left and 3 on the right.
            if (mugBitmapType == MUG_BITMAP_TYPE_LEFT) {
                graphicImageHeightOffset = 4;

                graphicImageHorizontalRatioScale = 0;

                headTranslateX = 0;
                headTranslateY = 0;

            } else if (mugBitmapType == MUG_BITMAP_TYPE_RIGHT) {
                graphicImageHeightOffset = 3;

                graphicImageHorizontalRatioScale = 1;

                headTranslateX = 0;
                headTranslateY = 0;
            }

            // 標準 杯套圖高度
            graphicImageMatrixScaleX = (outHeight - graphicImageHeightOffset) / graphicImageHeight;
            graphicImageMatrixScaleY = (outHeight - graphicImageHeightOffset) / graphicImageHeight;

            graphicImageMatrixTranslateX = headTranslateX - graphicImageHorizontalRatioScale * (graphicImageWidth * graphicImageMatrixScaleX - outWidth);
            graphicImageMatrixTranslateY = headTranslateY;
        } else if (AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("coaster_square_corner")) {
            // Square-corner coasters base both scales on the height ratio and stretch it, 1.27
            // across and 1.03 down: preview 300 over source 600 gives 0.635 and 0.515. The canvas
            // is also skewed by -0.25 on x and shifted right by 5.5% of the source width and up by
            // 1% of its height.
            graphicImageMatrixSkewX = -0.25f;
            graphicImageMatrixSkewY = -0.0f;

            graphicImageHeightOffset = 0;

            graphicImageVerticalRatioScale = 1.03f;

            graphicImageHorizontalRatioScale = 1.27f;

            headTranslateX = graphicImageWidth * 0.055f;
            headTranslateY = -0.01f * graphicImageHeight;


            graphicImageMatrixScaleX = graphicImageHorizontalRatioScale * (outHeight / graphicImageHeight);
            graphicImageMatrixScaleY = graphicImageVerticalRatioScale * (outHeight / graphicImageHeight);

            graphicImageMatrixTranslateX = headTranslateX;
            graphicImageMatrixTranslateY = headTranslateY;

        } else if (AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("coaster_circle_white") || AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("coaster_circle_black")) {

            // Round coasters base both scales on the width ratio, 1.3 across and 0.87 down, and
            // shift by a fixed -70, -40 px; the trapezoid warp in generateSimplePolyToPoly is
            // applied after drawing.
            graphicImageVerticalRatioScale = 0.87f;

            graphicImageHorizontalRatioScale = 1.3f;

            headTranslateX = -70.0f;
            headTranslateY = -40.0f;


            graphicImageMatrixScaleX = graphicImageHorizontalRatioScale * (outWidth / graphicImageWidth);
            graphicImageMatrixScaleY = graphicImageVerticalRatioScale * (outWidth / graphicImageWidth);

            graphicImageMatrixTranslateX = headTranslateX;
            graphicImageMatrixTranslateY = headTranslateY;

        } else {

            // Any other product name draws the view unscaled at the origin, so the preview shows
            // its top-left part at full size.
            graphicImageVerticalRatioScale = 1;

            graphicImageHorizontalRatioScale = 1;

            // 座標位移
            headTranslateX = 0;
            headTranslateY = 0;

            // 縮放比例
            graphicImageMatrixScaleX = 1;
            graphicImageMatrixScaleY = 1;
        }

        // The slice is offset pixels shorter than the preview; for mugs the bend adds those pixels
        // back, so the final bitmap again matches the preview height.
        Bitmap blackDrawingCache = Bitmap.createBitmap(outWidth, outHeight - graphicImageHeightOffset, Bitmap.Config.ARGB_8888);

        android.graphics.Canvas cv = new android.graphics.Canvas(blackDrawingCache);
        // Canvas calls pre-concatenate, so the drawing is scaled first, then translated in preview
        // pixels, then skewed; reordering these calls changes where the image lands.
        cv.skew(graphicImageMatrixSkewX, graphicImageMatrixSkewY);
        cv.translate(graphicImageMatrixTranslateX, graphicImageMatrixTranslateY);
        cv.rotate(0);
        cv.scale(graphicImageMatrixScaleX, graphicImageMatrixScaleY);
        // Drawing the view itself captures its current drawing state, so crop, text and mask
        // changes show up in the preview.
        photoEditImageView.draw(cv);

        // The mug check reads mPosition; the bend uses 4 strips and the slice offset as its depth.
        if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS")) {
            // 彎曲成杯子弧度
            blackDrawingCache = generateBendingImageCenter(blackDrawingCache, 4, graphicImageHeightOffset);
        }
        // Round coasters pass through the trapezoid warp; every other product is shown as drawn.
        if (AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("coaster_circle_white") || AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("coaster_circle_black")) {
            imageView.setImageBitmap(generateSimplePolyToPoly(blackDrawingCache));
        } else {
            imageView.setImageBitmap(blackDrawingCache);
        }
    }

    /**
     * Maps the bitmap's four corners onto a trapezoid in a result of the same size: the top edge
     * is pulled in 50 px at each side and the bottom pushed out 50 px. For a 300 px wide bitmap
     * the top runs from 50 to 250 and the bottom from -50 to 350, so the lower corners fall
     * outside the result and are cut off.
     */
    Bitmap generateSimplePolyToPoly(Bitmap bitmap) {
        float src[] = new float[]{
                0, 0,
                bitmap.getWidth(), 0,
                bitmap.getWidth(), bitmap.getHeight(),
                0, bitmap.getHeight()};
        float dst[] = new float[]{
                50, 0,
                bitmap.getWidth() - 50, 0,
                bitmap.getWidth() + 50, bitmap.getHeight(),
                -50, bitmap.getHeight()};
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Matrix m = new Matrix();
        canvas.save();
        // src.length >> 1 gives 4 point pairs, the most setPolyToPoly accepts, so all four corners
        // are pinned.
        m.setPolyToPoly(src, 0, dst, 0, src.length >> 1);
        canvas.concat(m);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();

        return result;
    }

    /**
     * Bends the image into a downward arch by cutting it into segmentNumber vertical strips and
     * mapping each strip onto a quadrilateral whose edges drop by height * sin(i * pi /
     * segmentNumber). With 4 strips and height 7 the edge drops are 0, 4.95, 7, 4.95 and 0, so
     * both ends stay level and the middle sinks most. The output is height pixels taller so the
     * lowered bottom edge still fits.
     */
    private Bitmap generateBendingImageCenter(Bitmap bitmap, int segmentNumber, int height) {

        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);

        int segment_width = 0;
        Canvas canvas = new Canvas(out);
        // Strip width is integer division, so a 302 px bitmap in 4 strips gives 75 px strips
        // covering 300 px.
        segment_width = bitmap.getWidth() / segmentNumber;
        float curr_k, next_k;

        for (int i = 0; i < segmentNumber; i++) {
            // curr_k and next_k are the drops at the strip's left and right edges; top and bottom
            // corners move by the same amount, so each strip keeps its height.
            curr_k = (float) (height * Math.sin(i * Math.PI / segmentNumber));
            next_k = (float) (height * Math.sin((i + 1) * Math.PI / segmentNumber));

            float[] src = new float[8];
            src[0] = i * segment_width;
            src[1] = 0;
            // 上
            src[2] = (i + 1) * segment_width;
            src[3] = 0;

            src[4] = (i + 1) * segment_width;
            src[5] = bitmap.getHeight();
            // 下
            src[6] = i * segment_width;
            src[7] = bitmap.getHeight();


            float[] dst = new float[8];
            dst[0] = i * segment_width;
            dst[1] = curr_k;

            dst[2] = (i + 1) * segment_width;
            dst[3] = next_k;

            dst[4] = (i + 1) * segment_width;
            dst[5] = bitmap.getHeight() + next_k;

            dst[6] = i * segment_width;
            dst[7] = bitmap.getHeight() + curr_k;

            Matrix m = new Matrix();
            canvas.save();
            m.setPolyToPoly(src, 0, dst, 0, src.length >> 1);
            // Each pass draws the whole bitmap through the strip's matrix, so the clip to the
            // strip's x range keeps only that strip; without it later passes would paint over
            // earlier ones.
            canvas.clipRect(new Rect((int) dst[0], 0, (int) dst[2], bitmap.getHeight() + height));
            canvas.concat(m);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restore();

        }
        return out;
    }

    /**
     * Edit menu actions. Every case works on the current page's edit view; text, frame and filter
     * first clear crop edges and the mask, then stack their own menu over the hidden edit menu.
     */
    @Override
    public void onEditMenuClick(View view) {
        PhotoEditImageView photoEditImageView = (PhotoEditImageView) photoAdapter.mListViews.get(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath()).findViewWithTag(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath());
        Bitmap bitmap;
        switch (view.getId()) {
            case R.id.photoEditEditCrop:
                // Crop turns the edges on and installs a touch listener that redraws the mug or
                // coaster preview when a finger lifts; returning false lets the view still handle
                // the touch itself.
                photoEditImageView.initEdge(true);
                photoEditImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getActionMasked();
                        if (action == MotionEvent.ACTION_UP) {
                            if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                                resetDrawPreview(mPosition);
                            }
                        }
                        return false;
                    }
                });
                photoEditImageView.invalidate();
                break;

            case R.id.photoEditEditMask:
                // For coasters the button toggles the drawn coaster mask, deciding by comparing
                // its current label with the display and hide strings.
                if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                    TextView textView = (TextView) view;
                    if (textView.getText().toString().equals(getString(R.string.display_mask))) {
                        photoEditImageView.setShowCoasterMask(true);
                        photoEditEditMenuFragement.photoEditEditMask.setText(R.string.hide_mask);
                    } else if (textView.getText().toString().equals(getString(R.string.hide_mask))) {
                        photoEditImageView.setShowCoasterMask(false);
                        photoEditEditMenuFragement.photoEditEditMask.setText(R.string.display_mask);
                    }
                    photoEditImageView.invalidate();
                } else {
                    // Other products toggle a downloaded mask bitmap: with one present it is
                    // removed and its cache entry dropped; otherwise a download starts and
                    // callback applies the result later.
                    if (photoEditImageView.getMaskBitmap() != null) {
                        bitmap = photoEditImageView.getMaskBitmap();
                        photoEditImageView.setMaskBitmap(null, 0);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            System.gc();
                            // The cache entry is keyed by the mask image value, the same key
                            // passed to the download below.
                            photoAdapter.cache.remove(AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getMaskImage());
                        }
                        photoEditEditMenuFragement.photoEditEditMask.setText(R.string.display_mask);
                    } else {
                        // 下載模板
                        photoAdapter.cache.downLoadImageForPhotoEditImageView(photoEditImageView, AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getMaskImage(), AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getMaskDegree(), callback);
                        // The label flips to hide right away, before the download finishes.
                        photoEditEditMenuFragement.photoEditEditMask.setText(R.string.hide_mask);
                    }
                    photoEditImageView.invalidate();
                }
                break;
            // Text mode: crop edges and mask off, date-time move mode on, then the text menu gets
            // mPosition and is stacked over the edit menu.
            case R.id.photoEditEditText:
                photoEditImageView.initEdge(false);
                bitmap = photoEditImageView.getMaskBitmap();
                photoEditImageView.setMaskBitmap(null, 0);
                if (bitmap != null && !bitmap.isRecycled()) {
                    System.gc();
                }
                photoEditEditMenuFragement.photoEditEditMask.setText(R.string.display_mask);
                // 開啟文字移動模式
                photoEditImageView.setIsDateTimeMoveMode(true);
                photoEditImageView.invalidate();

                photoEditTextMenuFragement.setmPosition(mPosition);
                // 顯示文字選單頁面
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.photoEditContainer, photoEditTextMenuFragement)
                        .hide(photoEditEditMenuFragement)
                        .commit();
                break;
            // Frame mode clears the edges and mask the same way and hands the frame menu the
            // current position.
            case R.id.photoEditEditFrame:
                photoEditImageView.initEdge(false);
                bitmap = photoEditImageView.getMaskBitmap();
                photoEditImageView.setMaskBitmap(null, 0);
                if (bitmap != null && !bitmap.isRecycled()) {
                    System.gc();
                }
                photoEditEditMenuFragement.photoEditEditMask.setText(R.string.display_mask);
                photoEditImageView.invalidate();

                photoEditFrameMenuFragement.setmPosition(mPosition);
                // 顯示框框編輯選單頁面
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.photoEditContainer, photoEditFrameMenuFragement)
                        .hide(photoEditEditMenuFragement)
                        .commit();
                break;
            // Filter mode clears the edges and mask the same way and hands the filter menu the
            // current position.
            case R.id.photoEditEditFilter:
                photoEditImageView.initEdge(false);
                bitmap = photoEditImageView.getMaskBitmap();
                photoEditImageView.setMaskBitmap(null, 0);
                if (bitmap != null && !bitmap.isRecycled()) {
                    System.gc();
                }
                photoEditEditMenuFragement.photoEditEditMask.setText(R.string.display_mask);
                photoEditImageView.invalidate();

                photoEditFilterMenuFragement.setmPosition(mPosition);
                // 顯示濾鏡選單頁面
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.photoEditContainer, photoEditFilterMenuFragement)
                        .hide(photoEditEditMenuFragement)
                        .commit();
                break;
        }
    }

    /**
     * Frame menu actions: picking a frame type or a frame from the grid rebuilds all pages so the
     * new frame is drawn, and the mug or coaster preview is redrawn 500 ms later, once the pages
     * exist again.
     */
    @Override
    public void onFrameMenuClick(View view) {
        switch (view.getId()) {
            case R.id.photoEditFrameType:
                photoAdapter.recycleAllCache();
                photoAdapter.notifyDataSetChanged();
                photoAdapter.setIsRecycle(false);
                photoEditViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                            resetDrawPreview(mPosition);
                        }
                    }
                }, WAIT_TIME);
                break;
            case R.id.photoEditFrameGridView:
                photoAdapter.recycleAllCache();
                photoAdapter.notifyDataSetChanged();
                photoAdapter.setIsRecycle(false);
                photoEditViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                            resetDrawPreview(mPosition);
                        }
                    }
                }, WAIT_TIME);
                break;
            // Back removes the frame menu and shows the edit menu again; nothing was rebuilt, so
            // the preview is redrawn at once.
            case R.id.photoEditFrameBack:
                // 返回編輯選單頁面
                getSupportFragmentManager().beginTransaction()
                        .remove(photoEditFrameMenuFragement)
                        .show(photoEditEditMenuFragement)
                        .commit();
                if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                    resetDrawPreview(mPosition);
                }
                break;

        }
    }

    /**
     * Text menu actions share one pattern: find the edit view, set the date-time move mode, update
     * the text where its content changed, redraw, and refresh the mug or coaster preview.
     */
    @Override
    public void onTextMenuClick(View view) {
        PhotoEditImageView photoEditImageView;
        switch (view.getId()) {
            // 移動
            case R.id.photoEditMove:
                //開啟文字移動模式
                photoEditImageView = (PhotoEditImageView) photoAdapter.mListViews.get(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath()).findViewWithTag(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath());
                photoEditImageView.setIsDateTimeMoveMode(true);
                // setOnTouchListener replaces any listener set earlier, such as the crop one, and
                // this one redraws the preview on each finger lift.
                photoEditImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getActionMasked();
                        if (action == MotionEvent.ACTION_UP) {
                            if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                                resetDrawPreview(mPosition);
                            }
                        }
                        return false;
                    }
                });
                photoEditImageView.invalidate();
                break;
            // 返回
            case R.id.photoEditTextBack:
                photoEditImageView = (PhotoEditImageView) photoAdapter.mListViews.get(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath()).findViewWithTag(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath());
                //關閉文字移動模式
                photoEditImageView.setIsDateTimeMoveMode(false);
                photoEditImageView.invalidate();
                // 返回編輯選單頁面
                getSupportFragmentManager().beginTransaction()
                        .remove(photoEditTextMenuFragement)
                        .show(photoEditEditMenuFragement)
                        .commit();
                if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                    resetDrawPreview(mPosition);
                }
                break;
            // 設定按鈕
            case R.id.setButton:
                // Both set buttons and the colour grid call updateDateTime before redrawing; the
                // print-date toggle below only redraws.
                photoEditImageView = (PhotoEditImageView) photoAdapter.mListViews.get(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath()).findViewWithTag(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath());
                //關閉文字移動模式
                photoEditImageView.setIsDateTimeMoveMode(false);
                // 更新文字
                photoEditImageView.updateDateTime();
                photoEditImageView.invalidate();
                if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                    resetDrawPreview(mPosition);
                }
                break;
            // 設定外部按鈕
            case R.id.setTextButton:
                photoEditImageView = (PhotoEditImageView) photoAdapter.mListViews.get(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath()).findViewWithTag(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath());
                //關閉文字移動模式
                photoEditImageView.setIsDateTimeMoveMode(false);
                // 更新文字
                photoEditImageView.updateDateTime();
                photoEditImageView.invalidate();
                if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                    resetDrawPreview(mPosition);
                }
                break;
            // 是否列印日期按鈕
            case R.id.photoEditTextChangeIsPrintDate:
                photoEditImageView = (PhotoEditImageView) photoAdapter.mListViews.get(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath()).findViewWithTag(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath());
                //關閉文字移動模式
                photoEditImageView.setIsDateTimeMoveMode(false);
                photoEditImageView.invalidate();
                if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                    resetDrawPreview(mPosition);
                }
                break;
            // 文字顏色 GridView
            case R.id.photoEditTextColorGridView:
                photoEditImageView = (PhotoEditImageView) photoAdapter.mListViews.get(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath()).findViewWithTag(AppGlobalVariable.getInstance().getDrr().get(mPosition).getImagePath());
                //關閉文字移動模式
                photoEditImageView.setIsDateTimeMoveMode(false);
                // 更新文字
                photoEditImageView.updateDateTime();
                photoEditImageView.invalidate();
                if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                    resetDrawPreview(mPosition);
                }
                break;
        }
    }

    /**
     * Filter menu actions: a filter pick rebuilds all pages and, for mugs and coasters, redraws
     * the preview after 500 ms; here the type is checked before the delay rather than inside it.
     */
    @Override
    public void onFilterMenuClick(View view) {
        switch (view.getId()) {
            case R.id.photoEditFilterGridView:
                photoAdapter.recycleAllCache();
                photoAdapter.notifyDataSetChanged();
                photoAdapter.setIsRecycle(false);
                if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                    photoEditViewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetDrawPreview(mPosition);
                        }
                    }, WAIT_TIME);
                }
                break;
            // Back removes the filter menu, shows the edit menu and redraws the preview at once.
            case R.id.photoEditFilterBack:
                // 返回編輯選單頁面
                getSupportFragmentManager().beginTransaction()
                        .remove(photoEditFilterMenuFragement)
                        .show(photoEditEditMenuFragement)
                        .commit();
                if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                    resetDrawPreview(mPosition);
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // The arrow popups are closed with the screen, whichever way it is left.
        dismissPopupWindow();
        // Recycle Bitmap
        photoAdapter.recycleBitmap();
        // Bitmaps held by the adapter are released through recycleBitmap before the activity's own
        // teardown.
        super.onDestroy();
    }

    /**
     * 查詢資料庫
     */
    private void queryDataBase() {

    }

    /**
     * 設定系統事件
     */
    private void setSystemServices() {

    }

    /**
     * Keeps the per-photo state in step with the visible page: mPosition, arrow alpha, title, menu
     * amount and type, and the mug or coaster preview.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        // This method will be invoked when a new page becomes selected.
        @Override
        public void onPageSelected(int position) {
            // mPosition is the index every click handler uses, so it is set before anything else
            // reads it; the delete path relies on this when the pager moves to a new last page.
            mPosition = position;

            setupButtons();

            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView)).setText((mPosition + 1) + getResources().getString(R.string.photo_browse_title_front) + AppGlobalVariable.getInstance().getDrr().size() + getResources().getString(R.string.photo_browse_title_middle) + MultiFunction.getAmout(AppGlobalVariable.getInstance().getDrr()) + getResources().getString(R.string.photo_browse_title_back));

            // The bottom and edit menus get the new item's amount and product type, since one
            // instance of each serves all pages.
            photoEditBottomMenuFragement.setAmount(AppGlobalVariable.getInstance().getDrr().get(mPosition).getAmount());
            photoEditBottomMenuFragement.setPhotoSizeDataType(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType());

            photoEditEditMenuFragement.setPhotoSizeDataType(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType());

            if (AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("MUGS") || AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")) {
                // position equals mPosition here; the preview is drawn immediately, and
                // resetDrawPreview returns without drawing if the selected page's view is not yet
                // registered.
                resetDrawPreview(position);
            }
        }

        // This method will be invoked when the current page is scrolled
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Called when the scroll state changes
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}

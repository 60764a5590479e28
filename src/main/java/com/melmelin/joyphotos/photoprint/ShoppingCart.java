/*
 * Shows the cart held in AppGlobalVariable's shared list in a ListViewCompat, with a footer for
 * the price summary. No total is computed on the device: consumerDetails resets the footer to a
 * "calculate" prompt, and tapping calculateTotalAmt posts each item's id and quantity as JSON
 * through CalculatePromoTotalAmtLoading, which fills in the footer. For city ids 1 and 4, when the
 * screen was not reached from an item detail screen, SuggestProductsLoading posts the cart's
 * product ids and offers suggested products in a dialog, appending the chosen ones to the cart.
 * Checkout first checks that every photo file of printed items exists, then moves to
 * OrderInformation or UserRegistration. A failed request is sent to base_Handler with its saved
 * URL and parameters, and rePost restarts the matching task.
 */
package com.melmelin.joyphotos.photoprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.ShoppingCartAdapter;
import com.melmelin.joyphotos.adapter.SuggestProductsAdapter;
import com.melmelin.joyphotos.db.datamodel.CalculatePromoTotalAmtData;
import com.melmelin.joyphotos.db.datamodel.HttpPostData;
import com.melmelin.joyphotos.db.datamodel.OrderDetailSummaryJsonData;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.peripheral.PeripheralDetail;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.BaseActionBarActivity;
import com.melmelin.joyphotos.util.HttpUtils;
import com.melmelin.joyphotos.util.MultiFunction;
import com.melmelin.joyphotos.view.ListViewCompat;
import com.melmelin.joyphotos.view.SlideView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 類別說明:購物車
 */
public class ShoppingCart extends BaseActionBarActivity implements ShoppingCartAdapter.OnNotifyDataSetChangedListener, ListViewCompat.OnItemTouchListener {

    /**
     * Built in initData over listShoppingCartData; onDestroy calls recycleBitmap on it, so it has
     * to exist by the time the activity is destroyed.
     */
    private ShoppingCartAdapter shoppingCartAdapter = null;//購物車adapter
    private ListViewCompat mListView = null;//購物車ListView
    private SlideView mLastSlideViewWithStatusOn;//印品滑動列表
    /**
     * Set to this activity in defaultSetting; the dialogs and comeBack cast it to Activity.
     */
    private Context context = null;

    /**
     * Hidden by consumerDetails and made visible only after the server returns a total.
     */
    private LinearLayout shoppingCartFooterLinearLayout = null;//購物車合計結帳按鈕
    /**
     * Receives the server's HTML description of the calculated order.
     */
    private TextView shoppingCartConsumerDetailsTextView = null;//購物車優惠活動

    private LinearLayout calculateTotalAmt = null;
    private LinearLayout shoppingSettleAccounts = null;
    /**
     * Shows either the "calculate" prompt or the computed total with a currency suffix chosen by
     * city id.
     */
    private TextView shoppingCartConsumerDetails = null;//購物車消費明細
    /**
     * The shared cart list from AppGlobalVariable; onItemTouch indexes into it, and the suggestion
     * dialog appends to it.
     */
    private List<ShoppingCartData> listShoppingCartData = null;

    /**
     * 套用選擇語言
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is applied to the base context before any resources are resolved, so
        // strings load in the selected locale.
        super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //畫面設定直向顯示
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The calls below depend on their order: defaultSetting sets context, findViews must come
        // before initData (whose consumerDetails call uses shoppingCartConsumerDetails), and
        // initData must come before setLinstener, which registers on the adapter that initData
        // creates.
        setContentView(R.layout.shopping_cart_layout);
        //預設值設定
        defaultSetting();
        //查詢資料庫
        queryDataBase();
        //findView
        findViews();
        //初始資料,設定adapter
        initData();
        //設定SystemServices
        setSystemServices();
        //設定監聽器
        setLinstener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBar();
        }
        gcm();
    }

    /**
     * 按鍵監聽器
     *
     * @param keyCode 按鍵代碼
     * @param event   事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press is handled, not repeats from a held key; returning true stops
        // the default Back handling from also finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            comeBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 當移除任何SlideView,呼叫此方法重新計算合計
     */
    @Override
    public void onNotifyDataSetChanged() {
        // Any change to the cart makes an earlier server total out of date, so the footer is reset
        // to the prompt rather than recalculated.
        consumerDetails();
    }

    /**
     * 到購物車明細 or 印品包裝
     */
    @Override
    public void onItemTouch(int position) {
        // Positions at or past the list size are ignored, such as the footer row added in
        // initData.
        if (position < listShoppingCartData.size()) {
            // Flag 0 opens PeripheralDetail and flag 1 opens ShoppingCartDetial; any other value
            // does nothing. The selected item is handed over through the AppGlobalVariable
            // singleton, not intent extras, and this screen finishes.
            switch (listShoppingCartData.get(position).getPhotoSizeData().getIs_printing_product()) {
                case 0://印品包裝
                    AppGlobalVariable.getInstance().setListShoppingCartDataPosition(position);
                    //for peripheralDetail
                    AppGlobalVariable.getInstance().setPeripheralDetailParentClassName(this.getClass().getName());//存取目前Class Name
                    AppGlobalVariable.getInstance().setPhotoSizeData(listShoppingCartData.get(position).getPhotoSizeData());

                    Intent pInent = new Intent();
                    pInent.setClass(this, PeripheralDetail.class);
                    startActivity(pInent);
                    finish();
                    break;
                case 1://印刷品
                    AppGlobalVariable.getInstance().setListShoppingCartDataPosition(position);
                    //for ShoppingCartDetial
                    AppGlobalVariable.getInstance().setPhotoSizeData(listShoppingCartData.get(position).getPhotoSizeData());
                    // Printed items also pass their photo list (getDrr) to the detail screen; the
                    // peripheral branch does not set it.
                    AppGlobalVariable.getInstance().setDrr(listShoppingCartData.get(position).getDrr());

                    Intent sInent = new Intent();
                    sInent.setClass(this, ShoppingCartDetial.class);
                    startActivity(sInent);
                    finish();
                    break;
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppGlobalVariable.getInstance().setListShoppingCartData(AppGlobalVariable.getInstance().getListShoppingCartData());
    }

    /**
     * 預設值設定
     */
    private void defaultSetting() {
        // Set first, because later dialogs and comeBack cast it to Activity.
        context = this;

        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.action_bar_back_ground_color));
        getSupportActionBar().setBackgroundDrawable(cd);
        // DISPLAY_SHOW_CUSTOM is needed for the view that addCustomActionBar installs to be shown.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        addCustomActionBar(getResources().getString(R.string.shopping_cart_title),
                getString(R.string.shopping_cart_come_back_text));
    }

    /**
     * findView
     */
    private void findViews() {
        mListView = (ListViewCompat) findViewById(R.id.shoppingCartListViewCompat);
        shoppingCartConsumerDetails = (TextView) findViewById(R.id.shoppingCartConsumerDetails);
        calculateTotalAmt = (LinearLayout) findViewById(R.id.calculateTotalAmt);
        shoppingSettleAccounts = (LinearLayout) findViewById(R.id.shoppingSettleAccounts);
    }

    /**
     * 初始資料,設定adapter
     */
    private void initData() {
        mListView.setDataType(1);
        //存取目前待付款依款列表
        listShoppingCartData = AppGlobalVariable.getInstance().getListShoppingCartData();
        shoppingCartAdapter = new ShoppingCartAdapter(ShoppingCart.this, listShoppingCartData);

        // The footer is added before setAdapter; on Android versions before 4.4, ListView does not
        // accept a footer added after an adapter is set.
        View footer = View.inflate(ShoppingCart.this, R.layout.shopping_car_list_footer, null);
        shoppingCartFooterLinearLayout = (LinearLayout) footer.findViewById(R.id.shoppingCartFooterLinearLayout);
        shoppingCartConsumerDetailsTextView = (TextView) footer.findViewById(R.id.shoppingCartConsumerDetailsTextView);
        mListView.addFooterView(footer);
        mListView.setAdapter(shoppingCartAdapter);

        // Must follow the footer inflation, because consumerDetails writes to the footer's views.
        consumerDetails();

        // Suggestions are requested only for city ids 1 and 4, and only when the recorded parent
        // screen is neither PeripheralDetail nor ShoppingCartDetial, so coming back from editing
        // an item does not fetch them again.
        int selectCityDataId = AppGlobalVariable.getInstance().getSelectCityDataId();
        if ((selectCityDataId == 1 || selectCityDataId == 4)
                && !(AppGlobalVariable.getInstance().getShoppingCartParentClassName().equals(PeripheralDetail.class.getName())
                | AppGlobalVariable.getInstance().getShoppingCartParentClassName().equals(ShoppingCartDetial.class.getName()))) {

            // Builds a comma-separated list of product ids with duplicates kept, e.g. ids 12, 7,
            // 12 give "12,7,12"; an empty cart gives "" and no request is sent.
            String order_products = "";
            for (int i = 0; i < listShoppingCartData.size(); i++) {
                if (i == listShoppingCartData.size() - 1) {
                    order_products += String.valueOf(listShoppingCartData.get(i).getPhotoSizeData().getId());
                } else {
                    order_products += String.valueOf(listShoppingCartData.get(i).getPhotoSizeData().getId()) + ",";
                }
            }
            if (!order_products.equals("")) {
                List<NameValuePair> suggestProductsPairs = new ArrayList<NameValuePair>();
                suggestProductsPairs.add(new BasicNameValuePair("order_products", order_products));
                new SuggestProductsLoading(this, suggestProductsPairs).execute(AppConstants.getURL_SUGGEST_PRODUCTS());
            }
        }
    }

    /**
     * 設定監聽器
     */
    private void setLinstener() {
        mListView.setOnItemTouchListener(this);
        shoppingCartAdapter.setOnNotifyDataSetChangedListener(this);

        calculateTotalAmt.setOnClickListener(new ClickListener());
        shoppingSettleAccounts.setOnClickListener(new ClickListener());
    }

    /**
     * One instance is created per button, and it dispatches on the clicked view's id.
     */
    private class ClickListener implements View.OnClickListener {

        @SuppressWarnings("rawtypes")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.calculateTotalAmt://計算合計
                    // Quantity per item: a peripheral (flag 0) sends getAmount; a printed item
                    // (flag 1) sends the value of MultiFunction.getAmout for its photo list
                    // multiplied by getAmount, e.g. 3 and 2 give "6". Any other flag leaves amount
                    // null.
                    List<OrderDetailSummaryJsonData> orderDetailSummaryJsonDataList = new ArrayList<OrderDetailSummaryJsonData>();
                    for (int i = 0; i < AppGlobalVariable.getInstance().getListShoppingCartData().size(); i++) {
                        String id = String.valueOf(AppGlobalVariable.getInstance().getListShoppingCartData().get(i).getPhotoSizeData().getId());
                        String amount = null;
                        switch (AppGlobalVariable.getInstance().getListShoppingCartData().get(i).getPhotoSizeData().getIs_printing_product()) {
                            case 0:
                                amount = String.valueOf(AppGlobalVariable.getInstance().getListShoppingCartData().get(i).getAmount());
                                break;
                            case 1:
                                amount = String.valueOf(MultiFunction.getAmout(AppGlobalVariable.getInstance().getListShoppingCartData().get(i).getDrr())
                                        * AppGlobalVariable.getInstance().getListShoppingCartData().get(i).getAmount());
                                break;
                        }
                        orderDetailSummaryJsonDataList.add(new OrderDetailSummaryJsonData(id, amount));
                    }

                    Gson gson = new Gson();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("promo_code", ""));
                    // Gson turns the list into a JSON array with one object per cart item, sent as
                    // a single form field.
                    String order_detail_summary = gson.toJson(orderDetailSummaryJsonDataList);
                    params.add(new BasicNameValuePair("order_detail_summary", order_detail_summary));
                    new CalculatePromoTotalAmtLoading(ShoppingCart.this, params).execute(AppConstants.getURL_CALCULATE_PROMO_TOTAL_AMT());
                    break;
                case R.id.shoppingSettleAccounts://結帳
                    // An empty cart only shows an information dialog and does not start checkout.
                    if (AppGlobalVariable.getInstance().getListShoppingCartData().size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
                        // The positive button only closes the dialog; checkout continues from the
                        // negative button.
                        builder.setMessage(R.string.dialog_is_upload_photo)
                                .setPositiveButton(R.string.dialog_is_upload_photo_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setNegativeButton(R.string.dialog_is_upload_photo_fire, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        boolean isPrintReady = true;

                                        // The labelled loop stops at the first printed item with a
                                        // missing photo file and reports 1-based positions, e.g.
                                        // the second photo of the third cart item is reported as 3
                                        // and 2; nothing else happens until the file problem is
                                        // resolved.
                                        checkPhotoFiles:
                                        for (int i = 0; i < AppGlobalVariable.getInstance().getListShoppingCartData().size(); i++) {
                                            // Only printed products carry photo files to check.
                                            if (AppGlobalVariable.getInstance().getListShoppingCartData().get(i).getPhotoSizeData().getIs_printing_product() == 1) {
                                                for (int j = 0; j < AppGlobalVariable.getInstance().getListShoppingCartData().get(i).getDrr().size(); j++) {
                                                    if (MultiFunction.fileIsExists(((PhotoData) AppGlobalVariable.getInstance().getListShoppingCartData().get(i).getDrr().get(j)).getImagePath()) == false) {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
                                                        builder.setMessage(getString(R.string.dialog_file_is_exists_1) + (i + 1) + getString(R.string.dialog_file_is_exists_2) + (j + 1) + getString(R.string.dialog_file_is_exists_3))
                                                                .setPositiveButton(R.string.dialog_file_is_exists_fire, new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        // User clicked OK button
                                                                    }
                                                                });
                                                        builder.create().show();
                                                        isPrintReady = false;
                                                        break checkPhotoFiles;
                                                    }
                                                }
                                            }
                                        }

                                        if (isPrintReady) {
                                            // A user counts as logged in when the name is not
                                            // "guest" and a password is stored; anyone else is
                                            // sent to registration before ordering.
                                            if (AppGlobalVariable.getInstance().getUserName().equals("guest") == false
                                                    && AppGlobalVariable.getInstance().getUserPassword().length() > 0) {
                                                Intent intent = new Intent();
                                                intent.setClass(ShoppingCart.this, OrderInformation.class);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                Intent intent = new Intent();
                                                intent.setClass(ShoppingCart.this, UserRegistration.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }

                                    }
                                });
                        builder.create().show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
                        builder.setMessage(R.string.dialog_shopping_cart_is_empty)
                                .setPositiveButton(R.string.dialog_shopping_cart_is_empty_fire, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User clicked OK button
                                    }
                                });
                        builder.create().show();
                    }
                    break;

            }
        }

    }

    private void gcm() {
    }

    private void setSystemServices() {
    }

    private void setStatusBar() {
    }

    /**
     * 增加自定義Action Bar
     */
    private void addCustomActionBar(String actionBarTitle, String commonActionBarHomeText) {
        // The bar view is inflated without a parent and installed through setCustomView at the
        // end.
        LayoutInflater inflater = LayoutInflater.from(ShoppingCart.this);
        View mRootView = inflater.inflate(R.layout.common_action_bar_layout, null);

        //設定Action Bar 標題
        TextView actionBarTitleTextView = (TextView) mRootView.findViewById(R.id.commonActionBarTitleTextView);
        actionBarTitleTextView.setText(actionBarTitle);
        // Selecting the title lets a marquee-ellipsized TextView scroll its text.
        actionBarTitleTextView.setSelected(true);

        //Home Button
        ImageView commonActionBarHomeImageView = (ImageView) mRootView.findViewById(R.id.commonActionBarHomeImageView);
        commonActionBarHomeImageView.setImageResource(R.drawable.add);


        TextView commonActionBarHomeTextView = (TextView) mRootView.findViewById(R.id.commonActionBarHomeTextView);
        commonActionBarHomeTextView.setText(commonActionBarHomeText);

        LinearLayout commonActionBarHomeLinearLayout = (LinearLayout) mRootView.findViewById(R.id.commonActionBarHomeLinearLayout);
        // The home area does the same as the Back key.
        commonActionBarHomeLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                comeBack();
            }
        });

        //Next Button
        TextView commonActionBarNextTextView = (TextView) mRootView.findViewById(R.id.commonActionBarNextTextView);
        // The Next slot shows only a pen icon, with its text hidden.
        commonActionBarNextTextView.setVisibility(View.GONE);

        ImageView commonActionBarNextImageView = (ImageView) mRootView.findViewById(R.id.commonActionBarNextImageView);
        commonActionBarNextImageView.setImageResource(R.drawable.pen);
        commonActionBarNextImageView.setVisibility(View.VISIBLE);

        LinearLayout commonActionBarNextLinearLayout = (LinearLayout) mRootView.findViewById(R.id.commonActionBarNextLinearLayout);
        commonActionBarNextLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calls expansion on every SlideView registered in AppGlobalVariable's map.
                for (Map.Entry<String, SlideView> entry : AppGlobalVariable.getInstance().getSlideViewList().entrySet()) {
                    entry.getValue().expansion();
                }
            }
        });

        getSupportActionBar().setCustomView(mRootView);
    }

    /**
     * 購物車返回
     */
    private void comeBack() {
        // NavUtils resolves the parent activity declared for this activity; it is started, and
        // then this one finishes.
        startActivity(NavUtils.getParentActivityIntent((Activity) context));
        ((Activity) context).finish();
    }

    /**
     * 消費項目計算
     */
    private void consumerDetails() {
        // Hides and clears the footer and puts the prompt back, so no total is shown until the
        // server has calculated one again.
        shoppingCartFooterLinearLayout.setVisibility(View.GONE);
        shoppingCartConsumerDetailsTextView.setText("");
        shoppingCartConsumerDetails.setText(getString(R.string.shopping_cart_calculate));
    }

    private void queryDataBase() {
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter's bitmaps before the activity is torn down.
        shoppingCartAdapter.recycleBitmap();
        super.onDestroy();
    }

    /**
     * 獲取suggestProducts
     */
    class SuggestProductsLoading extends AsyncTask<String, Integer, ResponseMultiDetail> {

        /**
         * This task's own context shadows the activity field and is used only for the progress
         * dialog.
         */
        private Context context = null;
        private ProgressDialog progressDlg = null;
        private List<NameValuePair> params;
        private HttpPostData httpPostData = null;//假如錯誤存取資訊

        public SuggestProductsLoading(Context context, List<NameValuePair> params) {
            this.context = context;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            if (null != progressDlg && progressDlg.isShowing()) {
                progressDlg.dismiss();
                progressDlg = null;
            }
            progressDlg = new ProgressDialog(context);
            progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
            // Non-cancelable, so the user waits until onPostExecute dismisses it in its finally
            // block.
            progressDlg.setCancelable(false);
            progressDlg.setIndeterminate(true);
            progressDlg.show();
        }

        @Override
        protected ResponseMultiDetail doInBackground(String... url) {
            // The URL and parameters are kept so the Handler_Error message can hand them to rePost.
            httpPostData = new HttpPostData(url[0], params);
            ResponseMultiDetail result = null;
            String sResult;
            try {
                // Network or parse failures are caught and become a null result, which
                // onPostExecute sends down the error path.
                sResult = HttpUtils.doHttpsResponse(url[0], params);
                Gson gson = new Gson();
                switch (AppGlobalVariable.getInstance().getSelectCityDataId()) {
                    default:
                        result = gson.fromJson(sResult, new TypeToken<ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>>>() {
                        }.getType());
                        break;
                }
            } catch (Exception e) {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseMultiDetail result) {
            try {
                // A null result is thrown here, so it goes through the same Handler_Error path as
                // other exceptions.
                if (result == null) {
                    throw new Exception();
                }
                // Only stat "200" is acted on; any other status just dismisses the progress
                // dialog.
                if (result.stat.equals("200")) {
                    List<PhotoSizeData<ProductPicPath>> tempPhotoSizeDataList = (List<PhotoSizeData<ProductPicPath>>) result.getResult();
                    final List<ShoppingCartData> listSuggestProductsShoppingCartData = new ArrayList<ShoppingCartData>();
                    // Each suggestion starts with amount 0; the Fire button adds only those whose
                    // amount is above zero.
                    for (int i = 0; i < tempPhotoSizeDataList.size(); i++) {
                        PhotoSizeData tempPhotoSizeData = tempPhotoSizeDataList.get(i);
                        ShoppingCartData tempShoppingCartData = new ShoppingCartData();
                        tempShoppingCartData.setPhotoSizeData(tempPhotoSizeData);
                        tempShoppingCartData.setAmount(0);
                        listSuggestProductsShoppingCartData.add(tempShoppingCartData);
                    }
                    final Context dialogContext = ShoppingCart.this;
                    // When no suggestions come back, no dialog is shown.
                    if (listSuggestProductsShoppingCartData.size() > 0) {
                        View shoppingDialogView = LayoutInflater.from(ShoppingCart.this).inflate(
                                R.layout.suggest_products_dialog_layout, null);
                        ListView suggestProductsListView = (ListView) shoppingDialogView
                                .findViewById(R.id.suggestProductsListView);
                        suggestProductsListView.setAdapter(new SuggestProductsAdapter(ShoppingCart.this, listSuggestProductsShoppingCartData));

                        final AlertDialog shoppingDialog = new AlertDialog.Builder(dialogContext).setView(shoppingDialogView).create();

                        LinearLayout suggestProductsCancel = (LinearLayout) shoppingDialogView
                                .findViewById(R.id.suggestProductsCancel);
                        LinearLayout suggestProductsFire = (LinearLayout) shoppingDialogView
                                .findViewById(R.id.suggestProductsFire);
                        suggestProductsCancel.setOnClickListener(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                shoppingDialog.dismiss();
                            }
                        });
                        suggestProductsFire.setOnClickListener(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                for (int i = 0; i < listSuggestProductsShoppingCartData.size(); i++) {
                                    if (listSuggestProductsShoppingCartData.get(i).getAmount() > 0) {
                                        // Chosen suggestions are appended in order to the cart
                                        // list that this activity and its adapter use.
                                        listShoppingCartData.add(listSuggestProductsShoppingCartData.get(i));
                                    }
                                }
                                shoppingCartAdapter.notifyDataSetChanged();
                                shoppingDialog.dismiss();
                            }
                        });

                        shoppingDialog.show();

                    }
                }

            } catch (Exception e) {
                // what = Handler_Error with the saved request is handled by base_Handler, which can call
                // rePost with the same URL and parameters.
                Message msg = new Message();
                msg.what = Handler_Error;
                msg.obj = httpPostData;
                base_Handler.sendMessage(msg);
            } finally {
                // Runs on success, on a non-200 status and on error alike, so the progress dialog
                // is closed on every path.
                if (null != progressDlg && progressDlg.isShowing()) {
                    progressDlg.dismiss();
                    progressDlg = null;
                }
            }
        }
    }


    /**
     * 計算合計金額
     */
    private class CalculatePromoTotalAmtLoading extends AsyncTask<String, Integer, ResponseMultiDetail> {

        /**
         * Same roles as in SuggestProductsLoading: the dialog context, the posted form fields, and
         * the request kept for a retry.
         */
        private Context context = null;
        private ProgressDialog progressDlg = null;
        private List<NameValuePair> params;
        private HttpPostData httpPostData = null;//假如錯誤存取資訊

        public CalculatePromoTotalAmtLoading(Context context, List<NameValuePair> params) {
            this.context = context;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            Log.d("yoghurt", "CalculatePromoTotalAmtLoading onPreExecute");
            Log.d("yoghurt", "CalculatePromoTotalAmtLoading params=" + params);
            if (null != progressDlg && progressDlg.isShowing()) {
                progressDlg.dismiss();
                progressDlg = null;
            }
            progressDlg = new ProgressDialog(context);
            progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
            progressDlg.setCancelable(false);
            progressDlg.setIndeterminate(true);
            progressDlg.show();
        }

        @Override
        protected ResponseMultiDetail doInBackground(String... url) {
            httpPostData = new HttpPostData(url[0], params);
            ResponseMultiDetail result = null;
            String sResult;
            try {
                sResult = HttpUtils.doHttpsResponse(url[0], params);
                Log.d("yoghurt", "CalculatePromoTotalAmtLoading result=" + sResult);
                Gson gson = new Gson();
                // Parses the result field as a single CalculatePromoTotalAmtData object.
                result = gson.fromJson(sResult, new TypeToken<ResponseMultiDetail<CalculatePromoTotalAmtData>>() {
                }.getType());
            } catch (Exception e) {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseMultiDetail result) {
            try {
                if (result == null) {
                    throw new Exception();
                }
                if (result.stat.equals("200")) {
                    CalculatePromoTotalAmtData calculatePromoTotalAmtData = (CalculatePromoTotalAmtData) result.getResult();
                    // On success the footer is shown with the server's HTML breakdown, and the
                    // header line gets the total.
                    shoppingCartFooterLinearLayout.setVisibility(View.VISIBLE);
                    shoppingCartConsumerDetailsTextView.setText(Html.fromHtml(calculatePromoTotalAmtData.getDescript_html()));
                    // City id 3 formats with at least two decimals and the dollar_sg suffix, e.g.
                    // 1234.5 becomes "1,234.50" in an English locale; id 4 appends dollar_cn;
                    // every other id appends dollar_tw to the unformatted value.
                    switch (AppGlobalVariable.getInstance().getSelectCityDataId()) {
                        default:
                            shoppingCartConsumerDetails.setText(getString(R.string.shopping_cart_total_amount_1)
                                    + calculatePromoTotalAmtData.getTotal_amt() + getString(R.string.dollar_tw));
                            break;
                        case 3:
                            NumberFormat formatter = NumberFormat.getInstance();
                            formatter.setMinimumFractionDigits(2);
                            shoppingCartConsumerDetails.setText(getString(R.string.shopping_cart_total_amount_1)
                                    + formatter.format(calculatePromoTotalAmtData.getTotal_amt()) + getString(R.string.dollar_sg));
                            break;
                        case 4:
                            shoppingCartConsumerDetails.setText(getString(R.string.shopping_cart_total_amount_1)
                                    + calculatePromoTotalAmtData.getTotal_amt() + getString(R.string.dollar_cn));
                            break;
                    }

                }

            } catch (Exception e) {
                Message msg = new Message();
                // Reports the error the same way as SuggestProductsLoading, passing the saved URL
                // and parameters.
                msg.what = Handler_Error;
                msg.obj = httpPostData;
                base_Handler.sendMessage(msg);
            } finally {
                if (null != progressDlg && progressDlg.isShowing()) {
                    progressDlg.dismiss();
                    progressDlg = null;
                }
            }
        }
    }

    @Override
    protected void rePost(HttpPostData httpPostData) {
        // Chooses the task by comparing the saved URL with each endpoint, and reuses the saved
        // parameters unchanged.
        if (httpPostData.getUrl().equals(AppConstants.getURL_CALCULATE_PROMO_TOTAL_AMT())) {
            new CalculatePromoTotalAmtLoading(ShoppingCart.this, httpPostData.getParams()).execute(AppConstants.getURL_CALCULATE_PROMO_TOTAL_AMT());
        }
        if (httpPostData.getUrl().equals(AppConstants.getURL_SUGGEST_PRODUCTS())) {
            new SuggestProductsLoading(this, httpPostData.getParams()).execute(AppConstants.getURL_SUGGEST_PRODUCTS());
        }
    }
}

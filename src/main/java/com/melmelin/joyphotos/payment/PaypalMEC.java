/*
 * Runs a payment checkout for the order held in AppGlobalVariable inside a WebView and returns the
 * outcome to the activity that started it. onCreate builds the action bar and reads the order,
 * then initData posts the order's amount, currency, number, address and phone to the
 * set-express-checkout URL through PaypalSetExpressCheckoutLoading on a background thread. If the
 * reply has stat "200" and return_code "SUCCESS", the WebView loads the payment URL with the
 * returned token appended; any other outcome goes to base_Handler as Handler_Error, and rePost can
 * start the same request again. MyWebClient checks every page that starts loading and finishes the
 * activity on the success, fail or cancel URL. The back key and the action bar's back area also
 * finish with RESULT_CANCELED.
 */
package com.melmelin.joyphotos.payment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.GetUsersAllOrdersByUserNameData;
import com.melmelin.joyphotos.db.datamodel.HttpPostData;
import com.melmelin.joyphotos.db.datamodel.PaypalSetExpressCheckoutData;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.BaseActionBarActivity;
import com.melmelin.joyphotos.util.HttpUtils;
import com.melmelin.joyphotos.util.MultiFunction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * JavaScript is turned on in initData, and this annotation and the one on initData silence the
 * lint warning about it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PaypalMEC extends BaseActionBarActivity {

    private WebSettings webSetting;

    private WebView paypalMECWebView;

    /**
     * Shared by every PaypalSetExpressCheckoutLoading run. onPreExecute dismisses a dialog that is
     * still showing before replacing it, so a rePost never stacks two dialogs.
     */
    private ProgressDialog progressDlg;

    /**
     * Both copied from AppGlobalVariable in queryDataBase. initData reads every order field from
     * getUsersAllOrdersByUserNameData, so a null value there fails with a NullPointerException
     * during onCreate.
     */
    private Boolean isOrderTrack;
    private GetUsersAllOrdersByUserNameData getUsersAllOrdersByUserNameData;

    @Override
    protected void attachBaseContext(Context base) {

        // Wraps the base context in the one returned by languageToSelect, so getString calls in
        // this activity resolve through that context.
        super.attachBaseContext(AppGlobalVariable.getInstance()
                .languageToSelect(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 強制設定直向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The order matters: queryDataBase must load the order and findViews must find the WebView
        // before initData uses both to send the request.
        defaultSetting();
        queryDataBase();
        findViews();
        initData();
        setSystemServices();
        setLinstener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyLollipopSettings();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyLollipopSettings() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Checking getRepeatCount() == 0 means only the first press cancels, not key repeats while
        // it is held. Returning true consumes the event, so super does not handle it as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void defaultSetting() {

        // 建立內容視圖
        setContentView(R.layout.paypal_mec_layout);

        // 建立 本來應有 的 actionbar
        ColorDrawable cd = new ColorDrawable(
                getResources().getColor(R.color.action_bar_back_ground_color));
        getSupportActionBar().setBackgroundDrawable(cd);
        // The display options keep only the custom view, so the view set in addCustomActionBar
        // replaces the default title and home item.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // 給actionbar 設定 自訂 view
        addCustomActionBar(getString(R.string.paypal_mec_title),
                getString(R.string.paypal_mec_come_back_text));

    }

    private void queryDataBase() {

        isOrderTrack = AppGlobalVariable.getInstance().getIsOrderTrack();
        getUsersAllOrdersByUserNameData = AppGlobalVariable.getInstance().getGetUsersAllOrdersByUserNameData();

    }

    private void findViews() {

        paypalMECWebView = (WebView) findViewById(R.id.paypalMECWebView);
    }

    private void setLinstener() {

    }

    private void setSystemServices() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData() {

        // MyWebClient must be installed before any URL loads, because it catches the success, fail
        // and cancel redirects. The plain WebChromeClient is the library default.
        webSetting = paypalMECWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);

        paypalMECWebView.setWebViewClient(new MyWebClient());
        paypalMECWebView.setWebChromeClient(new WebChromeClient());
        // PAYMENTREQUEST_0_AMT and PAYMENTREQUEST_0_ITEMAMT both take getTotalAmt(), so the item
        // amount always equals the order total. Every other pair is a fixed literal or a field of
        // the stored order.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("paymentType", "SALE"));
        params.add(new BasicNameValuePair("PAYMENTREQUEST_0_AMT", getUsersAllOrdersByUserNameData.getTotalAmt()));
        params.add(new BasicNameValuePair("currencyCodeType", getUsersAllOrdersByUserNameData.getCurrency_code()));
        params.add(new BasicNameValuePair("PAYMENTREQUEST_0_INVNUM", getUsersAllOrdersByUserNameData.getOrderNumber()));
        params.add(new BasicNameValuePair("NOSHIPPING", "1"));
        params.add(new BasicNameValuePair("PAYMENTREQUEST_0_ITEMAMT", getUsersAllOrdersByUserNameData.getTotalAmt()));
        params.add(new BasicNameValuePair("EMAIL", AppGlobalVariable.getInstance().getUserEmail()));
        params.add(new BasicNameValuePair("LANDINGPAGE", "Billing"));
        params.add(new BasicNameValuePair("PAYMENTREQUEST_0_SHIPTOSTREET", getUsersAllOrdersByUserNameData.getDeliveryAddress()));
        params.add(new BasicNameValuePair("PAYMENTREQUEST_0_SHIPTOPHONENUM", getUsersAllOrdersByUserNameData.getConsigneeTel()));

        // The task keeps this list and stores it in its HttpPostData, so a later rePost sends
        // exactly these pairs again.
        PaypalSetExpressCheckoutLoading paypalSetExpressCheckoutLoading = new PaypalSetExpressCheckoutLoading(this, params);
        paypalSetExpressCheckoutLoading.execute(AppConstants.getURL_PAYPAL_SET_EXPRESS_CHECKOUT());
    }


    private void addCustomActionBar(String title, String backText) {

        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is inflated with no parent and then handed to setCustomView, which places it
        // in the action bar.
        View view = inflater
                .inflate(R.layout.common_action_bar_layout, null);
        TextView titleTextView = (TextView) view
                .findViewById(R.id.commonActionBarTitleTextView);
        titleTextView.setText(title);
        titleTextView.setSelected(true);
        TextView backTextView = (TextView) view
                .findViewById(R.id.commonActionBarHomeTextView);
        backTextView.setText(backText);
        ImageView backImageView = (ImageView) view
                .findViewById(R.id.commonActionBarHomeImageView);
        // Only the back text is shown; the arrow image is removed from the layout.
        backImageView.setVisibility(View.GONE);

        // 選擇回上一頁, 取消購買
        LinearLayout backLinearLayout = (LinearLayout) view
                .findViewById(R.id.commonActionBarHomeLinearLayout);
        // This tap has the same result as the hardware back key: RESULT_CANCELED with no extras.
        backLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setResult(RESULT_CANCELED);
                finish();
            }
        });

        TextView nextTextView = (TextView) view
                .findViewById(R.id.commonActionBarNextTextView);
        LinearLayout nextLinearLayout = (LinearLayout) view
                .findViewById(R.id.commonActionBarNextLinearLayout);

        nextLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // INVISIBLE keeps the next area's space in the layout, unlike GONE, so the title stays
        // where it would be if the area were shown.
        nextLinearLayout.setVisibility(View.INVISIBLE);

        getSupportActionBar().setCustomView(view);

    }

    @Override
    protected void rePost(HttpPostData httpPostData) {

        // rePost acts only on a request whose URL equals the set-express-checkout URL and sends
        // its saved params again. Requests for any other URL are ignored here.
        if (httpPostData.getUrl().equals(AppConstants.getURL_PAYPAL_SET_EXPRESS_CHECKOUT())) {
            PaypalSetExpressCheckoutLoading paypalSetExpressCheckoutLoading = new PaypalSetExpressCheckoutLoading(this, httpPostData.getParams());
            paypalSetExpressCheckoutLoading.execute(AppConstants.getURL_PAYPAL_SET_EXPRESS_CHECKOUT());
        }

    }

    /**
     * Runs the checkout request off the main thread, parses the JSON reply with Gson, and on the
     * main thread either opens the payment page or reports the error.
     */
    private class PaypalSetExpressCheckoutLoading extends
            AsyncTask<String, Integer, ResponseMultiDetail> {

        private Context context;
        private List<NameValuePair> params;
        private HttpPostData httpPostData = null;

        public PaypalSetExpressCheckoutLoading(Context context, List<NameValuePair> params) {

            this.context = context;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {

            if (progressDlg != null) {
                if (progressDlg.isShowing()) {
                    progressDlg.dismiss();
                }
            }
            // setCancelable(false) keeps the user from closing the dialog while the request runs.
            // The finally block in onPostExecute closes it on both the success and the error path.
            progressDlg = new ProgressDialog(context);
            progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
            progressDlg.setCancelable(false);
            progressDlg.setIndeterminate(true);
            progressDlg.show();

        }

        @Override
        protected ResponseMultiDetail doInBackground(String... paras) {

            // The request is recorded before the call, so onPostExecute can pass it on even when
            // the HTTP call or parsing throws.
            this.httpPostData = new HttpPostData(paras[0], params);

            String returnString;

            // A network error and a JSON error both end here as null, which onPostExecute treats
            // as failure.
            try {
                returnString = HttpUtils
                        .doHttpsResponse(paras[0], params);

                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                // getResult() as PaypalSetExpressCheckoutData rather than a map. The cast in
                // onPostExecute depends on this.
                Type listType = new TypeToken<ResponseMultiDetail<PaypalSetExpressCheckoutData>>() {
                }.getType();
                return gson.fromJson(returnString, listType);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ResponseMultiDetail result) {

            // Each failure (a null result, stat other than "200", return_code other than
            // "SUCCESS", or a null field causing a NullPointerException) is thrown into the one
            // catch, so they all share a single error path.
            try {
                if (result == null) {
                    throw new Exception();
                }
                if (result.stat.equals("200")) {
                    PaypalSetExpressCheckoutData data = (PaypalSetExpressCheckoutData)result.getResult();
                    if (data.getReturn_code().equals("SUCCESS")) {
                        // The token is joined with no separator. For example, a base "X" and token
                        // "T" load "XT", so the base URL must already end where the token belongs.
                        paypalMECWebView.loadUrl(AppConstants.getURL_PAYPAL() + data.getToken());
                    } else {
                        throw new Exception();
                    }
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                // The message carries this task's HttpPostData, the same type that rePost receives
                // to send the request again.
                Message message = new Message();
                message.what = Handler_Error;
                message.obj = this.httpPostData;
                base_Handler.sendMessage(message);
            } finally {
                if (progressDlg != null) {
                    if (progressDlg.isShowing()) {
                        progressDlg.dismiss();
                    }
                }
            }

        }
    }

    public class MyWebClient extends WebViewClient {
        /**
         * Created when initData builds the client and reused for each page load in this WebView.
         */
        private ProgressDialog webProgressDialog = new ProgressDialog(PaypalMEC.this);

        @Override
        public void onReceivedSslError(final WebView view,
                                       final SslErrorHandler handler, SslError error) {
            // The WebView waits on handler until the user picks a choice. The negative button and
            // the back key also cancel, so no choice lets the page load.
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    PaypalMEC.this);
            builder.setMessage(getString(R.string.post_result_dialog_ssl_error));
            builder.setPositiveButton(
                    getString(R.string.post_result_dialog_ssl_error_fire),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // A page whose certificate cannot be checked is not opened.
                            handler.cancel();
                        }
                    });
            builder.setNegativeButton(
                    getString(R.string.post_result_dialog_ssl_error_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            handler.cancel();
                        }
                    });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Only ACTION_UP is handled, so one back press cancels once rather than on
                    // both the down and the up event.
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.cancel();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (url != null) {
                // The dialog is shown only when it is not already up, so a chain of redirects
                // reuses one dialog. onPageFinished and onReceivedError close it.
                if (webProgressDialog != null
                        && !webProgressDialog.isShowing()) {
                    webProgressDialog.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
                    webProgressDialog.setCancelable(false);
                    webProgressDialog.setIndeterminate(true);
                    webProgressDialog.show();
                }
                // stopLoading keeps the WebView from fetching the return page. The text after
                // "SUCCESS_URL?" goes to MultiFunction.URLRequest. For example,
                // "SUCCESS_URL?a=1&b=2" becomes "a=1&b=2", and each map entry becomes a string
                // extra. If the "?" is missing, replace matches nothing and the whole URL is
                // passed.
                if (url.startsWith(AppConstants.getURL_PAYPAL_SUCCESS())) {
                    view.stopLoading();
                    webProgressDialog.dismiss();
                    Map<String, String> params = MultiFunction.URLRequest(url.replace(AppConstants.getURL_PAYPAL_SUCCESS() + "?", ""));
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    Iterator iterator = params.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> mapEntry = (Map.Entry<String, String>) iterator.next();
                        bundle.putString(mapEntry.getKey(), mapEntry.getValue());
                    }
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    finish();
                } else if (url.startsWith(AppConstants.getURL_PAYPAL_FAIL())) {
                    view.stopLoading();
                    webProgressDialog.dismiss();
                    Map<String, String> params = MultiFunction.URLRequest(url.replace(AppConstants.getURL_PAYPAL_FAIL() + "?", ""));
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    Iterator iterator = params.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> mapEntry = (Map.Entry<String, String>) iterator.next();
                        bundle.putString(mapEntry.getKey(), mapEntry.getValue());
                    }
                    data.putExtras(bundle);
                    setResult(RESULT_CANCELED, data);
                    finish();
                } else if (url.startsWith(AppConstants.getURL_PAYPAL_CANCEL())) {
                    // A cancel returns RESULT_CANCELED with no extras, unlike the fail branch,
                    // which adds the parsed query values.
                    view.stopLoading();
                    webProgressDialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {

            // The dialog cannot be cancelled by the user, so it is dismissed here as well as in
            // onPageFinished. This overload is called on API 23 and later.
            if (webProgressDialog != null && webProgressDialog.isShowing()) {
                webProgressDialog.dismiss();
            }

            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // The same dismiss runs when any page finishes, which covers redirect pages that end
            // without an error.
            if (webProgressDialog != null && webProgressDialog.isShowing()) {
                webProgressDialog.dismiss();
            }

            super.onPageFinished(view, url);
        }

    }
}

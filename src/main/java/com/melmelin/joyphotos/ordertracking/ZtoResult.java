/*
 * Shows the waybill detail page for one shipment in a WebView on a portrait-locked screen with a
 * custom action bar. It reuses the postal result layout, WebView id and title strings, so both
 * tracking screens look the same. onCreate sets the layout and action bar, finds the WebView, then
 * configures it and loads the page for the number from getZtoNumber, which must be set before the
 * screen opens. The inner MyWebClient shows a progress dialog while a page loads and prompts the
 * user on certificate errors.
 */
package com.melmelin.joyphotos.ordertracking;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.BaseActionBarActivity;

public class ZtoResult extends BaseActionBarActivity {

    private WebView ztoResultWebView;
    private WebSettings webSetting;

    /**
     * Called before onCreate, so getString and layout reads go through the context that
     * languageToSelect returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView inside defaultSetting must run before findViews, and findViews before
        // initData, or the WebView lookup and its settings would see a null view.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        defaultSetting();
        queryDataBase();
        findViews();
        initData();
        setSystemServices();
        setLinstener();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLollipopSettings();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held back key sends repeats with counts above 0; only the first press closes the
        // screen, and web history is never walked back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.finish(); // back button
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void defaultSetting() {
        setContentView(R.layout.post_result_layout);
        ColorDrawable cd=new ColorDrawable(getResources().getColor(R.color.action_bar_back_ground_color));
        getSupportActionBar().setBackgroundDrawable(cd);
        // Showing only the custom view hides the default title and home icon behind the view that
        // addCustomActionBar sets.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        addCustomActionBar(getString(R.string.post_result_title), getString(R.string.post_result_come_back_text));
    }

    private void findViews() {
        // The WebView id comes from the shared postal result layout loaded in defaultSetting.
        ztoResultWebView = (WebView) findViewById(R.id.postResultWebView);
    }

    private void initData() {
        webSetting = ztoResultWebView.getSettings();
        webSetting.setLoadWithOverviewMode(true);//自適應螢幕
        // Paired with overview mode, this fits a wide page to the screen width.
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        // Zoom by pinch remains while the on-screen zoom buttons stay hidden.
        webSetting.setDisplayZoomControls(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);

        // A new MyWebClient is made here, and with it a new progress dialog tied to this activity.
        ztoResultWebView.setWebViewClient(new MyWebClient());
        ztoResultWebView.setWebChromeClient(new WebChromeClient());
        // The number is concatenated unencoded as the id query value; a null number would end the
        // address in the text null.
        ztoResultWebView.loadUrl("https://m.zto.com/Waybill/Detail?id="+AppGlobalVariable.getInstance().getZtoNumber());
    }

    private void queryDataBase() {}

    private void setLollipopSettings() {}

    private void setSystemServices() {}

    private void setLinstener() {}

    private void addCustomActionBar(String title, String homeText) {
        // No parent is given, so the view takes its layout from the action bar only after
        // setCustomView.
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.common_action_bar_layout, null);
        TextView mTitleTextView = (TextView) actionBarView.findViewById(R.id.commonActionBarTitleTextView);
        mTitleTextView.setText(title);
        mTitleTextView.setSelected(true);
        TextView mHomeTextView = (TextView) actionBarView.findViewById(R.id.commonActionBarHomeTextView);
        mHomeTextView.setText(homeText);
        ImageView homeImageView = (ImageView) actionBarView.findViewById(R.id.commonActionBarHomeImageView);
        homeImageView.setVisibility(View.GONE);
        LinearLayout mHomeLinearLayout = (LinearLayout) actionBarView.findViewById(R.id.commonActionBarHomeLinearLayout);
        mHomeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView nextText = (TextView) actionBarView.findViewById(R.id.commonActionBarNextTextView);
        LinearLayout mNextLinearLayout = (LinearLayout) actionBarView.findViewById(R.id.commonActionBarNextLinearLayout);
        mNextLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // INVISIBLE keeps the next area's space, so the title keeps its place.
        mNextLinearLayout.setVisibility(View.INVISIBLE);
        getSupportActionBar().setCustomView(actionBarView);
    }

    public class MyWebClient extends WebViewClient {

        /**
         * The WebView waits on the handler; each button and the back key cancel it, so this prompt
         * never lets the page load past a certificate error.
         */
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ZtoResult.this);
            builder.setMessage(getString(R.string.post_result_dialog_ssl_error));
            builder.setPositiveButton(getString(R.string.post_result_dialog_ssl_error_fire), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A page whose certificate cannot be checked is not opened.
                    handler.cancel();
                }
            });
            builder.setNegativeButton(getString(R.string.post_result_dialog_ssl_error_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acting only on key-up makes one back press cancel once; other events go to
                    // the dialog's default handling.
                    if(event.getAction() != KeyEvent.ACTION_UP){
                        return false;
                    } else {
                        if(keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialog.dismiss();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * Constructed with the client in initData, after setContentView, using the activity as its
         * context.
         */
        private ProgressDialog webProgressDialog = new ProgressDialog(ZtoResult.this);

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping show while the dialog is up keeps redirects from showing it again.
            if(url != null && webProgressDialog != null && !webProgressDialog.isShowing()) {
                webProgressDialog.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
                // Not user-cancelable, so only onPageFinished or onReceivedError takes it down.
                webProgressDialog.setCancelable(false);
                webProgressDialog.setIndeterminate(true);
                webProgressDialog.show();
            }
        }

        /**
         * This overload is called only on API 23 and later, and also for failed subresources, so
         * one failed resource can close the dialog while the page still loads.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if(webProgressDialog != null && webProgressDialog.isShowing()) {
                webProgressDialog.dismiss();
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The isShowing guard makes a later finish, after an error or another finish, do
            // nothing.
            if(webProgressDialog != null && webProgressDialog.isShowing()) {
                webProgressDialog.dismiss();
            }
            super.onPageFinished(view, url);
        }
    }
}

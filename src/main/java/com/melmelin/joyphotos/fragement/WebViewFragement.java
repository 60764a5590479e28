package com.melmelin.joyphotos.fragement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melmelin.joyphotos.R;

/**
 * Shows the page named by the "web_url" argument (contact page, terms, privacy policy).
 */
public class WebViewFragement extends Fragment {

    private View rootView;
    private WebView webViewFragementWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.web_view_fragement_layout, container, false);

        webViewFragementWebView = (WebView) rootView.findViewById(R.id.webViewFragementWebView);
        // Pages shown here run their scripts.
        webViewFragementWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view instead of leaving the app for a browser.
        webViewFragementWebView.setWebViewClient(new WebViewClient());
        // The fragment must be created with arguments holding "web_url"; without a Bundle
        // getArguments() is null and this throws.
        webViewFragementWebView.loadUrl(getArguments().getString("web_url"));

        return rootView;
    }
}

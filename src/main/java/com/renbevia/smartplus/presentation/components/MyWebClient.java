/*
 * Intercepts WebView navigation. A load of one fixed address is handed to the hosting screen's
 * callback and cancelled, while every other URL falls back to WebViewClient's default handling.
 */
package com.renbevia.smartplus.presentation.components;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome.ICallBackFroGoogleHome;

/**
 * Excute Google Home
 */
public class MyWebClient extends WebViewClient {

    private final ICallBackFroGoogleHome callBack;

    public MyWebClient(Context context, String call) {
        // The context must implement ICallBackFroGoogleHome, otherwise this cast throws
        // ClassCastException when the client is constructed.
        callBack = (ICallBackFroGoogleHome) context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.equals("https://www.vendor.example/")) {
            callBack.googleHomeOpen();
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}

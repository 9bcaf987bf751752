/*
 * Intercepts one fixed link tapped inside a WebView and hands it to the hosting context instead of
 * loading it. Every other URL goes to the default WebViewClient handling.
 */
package com.renbevia.smartplus.presentation.components;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome.ICallBackFroGoogleHome;

/**
 * Opens the Google Home or Alexa app from the link in the app's HTML text
 */
public class HTMLWebClientForApp extends WebViewClient {

    private final Context context;
    private final String call;

    public HTMLWebClientForApp(Context context, String call) {
        this.context = context;
        this.call = call;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.equals("https://www.vendor.example/")) {
            // The Google Home callback needs both the matching call string and a context that
            // implements it. Otherwise ICallBackFromHttpClient is tried, and if the context has
            // neither, the tap does nothing.
            if (call.equals("google_here") && context instanceof ICallBackFroGoogleHome) {
                ((ICallBackFroGoogleHome) context).googleHomeOpen();
            } else if (context instanceof ICallBackFromHttpClient) {
                ((ICallBackFromHttpClient) context).openGoogleHomeOrAlexaApplication();
            }
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}

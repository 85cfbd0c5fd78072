/*
 * Keeps link clicks inside the WebView: each requested URL is logged, loaded into the same view
 * and reported as handled.
 */
package com.ixdelio.estoor;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class webclientclass extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("shop", "Processing webview url click...");
        view.loadUrl(url);
        return true;
    }
}

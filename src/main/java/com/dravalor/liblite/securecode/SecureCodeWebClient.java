/*
 * Intercepts navigations in SecureCodeActivity's WebView by comparing each URL with the activity's
 * redirect URL.
 */
package com.dravalor.liblite.securecode;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Lets the secure-code page load, and ends the activity when the page goes to the redirect URL.
 */
class SecureCodeWebClient extends WebViewClient {
    final SecureCodeActivity activity;

    SecureCodeWebClient(SecureCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This is a prefix match, so the redirect URL still counts with any query attached.
        if (url.startsWith(activity.redirectUrl)) {
            activity.complete(Uri.parse(url));
            // Returning true keeps the WebView from loading the redirect; false lets every other
            // page load as normal.
            return true;
        }
        return false;
    }
}

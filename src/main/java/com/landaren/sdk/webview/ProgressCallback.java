/*
 * Passes a WebView and its new load-progress value to a listener.
 */
package com.landaRen.sdk.webview;

import android.webkit.WebView;

public interface ProgressCallback {
    void onProgressChanged(WebView view, int newProgress);
}

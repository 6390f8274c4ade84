/*
 * A process-wide holder for one lazily made WebView. getWebView makes and configures it once, and
 * cacheUrl loads pages into it. onDestroy tears down a view and, when that view is the shared one,
 * clears the field so the next getWebView builds a new one. Nothing guards the field, so every
 * call must come from the same thread.
 */
package com.landaRen.support.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.landaRen.support.utils.LogUtils;

/**
 * The one WebView the SDK keeps for pages loaded out of sight (pages to cache ahead, the WeChat
 * pay page). Used from the main thread.
 */
public class WebViewManager {

    private static final WebViewManager INSTANCE = new WebViewManager();

    private WebView webView;

    private WebViewManager() {
    }

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    /**
     * The shared WebView, made on first use with JavaScript and DOM storage on. Null when this
     * device cannot make a WebView (no WebView package installed).
     */
    @SuppressLint("SetJavaScriptEnabled")
    public WebView getWebView(Context context) {
        if (webView == null) {
            try {
                // The application context keeps the long-lived shared view from holding an
                // activity after that activity ends.
                webView = new WebView(context.getApplicationContext());
            } catch (RuntimeException e) {
                // webView stays null here, so a later call tries again.
                LogUtils.w("no WebView on this device", e);
                return null;
            }
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
        }
        return webView;
    }

    /**
     * Loads url in the shared WebView ahead of time, so the page is in the WebView cache when the
     * user opens it. useCache false loads it from the network only, ignoring what is cached.
     */
    public void cacheUrl(Context context, String url, boolean useCache) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebView view = getWebView(context);
        if (view == null) {
            return;
        }
        // The mode stays on the shared settings, so it also governs later loads in this view until
        // the next cacheUrl.
        view.getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        view.loadUrl(url);
    }

    /** Stops and destroys the WebView; the next getWebView makes a new shared one. */
    public void onDestroy(WebView view) {
        if (view == null) {
            return;
        }
        // Only the shared view clears the field; destroying some other WebView leaves the shared
        // one in use.
        if (view == webView) {
            webView = null;
        }
        view.stopLoading();
        // The view is detached from its parent before destroy, so no layout still holds a
        // destroyed view.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
    }
}

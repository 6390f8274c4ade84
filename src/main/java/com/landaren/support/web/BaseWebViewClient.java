/*
 * Routes navigation in a WebView by URL scheme. It logs page start, finish and errors through
 * LogUtils before running the base behaviour.
 */
package com.landaRen.support.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaRen.support.utils.LogUtils;

/**
 * Web pages stay in the WebView; a link to another scheme (an app such as WeChat or Alipay,
 * tel:, mailto:) is handed to the app that handles it.
 */
public class BaseWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (view == null || url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        // A URL with no scheme returns false, as do http, https, about and javascript, so the
        // WebView loads it itself.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)) {
            return false;
        }
        Context context = view.getContext();
        // For example, tel:123 has the scheme tel and becomes an ACTION_VIEW intent for that URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.w("no app opens " + url);
        }
        // Returns true even when no app was found, so the WebView never tries to load a scheme it
        // cannot show.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtils.d("page started: " + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtils.d("page finished: " + url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtils.w("page failed: " + failingUrl + " (" + errorCode + " " + description + ")");
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}

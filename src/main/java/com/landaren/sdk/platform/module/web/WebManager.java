/*
 * Gets the host activity from MDKConfig and starts SdkActivity with the web screen's class as its
 * model, along with the caller's extras and the URL, title and type that WebActivity reads and
 * then removes. The shorter load overloads default to the forgot-password type and to clearTop
 * true.
 */
package com.landaRen.sdk.platform.module.web;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.support.utils.LogUtils;

/**
 * Opens the SDK's web pages: SdkActivity hosting a {@link WebActivity}, which shows the page under
 * a header with the title, a back and a close button. The type tells the page which of the web
 * clients handles its page-to-app messages (see WebActivity).
 */
public class WebManager {

    private WebManager() {
    }

    private static class Holder {
        private static final WebManager INSTANCE = new WebManager();
    }

    public static WebManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A forgot-password page that replaces the screen named by backModel; going back from it
     * rebuilds that screen from data.
     */
    public void load(String url, String backModel, Intent data, String title) {
        load(url, backModel, data, WebActivity.TYPE_FORGET_PWD, title);
    }

    public void load(String url, String backModel, Intent data, int type, String title) {
        load(url, backModel, data, type, title, true);
    }

    /**
     * @param url       the page
     * @param backModel the screen back returns to; empty or null for none
     * @param data      extras that screen is rebuilt from; may be null
     * @param type      which client handles the page's messages (WebActivity.TYPE_*)
     * @param title     the header's title until the page sets its own
     * @param clearTop  true: the page replaces the SDK screens open now (the back model rebuilds
     *                  the one it came from); false: it opens above them, and closing it shows
     *                  them again
     */
    public void load(String url, String backModel, Intent data, int type, String title, boolean clearTop) {
        // Nothing opens until MDKConfig has an activity, and the call only logs.
        Activity activity = MDKConfig.getInstance().getActivity();
        if (activity == null) {
            LogUtils.e("please init first");
            return;
        }
        // A null or empty URL is rejected here with a warning.
        if (TextUtils.isEmpty(url)) {
            LogUtils.w("no web page to open");
            return;
        }
        Intent intent = new Intent(activity, SdkActivity.class);
        // The caller's extras go in first, so the model, back model, URL, title and type written
        // after them override any keys of the same name in data.
        if (data != null && data.getExtras() != null) {
            intent.putExtras(data);
        }
        intent.putExtra(SdkActivity.MODEL_NAME, WebActivity.class.getName());
        // Only a non-empty back model is passed on, and an empty one is treated as none.
        if (!TextUtils.isEmpty(backModel)) {
            intent.putExtra("back_model", backModel);
        }
        intent.putExtra(WebActivity.KEY_URL, url);
        intent.putExtra(WebActivity.KEY_TITLE, title == null ? "" : title);
        intent.putExtra(WebActivity.KEY_TYPE, type);
        // The plain full-screen theme: a web page fills the screen instead of a dialog frame.
        intent.putExtra("dialog_style", false);
        // With CLEAR_TOP, if an SdkActivity is already in the task, the activities above it are
        // finished; without it, the page opens on top. setFlags replaces any earlier flags instead
        // of adding to them.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        if (clearTop) {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
        }
        intent.setFlags(flags);
        activity.startActivity(intent);
    }
}

/*
 * Wraps a request with a blocking progress dialog on the top activity. onStart registers a
 * dismissal for unsubscribe and then schedules the dialog; onCompleted and onError dismiss it, and
 * onError may suppress the toast for server errors. Every touch of the dialog goes through onMain,
 * so the field is only read or written on the main thread, whatever thread the request reports on.
 */
package com.torvinor.module.platform.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.landaRen.support.http.APIException;
import com.landaRen.support.http.HttpUtils;
import com.landaRen.support.utils.ActivityManager;

import rx.subscriptions.Subscriptions;

/**
 * A {@link SimpleSubscriber} that shows a progress dialog with {@link #getNoticeText} on the
 * SDK screen in front while the request runs. The dialog goes when the request ends, fails or
 * is unsubscribed.
 */
public abstract class ProgressSubscriber<T> extends SimpleSubscriber<T> {

    private static final String TAG = "ProgressSubscriber";

    /** Touched on the main thread only. */
    private ProgressDialog progressDialog;

    @Override
    public void onStart() {
        // Registered first, so unsubscribing at any point, even before the dialog shows, runs
        // dismissDialog.
        add(Subscriptions.create(this::dismissDialog));
        onMain(this::showDialog);
    }

    /** The text shown in the dialog; by default the SDK's "requesting" text. */
    public String getNoticeText() {
        return HttpUtils.getRequestNotice();
    }

    /** Whether a server error is shown to the user; other failures are shown always. */
    public boolean isApiExceptionShow() {
        return true;
    }

    public void dismissDialog() {
        onMain(() -> {
            // The null check and the reset make repeated calls harmless, for example onCompleted
            // followed by an unsubscribe.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        });
    }

    @Override
    public void onCompleted() {
        dismissDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissDialog();
        if (e instanceof APIException && !isApiExceptionShow()) {
            Log.w(TAG, "request failed", e);
            return;
        }
        super.onError(e);
    }

    private void showDialog() {
        // The show may be posted and run later, so this check keeps a dialog from opening for a
        // request that is already unsubscribed.
        if (isUnsubscribed()) {
            return;
        }
        Activity activity = ActivityManager.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "no SDK screen to show the progress on");
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getNoticeText());
        // Not cancelable, so the user can't back out of it while the request runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}

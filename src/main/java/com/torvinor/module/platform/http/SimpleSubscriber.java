/*
 * Passes each emitted item to call and turns a failure into a log line plus a toast. errorText
 * picks the toast: an APIException uses the override text or the server's description, timeouts
 * and HTTP errors use the timeout text, and anything else uses the unknown-host text.
 */
package com.torvinor.module.platform.http;

import android.text.TextUtils;
import android.util.Log;

import com.landaRen.support.http.APIException;
import com.landaRen.support.http.HttpUtils;
import com.landaren.combo.support.ToastUtils;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * A subscriber to one request: {@link #call} receives the reply's data. A failure is shown to
 * the user: the server's message for an {@link APIException} (or {@link #getAPIExceptionShow}
 * in its place), else the SDK's timeout or no-connection text.
 */
public abstract class SimpleSubscriber<T> extends Subscriber<T> {

    private static final String TAG = "SimpleSubscriber";

    public abstract void call(T t);

    @Override
    public void onNext(T t) {
        call(t);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.w(TAG, "request failed", e);
        ToastUtils.show(errorText(e));
    }

    /** The text shown for a server error in place of the server's message; null keeps it. */
    public String getAPIExceptionShow() {
        return null;
    }

    private String errorText(Throwable e) {
        if (e instanceof APIException) {
            String text = getAPIExceptionShow();
            // Example: with no override the server's description is shown, and an override of ""
            // also keeps it.
            return TextUtils.isEmpty(text) ? ((APIException) e).getDescrible() : text;
        }
        // HttpException, an HTTP error status, shares the timeout text, so an HTTP 500 reply shows
        // the timeout message.
        if (e instanceof SocketTimeoutException || e instanceof TimeoutException || e instanceof HttpException) {
            return HttpUtils.getHttpTimeOut();
        }
        return HttpUtils.getUnknowHost();
    }
}

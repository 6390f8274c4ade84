/*
 * Shows a short toast on the main thread, whichever thread calls. On the main looper it shows at
 * once; otherwise the same work is posted to a Handler on the main looper.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    private ToastUtils() {
    }

    /** A short toast; empty text or a null context shows nothing. Safe from any thread. */
    public static void show(Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context is used, so a posted toast does not depend on an activity that
        // may be gone by the time it runs.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This compares loopers: a background thread with its own looper still takes the posting
        // branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

/*
 * Shows short toasts once updateFont has stored an application context, and only logs them before
 * that. show skips empty text and runs showNow directly on the main thread, or posts it there from
 * other threads. showNow uses a plain text toast unless a typeface was loaded, in which case it
 * builds its own rounded TextView. updateFont clears any earlier typeface on each call and leaves
 * it null when the path is empty or the font fails to load.
 */
package com.landaren.combo.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.landaRen.support.http.HttpUtils;

import java.io.File;

/**
 * The SDK's short messages to the user, shown as android.widget.Toast in the SDK's font when one
 * is set. The context comes from updateFont; before that a message is only logged.
 */
public class ToastUtils {

    private static final String TAG = "combo";

    private static Context appContext;

    private static Typeface typeface;

    private ToastUtils() {
    }

    /**
     * Takes the application context from activity and loads the toast font from the path that
     * MiHoYoSDKProxy.setFontsPath stores in HttpUtils.fontsPath: a file
     * when one exists there, else an asset of that name. Without a font, toasts use the system
     * font.
     */
    public static void updateFont(Activity activity) {
        if (activity == null) {
            return;
        }
        String fontsPath = HttpUtils.fontsPath;
        appContext = activity.getApplicationContext();
        // Cleared before loading, so an empty or failing path after an earlier success falls back
        // to the system font instead of keeping the old one.
        typeface = null;
        if (TextUtils.isEmpty(fontsPath)) {
            return;
        }
        try {
            if (new File(fontsPath).isFile()) {
                typeface = Typeface.createFromFile(fontsPath);
            } else {
                typeface = Typeface.createFromAsset(activity.getAssets(), fontsPath);
            }
        } catch (RuntimeException e) {
            // The failure is only logged, and typeface is still null from above, so toasts keep
            // the system font.
            Log.w(TAG, "toast font not loaded: " + fontsPath, e);
        }
    }

    /** A short toast; empty text shows nothing. Safe from any thread. */
    public static void show(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (appContext == null) {
            Log.w(TAG, "toast before the SDK has a context: " + msg);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNow(msg);
                }
            });
        }
    }

    private static void showNow(String msg) {
        Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        if (typeface != null) {
            // A text toast cannot take a font, so the text goes in a view of our own.
            toast.setView(fontView(msg));
        }
        toast.show();
    }

    private static TextView fontView(String msg) {
        float density = appContext.getResources().getDisplayMetrics().density;
        TextView text = new TextView(appContext);
        text.setText(msg);
        text.setTypeface(typeface);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setGravity(Gravity.CENTER);
        // dp sizes become pixels through the screen density. At density 2.0, 16 and 10 dp become
        // 32 and 20 px, and the corner radius becomes 16 px.
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        text.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        // Black at alpha 0xCC, about 80% opacity, behind the white text.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        text.setBackground(bg);
        return text;
    }
}

/*
 * Stand-in for the face-verification SDK's entry (com.alibaba.security.realidentity.RPVerify).
 * startByNative opens a plain "face check" dialog over the caller's activity: the user passes the
 * check by pressing "Done" (AUDIT_PASS), fails it with "Not me" (AUDIT_NOT, code "2": the face
 * does not match the identity) or leaves it with "Cancel" or back (AUDIT_NOT, code "-1"), asked to
 * confirm first when the config says so. It sends no request: the server learns of the
 * check when the app confirms it (confirmRealPerson).
 */
package com.alibaba.security.realidentity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public final class RPVerify {

    private static final String TAG = "RPVerify";

    /** The code of a check the user left. */
    static final String CODE_USER_CANCEL = "-1";
    static final String CODE_PASS = "1";
    /** The code of a check whose face did not match. */
    static final String CODE_NOT_MATCHED = "2";

    private RPVerify() {
    }

    /** The real SDK loads its face models here; the stand-in has nothing to load. */
    public static void init(Context context) {
    }

    /**
     * Starts the check for the server's verify token on activity; listener hears once how it
     * ended.
     */
    public static void startByNative(Activity activity, String token, RPConfig config, RPEventListener listener) {
        Log.i(TAG, "face check started for token " + token);
        showCheck(activity, config, listener);
    }

    private static void showCheck(final Activity activity, final RPConfig config, final RPEventListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Face check")
                .setMessage("Look into the camera and hold still, then press Done.")
                .setPositiveButton("Done", (dialog, which) ->
                        listener.onFinish(RPResult.AUDIT_PASS, CODE_PASS, "face check passed"))
                .setNeutralButton("Not me", (dialog, which) ->
                        listener.onFinish(RPResult.AUDIT_NOT, CODE_NOT_MATCHED, "face does not match"))
                .setNegativeButton("Cancel", (dialog, which) -> leave(activity, config, listener))
                .setOnCancelListener(dialog -> leave(activity, config, listener))
                .show()
                // a touch beside the dialog does not leave the check
                .setCanceledOnTouchOutside(false);
    }

    private static void leave(final Activity activity, final RPConfig config, final RPEventListener listener) {
        if (!config.shouldAlertOnExit) {
            listener.onFinish(RPResult.AUDIT_NOT, CODE_USER_CANCEL, "face check cancelled");
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Leave the face check?")
                .setPositiveButton("Leave", (dialog, which) ->
                        listener.onFinish(RPResult.AUDIT_NOT, CODE_USER_CANCEL, "face check cancelled"))
                .setNegativeButton("Stay", (dialog, which) -> showCheck(activity, config, listener))
                .setOnCancelListener(dialog -> showCheck(activity, config, listener))
                .show();
    }
}

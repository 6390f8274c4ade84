/*
 * Checks runtime permissions and requests those that are missing. The varargs check runs the
 * single check on each name, collects those not granted and asks for only those in one request.
 * Its boolean tells the caller whether to go on now or wait for onRequestPermissionsResult.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private PermissionUtils() {
    }

    /** Whether the permission is granted; before Android 6 every declared permission is. */
    public static boolean checkPermission(Activity activity, String permission) {
        if (activity == null) {
            return false;
        }
        // Runtime permissions, with checkSelfPermission and requestPermissions, exist only from
        // API 23 (M).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for those of the permissions that are not granted yet, with requestCode; the answer
     * reaches the activity's onRequestPermissionsResult. Returns true when all were granted
     * already (and nothing is asked).
     */
    public static boolean checkPermission(Activity activity, int requestCode, String... permissions) {
        if (activity == null) {
            // False here means nothing was asked either.
            return false;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // This is reached only on API 23 and up: below that every check returns true, so missing
        // stays empty.
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }
}

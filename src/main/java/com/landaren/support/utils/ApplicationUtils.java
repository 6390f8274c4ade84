/*
 * Reports whether the host app is debuggable by testing FLAG_DEBUGGABLE in its ApplicationInfo
 * flags. A null context or missing info reads as not debuggable.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ApplicationUtils {

    private ApplicationUtils() {
    }

    /** Whether the host app was built debuggable. */
    public static boolean isDebug(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

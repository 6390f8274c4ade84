/*
 * Applies a window setting that SDK windows need when they are created.
 */
package com.torvinor.support.base.utils

import android.os.Build
import android.view.Window
import android.view.WindowManager

object WindowUtils {

    /**
     * Lets a newly created full-screen window use the area beside a display cutout (Android 9+),
     * so that no black band is left along the cutout edge.
     */
    fun onWindowCreate(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // Assigning the attributes back is what applies the change; editing the returned
            // object alone does not update the window.
            window.attributes = attributes
        }
    }
}

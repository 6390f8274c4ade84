/*
 * Turns an image name into its asset path. For example, "web_close.png" becomes
 * "sdk/image/common/web_close.png", while "pay/x.png" stays unchanged.
 */
package com.torvinor.support.base

/**
 * Asset paths of the images shared by the modules.
 */
object Icon {

    private const val BASE = "sdk/image/common/"

    /**
     * A bare file name ("web_close.png") lies in the shared image folder; a path that already
     * names a folder is used as it is.
     */
    fun getIcon(subName: String): String =
        if (subName.contains("/")) subName else BASE + subName
}

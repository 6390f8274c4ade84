package com.landaRen.sdk.platform.constants

import com.landaRen.sdk.platform.config.MDKConfig
import com.torvinor.module.platform.PlatformHandler
import java.io.IOException

/**
 * Asset paths of the SDK's images, in the folder of the game's resource type
 * (`sdk/image/mdk/<type>/`, "normal" when the game sets none).
 */
object Icon {

    private const val NORMAL = "normal"

    const val ALIPAY_BLUE_BG = "sdk/image/mdk/normal/alipay_blue_bg.png"
    const val WECHAT_GREEN_BG = "sdk/image/mdk/normal/wechat_green_bg.png"
    const val HUA_BEI_BLUE_BG = "sdk/image/mdk/normal/huabei_blue_bg.png"

    /**
     * A bare file name ("bg.png") lies in the type's folder, where a type may leave it out. A
     * path ("sdk/image/mdk/normal/close.png") is moved to the type's folder when the type has
     * that image, and stays in the normal folder otherwise.
     */
    @JvmStatic
    fun getIconPath(path: String): String {
        val type = PlatformHandler.getInstance().gameResType.takeUnless { it.isNullOrEmpty() } ?: NORMAL
        if (!path.contains("/")) {
            return "sdk/image/mdk/$type/$path"
        }
        if (type == NORMAL) {
            return path
        }
        val typed = path.replaceFirst("/$NORMAL/", "/$type/")
        val assets = MDKConfig.getInstance().activity?.assets ?: return typed
        return try {
            assets.open(typed).close()
            typed
        } catch (e: IOException) {
            path
        }
    }
}

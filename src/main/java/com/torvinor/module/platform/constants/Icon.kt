package com.torvinor.module.platform.constants

import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.PlatformHandler
import java.io.IOException
import kotlin.text.Regex

internal class Icon {

    companion object {

        const val BASE = "sdk/image/combo/normal/"

        const val CLOSE = "${BASE}close.png"
        const val CLOSE_GRAY = "${BASE}close_gray.png"
        const val BTN_TWO = "${BASE}btn_two.9.png"
        const val BTN_FRAME = "${BASE}btn_frame.9.png"
        const val BTN_TWO_PRESSED = "${BASE}btn_two_pressed.9.png"
        const val BTN_PRESSED = "${BASE}btn_pressed.9.png"
        const val BTN = "${BASE}btn.9.png"
        const val BG_TWO = "${BASE}bg_two.9.png"
        const val BG = "${BASE}bg.9.png"

        /**
         * 获取图片路径
         * @param subName 图片名称或路径
         */
        fun getIcon(subName: String): String{
            // A bare file name is placed under the game's resource folder, e.g. "close.png" with
            // gameResType "x" gives "sdk/image/combo/x/close.png"; with no type, under "normal".
            if (!subName.contains("/")) {
               val type = PlatformHandler.getInstance().gameResType.takeUnless { it.isNullOrEmpty() } ?: "normal"
               return "sdk/image/combo/$type/$subName"
            }else{
                if (TextUtils.isEmpty(PlatformHandler.getInstance().gameResType)){
                    return subName
                }
                // Swaps only the first "normal" in the path, e.g. CLOSE becomes
                // "sdk/image/combo/x/close.png" for type "x".
                val result = subName.replaceFirst(Regex("normal"), PlatformHandler.getInstance().gameResType ?: "normal")
                // Opening the asset checks that it exists; if it does not, the path with "normal"
                // is kept.
                try {
                    val inputStream = SDKConfig.instance.activity.assets.open(result)
                    inputStream?.close()
                }catch (e: IOException){
                    e.printStackTrace()
                    return subName
                }
                return result
            }
        }
    }



}

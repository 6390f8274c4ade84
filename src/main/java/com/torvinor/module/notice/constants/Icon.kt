/*
 * Holds the file names of the notice module's image assets as constants, and resolves any of them
 * to a full resource path through the base icon helper.
 */
package com.torvinor.module.notice.constants

import com.torvinor.support.base.Icon as BaseIcon

object Icon {

    /**
     * web错误页面网络异常图标
     */
    const val WEB_NETWORK_ERROR = "h5_network_error.png"

    /**
     * web顶部返回图标
     */
    const val WEB_BACK = "web_back.png"
    /**
     * Pressed-state variant paired with WEB_BACK; the close icon follows the same normal and
     * pressed pairing.
     */
    const val WEB_BACK_PRESSED = "web_back_pressed.png"

    /**
     * web关闭图标
     */
    const val WEB_CLOSE = "web_close.png"
    const val WEB_CLOSE_PRESSED = "web_close_pressed.png"



    /**
     * 图片公告关闭图标
     */
    const val NOTICE_CLOSE = "popimage_close.png"

    /**
     * 图片公告不再提醒图标(未选中)
     */
    const val NOTICE_NOT_SHOW_UNSELECTED = "popimage_no_disturb_normal.png"

    /**
     * 图片公告不再提醒图标(选中)
     */
    const val NOTICE_NOT_SHOW_SELECTED = "popimage_no_disturb_selected.png"



    /**
     * 获取资源路径
     *
     * @param subName This parameter defined in this [Icon]
     * @return 到SDK的资源目录的路径
     */
    fun getIconPath(subName: String): String {
        return BaseIcon.getIcon(subName)
    }
}

/*
 * Reads the notice endpoint URLs from the current environment config, and returns an empty string
 * when a URL is unset.
 */
package com.torvinor.module.notice.constants

import com.torvinor.support.config.ConfigCenter

object NoticeH {


    fun getCheckPopImagesUrl(): String {
        // dropLast(1) strips the final character, so "a/b?" becomes "a/b"; the pop notice URL is
        // returned unchanged.
        return ConfigCenter.currentConfig().envConfigUrl.checkPopImages?.dropLast(1) ?: ""
    }


    fun getCheckPopNoticeUrl(): String {
        return ConfigCenter.currentConfig().envConfigUrl.checkPopNotice ?: ""
    }


    fun getConsumePopImageUrl(): String {
        return ConfigCenter.currentConfig().envConfigUrl.consumePopImage?.dropLast(1) ?: ""
    }
}

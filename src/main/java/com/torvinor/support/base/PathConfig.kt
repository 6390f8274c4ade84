package com.torvinor.support.base

import android.content.Context

/**
 * The folder of the SDK's fonts, relative to the app's assets; a font file name is appended to it
 * (e.g. "zh-cn.ttf").
 */
@Suppress("UNUSED_PARAMETER")
fun getFontParentPath(context: Context): String = "sdk/fonts/"

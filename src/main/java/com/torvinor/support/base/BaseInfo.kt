package com.torvinor.support.base

import android.content.Context
import android.util.Log
import java.io.IOException

/**
 * The texts and the switches the SDK reads from its assets. Filled by [init] when the SDK starts;
 * until then every text is its own key and no switch is set.
 */
class BaseInfo private constructor() {

    @Volatile
    private var texts: Map<String, String> = emptyMap()

    @Volatile
    private var config: Map<String, String> = emptyMap()

    /** Loads the text table and the switches; an asset that is missing leaves its part empty. */
    fun init(context: Context) {
        texts = load(context, TEXT_TABLE)
        config = load(context, CONFIG)
    }

    /** The text for [key]; a key the table does not hold is given back as it is. */
    fun getString(key: String): String = texts[key] ?: key

    /** The game's switches (e.g. "email_register_hide" -> "true"). */
    fun getConfig(): Map<String, String> = config

    private fun load(context: Context, name: String): Map<String, String> =
        try {
            Tools.getConfigMapJson(context, name)
        } catch (e: IOException) {
            Log.w(TAG, "cannot read $name", e)
            emptyMap()
        }

    companion object {
        private const val TAG = "BaseInfo"
        private const val TEXT_TABLE = "sdk/s/zh-cn.json"
        private const val CONFIG = "sdk_config.json"

        private val instance = BaseInfo()

        fun getInstance(): BaseInfo = instance
    }
}

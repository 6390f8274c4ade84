/*
 * Helpers the agreement screens share: text lookup through the handler's loaded table, and the
 * system language in the table files' naming.
 */
package com.landaRen.sdk.userpermission.internal.utils

import android.content.Context
import com.landaRen.sdk.userpermission.internal.UserAgreementHandler
import java.util.Locale

object UPTools {

    /**
     * The text for key from the agreement's text table (sdk/s/<language>.json, loaded by
     * [UserAgreementHandler.getConfig]); a key the table does not hold is given back as it is.
     */
    fun getString(key: String): String = UserAgreementHandler.instance.getString(key) ?: key

    /**
     * The system language in the text tables' naming: "zh-cn", "zh-tw", ... for Chinese, the bare
     * language code ("en", "ja") otherwise.
     */
    @Suppress("DEPRECATION")
    fun getLanguage(context: Context?): String {
        // With no context, or a null anywhere in that chain, the JVM default locale is used
        // instead.
        val locale = context?.resources?.configuration?.locale ?: Locale.getDefault()
        val language = locale.language.lowercase(Locale.ROOT)
        if (language != "zh") {
            return language
        }
        val country = locale.country.lowercase(Locale.ROOT)
        // For example zh_TW gives "zh-tw", Chinese with no country gives "zh-cn", and en_US gives
        // "en".
        return if (country.isEmpty()) "zh-cn" else "zh-$country"
    }
}

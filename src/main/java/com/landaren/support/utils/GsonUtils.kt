/*
 * Holds one shared Gson and uses it to turn objects into JSON text, and JSON text back into a
 * class or a string-keyed map. toMaps is inline with a reified T, so the anonymous TypeToken keeps
 * the value type at each call site.
 */
package com.landaRen.support.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

object GsonUtils {

    /** HTML escaping is off, so characters such as '=' and '<' reach the server as they are. */
    @PublishedApi
    internal val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    @JvmStatic
    fun toString(obj: Any?): String = gson.toJson(obj)

    /** Null for null or blank text; malformed JSON throws JsonSyntaxException. */
    @JvmStatic
    fun <T> toBean(json: String?, clazz: Class<T>): T? =
        if (json.isNullOrBlank()) null else gson.fromJson(json, clazz)

    /**
     * A JSON object read as a map from its keys to values of type T. Null or blank text gives an
     * empty map; malformed JSON throws JsonSyntaxException.
     */
    inline fun <reified T> toMaps(json: String?): Map<String, T> {
        if (json.isNullOrBlank()) {
            return emptyMap()
        }
        // fromJson returns null for the JSON text "null", hence the empty-map fallback.
        return gson.fromJson<Map<String, T>>(json, object : TypeToken<Map<String, T>>() {}.type)
            ?: emptyMap()
    }
}

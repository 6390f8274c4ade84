/*
 * Helpers for signed parameter maps and for flat JSON config files read from the app's assets.
 */
package com.torvinor.support.base

import android.content.Context
import org.json.JSONObject
import java.io.IOException
import java.util.TreeMap

object Tools {

    /** A map that keeps its keys in order, as a signed parameter list needs. */
    fun <T> getSortMap(clazz: Class<T>): MutableMap<String, T> = TreeMap()

    /**
     * Reads an asset holding one flat JSON object and gives its entries as text; a value that is
     * not a string (a number, true/false, an object) is given as its JSON text.
     *
     * @param name the asset's path, e.g. "config_ua.json"
     * @throws IOException when the asset is missing or unreadable
     */
    @Throws(IOException::class)
    fun getConfigMapJson(context: Context, name: String): Map<String, String> {
        val text = context.assets.open(name).bufferedReader(Charsets.UTF_8).use { it.readText() }
        val json = try {
            JSONObject(text)
        } catch (e: Exception) {
            // A parse failure becomes an IOException, so callers handle a malformed file and a
            // missing one the same way.
            throw IOException("$name is not a JSON object", e)
        }
        val map = LinkedHashMap<String, String>()
        for (key in json.keys()) {
            // For example, {"a":1,"b":true,"c":"x"} gives a="1", b="true", c="x". A nested object
            // becomes its JSON text, and a JSON null becomes "null".
            map[key] = json.get(key).toString()
        }
        return map
    }
}

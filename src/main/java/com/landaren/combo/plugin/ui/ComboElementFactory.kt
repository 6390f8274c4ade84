/*
 * Builds ComboElement values for the UIs. Both overloads pass the same fields through and differ
 * only in isChecked: the first always sets false, and the second derives it from the Long state.
 */
package com.landaren.combo.plugin.ui

import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

object ComboElementFactory {

    fun baseElement(
        id: String,
        invocation: (JSONObject, INormalCallback?) -> Unit,
        text: String?,
        visible: Boolean,
        hint: String?
    ): ComboElement = ComboElement(id, invocation, text, visible, hint, false)

    /**
     * A check box: state is its starting state, 0 for unchecked, anything else for checked.
     */
    fun baseElement(
        id: String,
        invocation: (JSONObject, INormalCallback?) -> Unit,
        text: String?,
        visible: Boolean,
        hint: String?,
        state: Long
    ): ComboElement = ComboElement(id, invocation, text, visible, hint, state != 0L)
}

package com.landaren.combo.plugin.ui

import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

/**
 * One control of a replaceable UI (a button, an input, a text, a check box): what it shows and
 * what it does. A layout fires [invocation] with its input as JSON and, where it waits for an
 * answer, a callback that the handler answers through.
 */
class ComboElement(
    val id: String,
    val invocation: (JSONObject, INormalCallback?) -> Unit,
    var text: String?,
    val visible: Boolean,
    val hintText: String?,
    var isChecked: Boolean
)

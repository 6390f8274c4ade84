/*
 * Base for handlers of JavaScript messages. JsFactory hands out a shallow clone of each registered
 * instance.
 */
package com.torvinor.module.notice.js

import org.json.JSONObject

internal abstract class BaseBridge : Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): BaseBridge = super.clone() as BaseBridge

    abstract fun invoke(msg: JSONObject?)
}

package com.torvinor.module.notice.js

import org.json.JSONObject

/**
 * Registered bridges act as prototypes; clone is public so each message gets its own copy.
 */
internal interface BaseBridge : Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): BaseBridge = super.clone() as BaseBridge

    fun invoke(msg: JSONObject?)
}

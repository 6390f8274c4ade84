/*
 * Open base of Bilibili shares; subclasses such as DynamicAction fix the type and add their own
 * fields.
 */
package com.landaren.sora.share.core

/**
 * A share to Bilibili: its kind and its text.
 */
open class BiliShareAction(val shareType: BiliShareType, val shareText: String?) {

    enum class BiliShareType {
        /** A dynamic (post) of text with images. */
        MIX
    }
}

package com.landaren.sora.share.core

/**
 * A Bilibili dynamic: text with local images, under a topic.
 */
class DynamicAction(shareText: String?, val imgList: List<String>, val topic: String?) :
    BiliShareAction(BiliShareType.MIX, shareText)

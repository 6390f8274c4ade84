package com.landaren.sora.share.core

/**
 * What the game shares; a Bilibili share reads [biliShareAction].
 */
class ShareData(val biliShareAction: BiliShareAction?)

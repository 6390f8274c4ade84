/*
 * Negative ret codes a share reply uses for a failure, a user cancel and a missing client app.
 */
package com.torvinor.module.share

/**
 * The "ret" codes of a share result that the game receives; 0 is success.
 */
object ShareResult {
    const val SHARE_SHARE_FAILED = -1
    const val SHARE_SHARE_CANCEL = -2
    const val SHARE_SHARE_NOT_INSTALLED = -3
}

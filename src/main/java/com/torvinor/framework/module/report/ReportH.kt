/*
 * Builds the upload URL afresh on each read, so a change of env or host setting reaches the next
 * batch.
 */
package com.torvinor.framework.module.report

import com.torvinor.support.base.H

/**
 * Where report batches go. The host follows the env and the host setting of
 * [com.torvinor.support.base.H], like every other host of the SDK.
 */
object ReportH {

    val url: String
        get() = H.host("https://log-upload.example/", "https://log-upload-test.example/") + "sdk/dataUpload"
}

/*
 * Queues report entities on this handler's looper thread and posts them in batches to a report
 * endpoint. A WHAT_ADD message appends an entity to cacheEvent and replaces any queued WHAT_REPORT
 * with a fresh one, so adds already waiting in the queue lead to a single upload. report() sends
 * up to MAX_CACHE_ITEMS_NUM entries with signed headers and drops them from the cache when the
 * response code is 0. It then schedules another report while entries remain, or retries after
 * failures until the failure limit is reached. cacheEvent and failedTime are only touched from
 * handleMessage and the methods it calls.
 */
package com.torvinor.framework.module.report

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MD5Utils
import org.json.JSONException
import org.json.JSONObject

internal class ReportTaskHandler(looper: Looper) : Handler(looper) {

    companion object {

        const val SECRET_KEY = "REPLACE_WITH_REPORT_SECRET"

        /**
         * Batch size limit for one upload: with 250 cached entities, one report sends the first
         * 100 and leaves 150 for later reports.
         */
        const val MAX_CACHE_ITEMS_NUM = 100

        const val WHAT_ADD = 100
        const val WHAT_REPORT = 200

        // 最大失败次数
        const val MAX_FAILED_TIME = 3

        internal const val THREAD_NAME = "sdk_game_report_thread"

    }

    // 当前失败次数
    private var failedTime = 0
    /**
     * Entities waiting for upload, in the order they were added; they are removed only after a
     * response with code 0.
     */
    private val cacheEvent: MutableList<ReportEntity> = mutableListOf()

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        ComboLog.d("handle message: " + msg.what)
        when (msg.what) {
            WHAT_ADD -> {
                if (msg.obj is ReportEntity) {
                    cacheEvent.add(msg.obj as ReportEntity)
                    // Any WHAT_REPORT already queued is dropped and a new one is queued behind
                    // this add, so the upload includes it.
                    findReportMessage().sendToTarget()
                }
            }
            WHAT_REPORT -> {
                report()
            }
        }
    }

    private fun getReportMessage(): Message {
        return Message.obtain(this, WHAT_REPORT)
    }

    /**
     * Keeps at most one pending WHAT_REPORT in the queue by removing the old one before building a
     * new message.
     */
    private fun findReportMessage(): Message {
        if (hasMessages(WHAT_REPORT)) {
            removeMessages(WHAT_REPORT)
        }
        return getReportMessage()
    }

    private fun report() {
        val list = getMaxReport()
        val json = GsonUtils.toString(list)
        // The MD5 is taken over the exact JSON body that is posted, so CONTENT-MD5 and the
        // signature both match the body.
        val md5 = MD5Utils.toMD5(json)

        // 请求头信息
        val header = mutableMapOf<String, String>()
        header["cms-signature"] = "hmac-sha1"
        header["CONTENT-TYPE"] = "application/json; charset=utf-8"
        header["CONTENT-MD5"] = md5
        // Unix time in seconds.
        header["DATE"] = (System.currentTimeMillis() / 1000).toString()
        // The signed string joins the method, MD5, content type, date and signature name with
        // newlines, then applies the sha1 extension with SECRET_KEY.
        header["Authorization"] = ("POST\n${header["CONTENT-MD5"]}\n${header["CONTENT-TYPE"]}" +
            "\n${header["DATE"]}\n${header["cms-signature"]}").sha1(SECRET_KEY)

        // postSync blocks this looper thread until a reply arrives, so queued adds wait until the
        // report finishes.
        val result = OkhttpHelper.postSync(ReportH.url, json, header)
        ComboLog.d("http result:$result")
        // An empty response counts as a failure.
        if (TextUtils.isEmpty(result)) {
            if (isCanReport(false)) {
                findReportMessage().sendToTarget()
            }
            return
        }
        try {
            if (JSONObject(result).getInt("code") == 0) {
                // 删除已经上报的数据
                cacheEvent.removeAll(list)

                // 仍有未上报的数据则继续上报
                if (isCanReport(true)) {
                    findReportMessage().sendToTarget()
                }
            } else {
                // 上报失败
                if (isCanReport(false)) {
                    findReportMessage().sendToTarget()
                }
            }
        } catch (e: JSONException) {
            // A body that is not JSON or has no integer "code" also counts as a failure.
            if (isCanReport(false)) {
                findReportMessage().sendToTarget()
            }
        }
    }

    /**
     * Returns a snapshot rather than the live list, so removeAll later works on exactly what was
     * sent.
     */
    private fun getMaxReport(): List<ReportEntity> {
        return if (cacheEvent.size <= MAX_CACHE_ITEMS_NUM) {
            cacheEvent.toList()
        } else {
            copy(cacheEvent, 0, MAX_CACHE_ITEMS_NUM)
        }
    }

    /**
     * On success it only asks whether entries remain. On failure it raises failedTime first, so
     * failures 1 and 2 allow a retry and the third does not.
     */
    private fun isCanReport(isSuccess: Boolean): Boolean {
        if (isSuccess) {
            if (!cacheEvent.isEmpty()) {
                return true
            }
            return false
        } else {
            failedTime++
            return failedTime < MAX_FAILED_TIME
        }
    }

}

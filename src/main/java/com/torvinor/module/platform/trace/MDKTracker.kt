/*
 * Sends each step of a user's path through the SDK screens as one small map through
 * KibanaDataReport, logging it first. Named events carry only the trace key. The trace methods add
 * type and step as ints, and report leaves out whichever is null. Every public entry is
 * @JvmStatic, so Java calls it as MDKTracker.traceLogin(...) without INSTANCE.
 */
package com.torvinor.module.platform.trace

import android.util.Log
import com.torvinor.support.base.KibanaDataReport

/**
 * The steps users take through the SDK's screens, each sent as one report
 * `{"trace": name, "type": ..., "step": ...}` through [KibanaDataReport]. For the two-number
 * traces, type is the flow (e.g. the login kind, the pay way) and step the point reached in it.
 */
object MDKTracker {

    private const val TAG = "MDKTracker"

    // Reactivating a dormant account.
    const val ACTIVE_REVEAL = "active_reveal"
    const val ACTIVE_CLOSE = "active_close"
    const val ACTIVE_REQUEST = "active_request"
    const val ACTIVE_REQUEST_SUCCESS = "active_request_success"
    const val ACTIVE_REQUEST_FAILED = "active_request_failed"

    // Binding a phone to a TapTap account.
    const val BIND_REVEAL = "bind_reveal"
    const val BIND_CAPTCHA = "bind_captcha"
    const val BIND_CAPTCHA_SUCCESS = "bind_captcha_success"
    const val BIND_CAPTCHA_FAILED = "bind_captcha_failed"
    const val BIND_REQUEST = "bind_request"
    const val BIND_REQUEST_SUCCESS = "bind_request_success"
    const val BIND_REQUEST_FAILED = "bind_request_failed"

    // Registering by phone.
    const val REGISTER_REVEAL = "register_reveal"
    const val REGISTER_CAPTCHA = "register_captcha"
    const val REGISTER_CAPTCHA_SUCCESS = "register_captcha_success"
    const val REGISTER_CAPTCHA_FAILED = "register_captcha_failed"
    const val REGISTER_REQUEST = "register_request"
    const val REGISTER_REQUEST_SUCCESS = "register_request_success"
    const val REGISTER_REQUEST_FAILED = "register_request_failed"

    // Deleting a guest account.
    const val VISITOR_DELETE_SUCCESS = "visitor_delete_success"
    const val VISITOR_DELETE_FAILED = "visitor_delete_failed"

    /** One of the named events above. */
    @JvmStatic
    fun trace(event: String) = report(event, null, null)

    @JvmStatic
    fun traceLogin(type: Int, step: Int) = report("login", type, step)

    /**
     * payPlat goes out under the key "type".
     */
    @JvmStatic
    fun tracePay(payPlat: Int, step: Int) = report("pay", payPlat, step)

    @JvmStatic
    fun traceRealName(type: Int, step: Int) = report("real_name", type, step)

    /**
     * No type here, so the map has only trace and step; for example, traceRealPeople(2) sends
     * {trace=real_people, step=2}.
     */
    @JvmStatic
    fun traceRealPeople(step: Int) = report("real_people", null, step)

    /** The pay limit alert. */
    @JvmStatic
    fun traceRestriction(type: Int, step: Int) = report("restriction", type, step)

    @JvmStatic
    fun traceVerify(type: Int, step: Int) = report("verify", type, step)

    private fun report(name: String, type: Int?, step: Int?) {
        // LinkedHashMap keeps the keys in insertion order (trace, type, step), so the log line and
        // the report read in that order. For example, traceLogin(1, 3) gives {trace=login, type=1,
        // step=3}.
        val data = LinkedHashMap<String, Any?>()
        data["trace"] = name
        type?.let { data["type"] = it }
        step?.let { data["step"] = it }
        Log.d(TAG, data.toString())
        KibanaDataReport.instance.report(data)
    }
}

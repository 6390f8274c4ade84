/*
 * A single instance gates reports behind init, and before init reportV2 only logs the event name
 * and returns. After init, reportV2 copies the base facts into an ordered map and then writes the
 * module, game key, event type, id, name, uid, channel and device id over any keys of the same
 * name. It logs the map when debug is set and hands it to the data report instance. Both flags are
 * volatile, so a reporting thread sees an init made on another thread.
 */
package com.landaRen.sdk.analysis

import android.content.Context
import android.util.Log
import com.torvinor.support.base.KibanaDataReport

/**
 * Reports the SDK's events (screens shown, buttons pressed, config loaded) to the log service.
 * Events before [init] are dropped.
 */
class AnalysisSDK private constructor() {

    @Volatile
    private var started = false

    @Volatile
    private var debug = false

    /** With [debug], every event is also written to the log. */
    @Suppress("UNUSED_PARAMETER")
    fun init(context: Context, debug: Boolean) {
        this.debug = debug
        started = true
    }

    /** Sends one event; [base] holds the device and app facts that go with it. */
    fun reportV2(
        gameKey: String?,
        eventType: Int,
        eventId: String?,
        eventName: String?,
        uid: String?,
        channel: String?,
        deviceId: String?,
        base: Map<String, Any?>?
    ) {
        if (!started) {
            Log.d(TAG, "not started, event dropped: $eventName")
            return
        }
        val data = LinkedHashMap<String, Any?>()
        base?.let { data.putAll(it) }
        data["module"] = "analysis"
        data["game_key"] = gameKey
        data["event_type"] = eventType
        data["event_id"] = eventId
        data["event_name"] = eventName
        data["uid"] = uid
        data["channel"] = channel
        data["device_id"] = deviceId
        if (debug) {
            Log.d(TAG, "event: $data")
        }
        KibanaDataReport.instance.report(data)
    }

    companion object {
        private const val TAG = "AnalysisSDK"

        val instance = AnalysisSDK()
    }
}

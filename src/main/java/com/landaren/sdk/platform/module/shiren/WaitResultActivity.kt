/*
 * Shows a waiting screen inside SdkActivity while the real-person result is confirmed, and reports
 * the outcome to the launcher through setResult. navigate starts it for REQUEST_CODE with the
 * ticket and action as extras. init reads them, shows WaitResultLayout, starts a main-looper
 * countdown and schedules one confirmRealPerson call. Whichever ends first sets RESULT_OK or
 * RESULT_FAILED and finishes mSdkActivity: the server reply or the countdown reaching zero.
 */
package com.landaRen.sdk.platform.module.shiren

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.BaseActivity
import java.util.Timer
import java.util.TimerTask

class WaitResultActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseActivity(sdkActivity, intent) {

    /**
     * A missing ticket becomes an empty string. A missing action stays null and is defaulted by
     * RealPeopleService.confirmRealPerson.
     */
    private val ticket: String = intent.extras?.getString("ticket") ?: ""
    private val action: String? = intent.extras?.getString("action")

    private lateinit var mTimeHandler: Handler

    override fun interceptBackPressed(): Boolean = true

    init {
        // Starting at 30, the label reads 30 down to 1, one second apart. The message after 1
        // arrives about 30 s after opening with time at 0, and it fails the screen.
        var time = 30
        val layout = WaitResultLayout(sdkActivity)
        sdkActivity.setContentView(layout)
        // Counts down once per second; gives up with RESULT_FAILED when the time runs out
        mTimeHandler = Handler(Looper.getMainLooper()) {
            if (time > 0) {
                layout.refreshTime(time--)
                mTimeHandler.sendMessageDelayed(Message.obtain(), 1000)
            } else {
                mSdkActivity.setResult(RESULT_FAILED)
                mSdkActivity.finish()
            }
            false
        }
        mTimeHandler.sendMessage(Message.obtain())

        // Confirmation is attempted once, 1 s after opening, while the countdown keeps running on
        // the main looper. The timer's thread ends with its one task.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                confirmRealPerson()
            }
        }, 1000)
    }

    /** The countdown ends with the screen. */
    override fun finish() {
        mTimeHandler.removeCallbacksAndMessages(null)
    }

    private fun confirmRealPerson() {
        RealPeopleService.confirmRealPerson(ticket, action)
            .subscribe(object : SimpleSubscriber<Any?>() {
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    ComboLog.i("confirm realperson err: ${e?.message}")
                    MDKTracker.traceRealPeople(7)
                    mSdkActivity.setResult(RESULT_FAILED)
                    mSdkActivity.finish()
                }

                // Any reply that reaches call counts as success, whatever its content. Errors are
                // traced as 7, successes as 6.
                override fun call(t: Any?) {
                    MDKTracker.traceRealPeople( 6)
                    mSdkActivity.setResult(RESULT_OK)
                    mSdkActivity.finish()
                }
            })
    }

    companion object {
        const val RESULT_OK = 100
        const val RESULT_FAILED = 101

        const val REQUEST_CODE = 677


        fun navigate(context: Activity, ticket: String, action: String) {
            val intent = Intent(context, SdkActivity::class.java)
            // The "model" extra carries this class's name. The caller's onActivityResult then
            // receives RESULT_OK or RESULT_FAILED under REQUEST_CODE.
            intent.putExtra("model", WaitResultActivity::class.java.name)
            intent.putExtra("ticket", ticket)
            intent.putExtra("action", action)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}

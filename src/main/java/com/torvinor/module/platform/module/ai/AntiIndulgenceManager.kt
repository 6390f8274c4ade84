/*
 * Runs a repeating tick on its own HandlerThread while the user's heartBeat flag is true and the
 * game has both a server id and a role id. init must be called first, because other calls do
 * nothing while workHandler is null. start resets timing and ticks at once. stop records how far
 * into the current interval it was, and restart then waits only for the rest of that interval.
 * Each tick records lastSendTime and schedules the next tick after time ms.
 */
package com.torvinor.module.platform.module.ai

import android.os.Handler
import android.os.HandlerThread
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformModule
import com.torvinor.module.platform.data.SDKData
import com.landaRen.support.utils.StringUtils

internal class AntiIndulgenceManager private constructor() {

    companion object {
        /**
         * Created when the holder object is first initialised, which the JVM does lazily and once.
         */
        val instance: AntiIndulgenceManager = AntiInduHolder.holder

        const val WORK_THREAD_NAME = "anti_indulgence"
        const val WHAT = 0x123
    }

    object AntiInduHolder {
        val holder = AntiIndulgenceManager()
    }

    /**
     * 心跳发送间隔
     */
    private var time = 5 * 60 * 1000L

    /**
     * 最近一次发送的时间
     */
    @Volatile
    private var lastSendTime = 0L

    /**
     * 停止时距最近一次发送已经过去的时间
     */
    @Volatile
    private var elapsedAtStop = 0L

    /**
     * Null until init runs.
     */
    private var workHandler: Handler? = null

    /**
     * 是否停止
     */
    @Volatile
    private var isStop = true

    /**
     * Calling init again starts another thread and replaces the handler.
     */
    fun init() {
        val thread = HandlerThread(WORK_THREAD_NAME)
        thread.start()
        // 按间隔定时发送心跳
        workHandler = Handler(thread.looper) { msg ->
            if (msg.what == WHAT && !isStop) {
                lastSendTime = System.currentTimeMillis()
                // The isStop check above keeps a tick that arrives after stop from scheduling more
                // ticks.
                workHandler?.sendEmptyMessageDelayed(WHAT, time)
            }
            true
        }
    }

    fun start() {
        if (SDKData.getInstance().userData?.heartBeat != true) {
            // 防沉迷未开启，则忽略
            ComboLog.d("the ping is close")
            return
        }
        if (StringUtils.isEmpty(SDKData.getInstance().gameData.serverId, SDKData.getInstance().gameData.roleId)) {
            ComboLog.d("server id or role id is empty")
            return
        }
        // A positive aiTime replaces the five-minute default, and the new value stays in use for
        // later restarts.
        if (PlatformModule.getInstance().mTemp!!.aiTime > 0) {
            time = PlatformModule.getInstance().mTemp!!.aiTime
        }
        lastSendTime = System.currentTimeMillis()
        elapsedAtStop = 0L
        // Set before the first tick is sent: the work thread may handle it at once.
        isStop = false
        // Clearing queued ticks first keeps only one chain of ticks running.
        workHandler?.removeMessages(WHAT)
        workHandler?.sendEmptyMessage(WHAT)
    }

    fun restart() {
        if (SDKData.getInstance().userData?.heartBeat != true) {
            // 防沉迷未开启，则忽略
            ComboLog.d("the ping is close")
            return
        }
        if (StringUtils.isEmpty(SDKData.getInstance().gameData.serverId, SDKData.getInstance().gameData.roleId)) {
            ComboLog.d("server id or role id is empty")
            return
        }
        // Set before the tick is sent: the work thread may handle a short delay at once.
        isStop = false
        workHandler?.removeMessages(WHAT)
        workHandler?.sendEmptyMessageDelayed(
            WHAT, if (elapsedAtStop < time) {
                time - elapsedAtStop
            } else {
                time
            }
        )
    }

    fun stop() {
        if (SDKData.getInstance().userData?.heartBeat != true) {
            // 防沉迷未开启，则忽略
            ComboLog.d("the ping is close")
            return
        }
        isStop = true
        // Measured against the last tick, or against start if no tick has run since then.
        elapsedAtStop = System.currentTimeMillis() - lastSendTime
        workHandler?.removeMessages(WHAT)
    }

}

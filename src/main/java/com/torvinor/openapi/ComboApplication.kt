/*
 * Keeps process-wide handles for SDK code that has no Context of its own. The Application is set
 * in onCreate, and a weak reference to the latest activity is kept current by lifecycle callbacks.
 * Both live in the companion object as volatile fields, so a read on any thread sees the newest
 * value.
 */
package com.torvinor.openapi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The game's Application extends this: from its onCreate on, the SDK reaches the application
 * context and the activity in front through the two calls below (both null before that).
 */
open class ComboApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Set on both create and resume, so returning to an older activity makes it
                // current again.
                current = WeakReference(activity)
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                current = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Cleared only when the destroyed activity is the current one, so destroying a
                // background activity leaves the foreground one in place.
                if (current?.get() === activity) {
                    current = null
                }
            }
        })
    }

    companion object {
        @Volatile
        private var app: Application? = null

        /**
         * Weak, so holding it never keeps an activity from being garbage collected.
         */
        @Volatile
        private var current: WeakReference<Activity>? = null

        @JvmStatic
        fun getContext(): Context? = app

        /** The activity created or resumed last, while it lives. */
        @JvmStatic
        fun getCurrentActivity(): Activity? = current?.get()
    }
}

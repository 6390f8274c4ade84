/*
 * Shows a NoPayWayLayout for the pay way ids set before view creation, relays its clicks to a
 * replaceable callback, and lets the host lock its button.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.landaRen.sdk.platform.module.pay.view.NoPayWayLayout

class NoWayFragment : Fragment() {
    var mLayout: NoPayWayLayout? = null
    var payWays: IntArray? = null
    var callback: (payId: Int) -> Unit = {}

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // payWays must be assigned before the view is created, because a null array throws here.
        mLayout = NoPayWayLayout(activity.applicationContext, payWays!!)
        // Looks up the current callback on each click
        mLayout?.payClick = { callback(it) }

        return mLayout
    }

    /**
     * Does nothing until onCreateView has set mLayout.
     */
    fun setLocked(locked: Boolean) {
        mLayout?.lockBtn(locked)
    }

}

/*
 * Hosts a PayWayLayout built from the pay way ids and entity set on the fragment before its view
 * is created, and forwards the layout's pay clicks to a replaceable callback.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.module.pay.view.PayWayLayout
import com.landaren.combo.support.ToastUtils

class DefaultWayFragment : Fragment() {
    lateinit var mLayout: PayWayLayout
    var payWays: IntArray? = null
    var payWayEntity = CheckPayWayEntity()

    var callback: (payId: Int) -> Unit = {}


    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (activity == null) return null
        // A null or empty id array shows a toast and finishes the hosting activity, and no layout
        // is built.
        if (payWays == null || payWays!!.isEmpty()) {
            ToastUtils.show("数据异常，请稍后重试")
            activity?.finish()
            return null
        }
        mLayout = PayWayLayout(activity!!, payWays!!, payWayEntity)
        // Looks up the current callback on each click
        mLayout.payClick = { callback(it) }
        return mLayout
    }

    /**
     * Needs mLayout, which onCreateView sets only for a non-empty id array; before that the
     * lateinit access throws.
     */
    fun resetPayState() {
        mLayout.resetPayState()
    }

}

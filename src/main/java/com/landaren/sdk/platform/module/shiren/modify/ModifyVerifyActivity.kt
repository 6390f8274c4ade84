/*
 * Opens a pre-modification verification screen inside the SDK's host activity: navigate packs a
 * VerifyConfig into an Intent aimed at SdkActivity, with this class's name as the model, and the
 * init block reads it back to show ModifyVerifyLayout.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.app.Activity
import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import java.io.Serializable

/**
 * 展示修改前安全验证界面的Activity
 */
class ModifyVerifyActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    companion object {
        const val REQUEST_CODE = 679
        const val RESULT_VERIFY_OTHER_INVALID = 101

        fun navigate(context: Activity, config: VerifyConfig) {
            val intent = Intent(context, SdkActivity::class.java)
            intent.putExtra("model", ModifyVerifyActivity::class.java.getName())
            intent.putExtra("entity", config)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    init {
        // The cast is to a non-null type, so a missing entity extra throws rather than yielding
        // null.
        val config = intent.extras?.getSerializable("entity") as VerifyConfig
        sdkActivity.setContentView(ModifyVerifyLayout(sdkActivity, config))
    }

    data class VerifyConfig(val mobile: String, val email: String, var ticket: String, val entity: PhoneLoginEntity) :
        Serializable
}

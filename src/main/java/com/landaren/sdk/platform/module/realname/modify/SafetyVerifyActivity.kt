/*
 * Shows the safety verification screen inside the host SdkActivity. navigate starts SdkActivity
 * for a result, putting this class's name under "model" and a VerifyConfig under "entity". The
 * init block reads that config back to build a SafetyVerifyLayout.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import java.io.Serializable

/**
 * @function: 安全验证页面
 */
class SafetyVerifyActivity(sdkActivity: SdkActivity,intent: Intent) : BaseActivity(sdkActivity,intent) {

    companion object{
        /**
         * Request code passed to startActivityForResult, so the caller can match the returned
         * result.
         */
        const val requestCode = 666
        const val RESULT_VERIFY_OTHER_INVALID = 101

        fun navigate(context: Activity, config: VerifyConfig) {
            val intent = Intent(
                context, SdkActivity::class.java
            )
            intent.putExtra("model",SafetyVerifyActivity::class.java.name)
            intent.putExtra("entity", config)
            context.startActivityForResult(intent,requestCode)
        }
    }

    /**
     * Serializable so the whole config, including the login entity, can travel as an Intent extra.
     */
    data class VerifyConfig(
        val mobile: String,
        val email: String,
        var ticket: String,
        val entity: PhoneLoginEntity
    ) : Serializable

    init {
        // Expects the "entity" extra set by navigate, and the cast fails if it is absent.
        sdkActivity.setContentView(
            SafetyVerifyLayout(
                sdkActivity,
                intent.extras?.getSerializable("entity") as VerifyConfig
            )
        )
    }


}

/*
 * Lets a signed-in account change its real name and ID number. The layout collects both fields. On
 * each verify tap the input is checked first. If the account has a phone number or a verified
 * email, the user goes through ModifyVerifyActivity with a ticket; otherwise the change is sent
 * straight away. The ticket and isVerified fields are shared by all paths: a ticket is fetched
 * when needed and cleared on expiry, cancel or a failed check. On success the new values are
 * written into the entity and returned to the caller.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService
import com.landaRen.sdk.platform.module.realname.modify.SafetyVerifyManager
import com.landaRen.sdk.platform.module.web.WebActivity
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaren.combo.support.ToastUtils

/** 修改实名
 */
class ModifyRealPeopleActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    /**
     * The cast is non-null, so it throws when the extra is missing; navigate puts it there.
     */
    private val entity: PhoneLoginEntity = intent.extras?.getSerializable("entity") as PhoneLoginEntity

    private val modifyRealNameLayout: ModifyRealPeopleLayout = ModifyRealPeopleLayout(sdkActivity)

    /**
     * Set only when verification starts; onTicketExpired checks isInitialized because the
     * no-contact path never sets it.
     */
    private lateinit var currentConfig: ModifyVerifyActivity.VerifyConfig

    /**
     * An empty string means no ticket is held.
     */
    var ticket: String = ""

    /**
     * Becomes true only on a RESULT_OK from verification, and is cleared whenever the ticket is
     * dropped.
     */
    var isVerified: Boolean = false

    init {
        sdkActivity.setContentView(modifyRealNameLayout)
        ModifyRealNameService.setTraceType(3)
        MDKTracker.traceRealName(3, 1)
        modifyRealNameLayout.setActionListener(object : ModifyRealPeopleLayout.ActionListener {
            override fun onVerify(name: String?, number: String?) {
                if (inputInvalid(name, number)) {
                    return
                }
                // A second tap after a successful verification reuses the ticket and submits
                // without verifying again.
                if (ticket != "" && isVerified) {
                    modifyRealName()
                } else {
                    val mobile: String = if (!TextUtils.isEmpty(entity.account.mobile)) {
                        entity.account.mobile
                    } else {
                        ""
                    }
                    // An email counts only when emailVerify is "1"; for example, an email with
                    // emailVerify "0" is treated as absent.
                    val email: String = if (!TextUtils.isEmpty(entity.account.email)) {
                        if ("1" == entity.account.emailVerify) {
                            entity.account.email
                        } else {
                            ""
                        }
                    } else {
                        ""
                    }
                    // With no usable contact the change is submitted unverified, and
                    // modifyRealName fetches its own ticket.
                    if (mobile == "" && email == "") {
                        modifyRealName()
                        return
                    }
                    // The config copies the current ticket, which may be empty; startVerify fills
                    // it in once one arrives.
                    currentConfig = verifyConfig(mobile, email, entity)
                    startVerify(sdkActivity, entity, currentConfig)
                }
            }

            override fun onHelp() {
                WebManager.getInstance().load(MdkDomain.webRealNameQuestion, null, null, WebActivity.TYPE_ACCOUNT, "", false)
            }

            override fun onBack() {
                sdkActivity.finish()
            }
        })
    }

    private fun startVerify(sdkActivity: SdkActivity, entity: PhoneLoginEntity, config: ModifyVerifyActivity.VerifyConfig) {
        // The ticket is stored in both the field and the config before navigating, so the verify
        // screen gets it.
        if (ticket == "") {
            ModifyRealNameService.requestTicket(sdkActivity, entity.account.uid, entity.account.token) {
                ticket = it
                config.ticket = it
                ModifyVerifyActivity.navigate(mSdkActivity, config)
            }
        } else {
            ModifyVerifyActivity.navigate(mSdkActivity, config)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results carrying other request codes are ignored.
        if (requestCode == ModifyVerifyActivity.REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    isVerified = true
                    modifyRealName()
                    return
                }
                // Any message is shown, then the ticket is dropped and verification restarts with
                // a fresh ticket and the same config.
                ModifyVerifyActivity.RESULT_VERIFY_OTHER_INVALID -> {
                    val msg = data?.getStringExtra(SafetyVerifyManager.MESSAGE_KEY)
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg!!)
                    }
                    isVerified = false
                    ticketExpired()
                    startVerify(sdkActivity, entity, currentConfig)
                }
                // Cancelling drops the ticket, so the next tap starts over with a new request.
                Activity.RESULT_CANCELED -> {
                    isVerified = false
                    ticketExpired()
                }
                else -> {
                }
            }
        }
    }

    private fun modifyRealName() {
        // The fields are read from the layout again and rechecked, because this path is also
        // reached from onActivityResult.
        val realName = modifyRealNameLayout.realName()
        val idNum = modifyRealNameLayout.identityCode()
        if (inputInvalid(realName, idNum)) {
            return
        }
        if (TextUtils.isEmpty(ticket)) {
            ModifyRealNameService.requestTicket(mSdkActivity, entity.account.uid, entity.account.token) {
                ticket = it
                modifyRealRequest(realName, idNum)
            }
        } else {
            modifyRealRequest(realName, idNum)
        }
    }

    private fun modifyRealRequest(realName: String, idNum: String) {
        MDKTracker.traceRealName(3, 16)
        // Sends whatever ticket the field holds when the call is made.
        ModifyRealNameService.modifyRealName(sdkActivity, ticket, realName, idNum, object : ModifyRealNameService.ModifyRealNameCallback {
            override fun onSuccess(modifyResult: ModifyRealNameEntity?) {
                ToastUtils.show(MDKTools.getString("realname_success"))
                MDKTracker.traceRealName(3, 17)
                // If modifyResult is null, null values are passed here and in the extras below.
                entity.updateRealPeopleInfo(modifyResult?.operation, modifyResult?.realName, modifyResult?.identityCode)
                var intent = Intent()
                intent.putExtra("user_name", modifyResult?.realName)
                intent.putExtra("user_id", modifyResult?.identityCode)
                // This RESULT_OK is the companion's 100, not Activity.RESULT_OK, so callers must
                // compare against this class's constant.
                sdkActivity.setResult(RESULT_OK, intent)
                sdkActivity.finish()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(3, 18)
                ticketExpired()
                // Without a contact there is no verification to restart; the next tap asks for a
                // new ticket.
                if (::currentConfig.isInitialized) {
                    startVerify(sdkActivity, entity, currentConfig)
                }
            }

            // A failure only records a trace; the screen stays open for another try.
            override fun onFailed() {
                MDKTracker.traceRealName(3, 18)
            }
        })
    }

    private fun inputInvalid(name: String?, idNum: String?): Boolean {
        // Null input is rejected without a toast; the later checks each show their own message.
        if (name == null || idNum == null) {
            return true
        }
        if (name.isEmpty()) {
            ToastUtils.show(MDKTools.getString("name_empty"))
            return true
        }

        if (idNum.isEmpty()) {
            ToastUtils.show(MDKTools.getString("realname_empty"))
            return true
        }

        if (name.length < 2) {
            ToastUtils.show(MDKTools.getString("invaild_name"))
            return true
        }

        // && binds before ||, so the ID is rejected if its length is neither 15 nor 18, or if its
        // x is misplaced. For example, a 17-character ID fails.
        if (idNum.length != 18 && idNum.length != 15 || !isValidXNumber(idNum)) {
            ToastUtils.show(MDKTools.getString("invaild_realname"))
            return true
        }
        return false
    }

    private fun ticketExpired() {
        ticket = ""
    }

    private fun verifyConfig(mobile: String, eamil: String, entity: PhoneLoginEntity): ModifyVerifyActivity.VerifyConfig {
        return ModifyVerifyActivity.VerifyConfig(mobile, eamil, ticket, entity)
    }

    // An "x" is only allowed as the last character
    private fun isValidXNumber(idNum: String): Boolean {
        // The check ignores case. For "11010119900101123X" the first x is the last character, so
        // it passes. For "X1010119900101123X" the string ends with x but indexOf finds position 0,
        // so it fails.
        if (idNum.lowercase().contains("x")) {
            if (!idNum.lowercase().endsWith("x")) {
                return false
            }
            if (idNum.lowercase().indexOf("x") != idNum.length - 1) {
                return false
            }
        }

        return true
    }

    companion object {

        /**
         * Passed to startActivityForResult by navigate; the caller matches it in its own
         * onActivityResult.
         */
        const val REQUEST_CODE = 678

        const val RESULT_OK = 100

        const val RESULT_FAILED = 101

        fun navigate(context: Activity, entity: PhoneLoginEntity) {
            context.startActivityForResult(Intent(context, SdkActivity::class.java).apply {
                // The full class name goes in the "model" extra, and the entity travels with it
                // for the constructor to read back.
                putExtra("model", "com.landaRen.sdk.platform.module.shiren.modify.ModifyRealPeopleActivity")
                putExtra("entity", entity)
            }, REQUEST_CODE)
        }
    }
}

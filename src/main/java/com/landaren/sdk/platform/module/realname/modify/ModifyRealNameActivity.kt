/*
 * Screen where a logged-in account changes its real-name identity record. It reads a
 * PhoneLoginEntity from the launching intent and checks the entered name and ID number. If the
 * account has a mobile number or a verified email, it first gets a ticket from
 * ModifyRealNameService and sends the user through SafetyVerifyActivity, whose outcome returns in
 * onActivityResult. The ticket and isVerified fields are shared between these paths: a verified,
 * non-empty ticket lets the next tap submit at once, and cancellation or expiry clears the ticket
 * so that a new one is requested. After a successful change the entity is updated, then the flow
 * goes to face verification or finishes the login.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.SafetyVerifyActivity.VerifyConfig
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.sdk.platform.module.web.WebActivity
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaren.combo.support.ToastUtils

/**
 * @Description: 修改实名认证准入类
 * 功能1.处理修改实名逻辑；
 * 功能2.处理安全校验的准入,安全校验成功后拿到ticket信息,再进行实名认证
 */
class ModifyRealNameActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    private val modifyRealNameLayout: ModifyRealNameLayout

    /**
     * An empty string means no ticket is held. The requestTicket callbacks set it, ticketExpired
     * clears it, and modifyRealRequest sends it with the change request.
     */
    var ticket: String = ""

    /**
     * Set to true only when SafetyVerifyActivity returns RESULT_OK. Together with a non-empty
     * ticket, it lets onVerify submit directly without verifying again.
     */
    var isVerified: Boolean = false

    /**
     * Assigned only in onVerify when the account has a phone or verified email. For accounts
     * without either it stays uninitialized, which is why onTicketExpired checks isInitialized.
     */
    private lateinit var currentConfig: VerifyConfig

    private val entity: PhoneLoginEntity

    init {
        // The intent must carry a PhoneLoginEntity under "entity", as navigate puts it. The
        // non-null cast throws if the extra is absent.
        entity = intent.extras?.getSerializable("entity") as PhoneLoginEntity
        modifyRealNameLayout = ModifyRealNameLayout(sdkActivity)
        sdkActivity.setContentView(modifyRealNameLayout)
        ModifyRealNameService.setTraceType(2)
        MDKTracker.traceRealName(2, 1)
        modifyRealNameLayout.setActionListener(object : ModifyRealNameLayout.ActionListener {
            override fun onVerify(name: String, number: String) {
                if (inputInvalid(name, number)) {
                    return
                }
                // A ticket that has already passed safety verification is reused, so the user is
                // not verified twice.
                if (ticket.isNotEmpty() && isVerified) {
                    modifyRealName()
                    return
                }
                val phone = if (!TextUtils.isEmpty(entity.account.mobile)) {
                    entity.account.mobile
                } else {
                    ""
                }
                // An email counts as a verification channel only when emailVerify is "1". An
                // unverified email is treated as absent.
                val email = if (!TextUtils.isEmpty(entity.account.email) && entity.account.emailVerify == "1") {
                    entity.account.email
                } else {
                    ""
                }
                // With no contact channel there is nothing to verify against, so the change is
                // submitted directly. modifyRealName then requests a ticket itself because the
                // field is still empty.
                if (phone.isEmpty() && email.isEmpty()) {
                    modifyRealName()
                    return
                }
                currentConfig = verifyConfig(phone, email, entity)
                startVerify(sdkActivity, entity, currentConfig)
            }

            override fun onHelp() {
                WebManager.getInstance().load(MdkDomain.webRealNameQuestion, null, null, WebActivity.TYPE_ACCOUNT, "", false)
            }

            override fun onBack() {
                val dialog = TwoBottomBtnDialog(
                        this@ModifyRealNameActivity.sdkActivity,
                        object : TwoBottomBtnDialog.OnClick {
                            override fun onClick(pos: Int) {
                                // Only the left button confirms leaving; the other keeps the user
                                // on this screen.
                                if (pos != TwoBottomBtnDialog.LEFT) {
                                    return
                                }
                                //游戏取消实名认证，登录界面
                                RealNameManager.getInstance().callback(false)
                                // When backModel is empty the login UI is shown. Otherwise the
                                // host activity goes back to the previous screen.
                                if (TextUtils.isEmpty(backModel)) {
                                    LoginManager.getInstance().showLoginUI()
                                } else {
                                    this@ModifyRealNameActivity.sdkActivity.onCodeBackPressed(true)
                                }
                            }
                        },
                        String.format(MDKTools.getString("realname_close_notice"), MDKTools.getString("login")),
                        MDKTools.getString("ensure_back"),
                        MDKTools.getString("realname_continue")
                )
                dialog.show()
            }
        })
    }

    /**
     * 开启安全校验,获取TICKET
     */
    private fun startVerify(sdkActivity: SdkActivity, entity: PhoneLoginEntity, config: VerifyConfig) {
        // The VerifyConfig was built with whatever ticket existed at the time, possibly empty. A
        // freshly fetched ticket is therefore written to both the field and config before
        // navigating.
        if (ticket.isEmpty()) {
            ModifyRealNameService.requestTicket(sdkActivity, entity.account.uid, entity.account.token) { ticket ->
                this.ticket = ticket
                config.ticket = ticket
                SafetyVerifyActivity.navigate(mSdkActivity, config)
            }
        } else {
            SafetyVerifyActivity.navigate(mSdkActivity, config)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Each result ends in a different way: OK submits the change, CANCELED drops the
            // ticket and waits for the next tap, and RESULT_VERIFY_OTHER_INVALID shows the server
            // message and restarts verification.
            SafetyVerifyActivity.requestCode -> when (resultCode) {
                Activity.RESULT_OK -> {
                    isVerified = true
                    modifyRealName()
                }

                Activity.RESULT_CANCELED -> {
                    isVerified = false
                    ticketExpired()
                }

                SafetyVerifyActivity.RESULT_VERIFY_OTHER_INVALID -> {
                    val message = data?.getStringExtra(SafetyVerifyManager.MESSAGE_KEY)
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.show(message)
                    }
                    isVerified = false
                    // Clearing the ticket first makes startVerify fetch a new one instead of
                    // reusing the rejected one.
                    ticketExpired()
                    startVerify(sdkActivity, entity, currentConfig)
                }
            }
        }
    }

    private fun modifyRealName() {
        // The values are read again from the layout because this method is also reached from
        // onActivityResult, where the onVerify arguments are no longer available.
        val realName = modifyRealNameLayout.realName()
        val identityCode = modifyRealNameLayout.identityCode()
        if (inputInvalid(realName, identityCode)) {
            return
        }

        // The ticket is empty when there was no contact to verify or after an expiry. A new one is
        // fetched before the request is sent.
        if (TextUtils.isEmpty(ticket)) {
            ModifyRealNameService.requestTicket(mSdkActivity, entity.account.uid, entity.account.token) {
                ticket = it
                modifyRealRequest(realName, identityCode)
            }
        } else {
            modifyRealRequest(realName, identityCode)
        }
    }

    private fun modifyRealRequest(realName: String, identityCode: String) {
        MDKTracker.traceRealName(2, 16)
        ModifyRealNameService.modifyRealName(sdkActivity, ticket, realName, identityCode,
                object : ModifyRealNameService.ModifyRealNameCallback {
                    override fun onFailed() {
                        MDKTracker.traceRealName(2, 18)
                    }

                    // The entity is updated from the server result, which may be null, before
                    // needRealPerson is checked. A follow-up face check therefore sees the new
                    // identity.
                    override fun onSuccess(modifyResult: ModifyRealNameEntity?) {
                        ToastUtils.show(MDKTools.getString("realname_success"))
                        MDKTracker.traceRealName(2, 17)
                        //更新信息。
                        entity.updateRealPeopleInfo(modifyResult?.operation, modifyResult?.realName, modifyResult?.identityCode)
                        if (entity.needRealPerson()) {
                            FaceVerifyActivity.navigate(entity)
                            return
                        }
                        LoginManager.getInstance().loginResult(entity.account.uid, entity.account.token, false)
                        mSdkActivity.onCodeBackPressed()
                    }

                    // When the ticket has expired, it is cleared and verification starts over.
                    // startVerify then requests a new ticket first. Without a contact there is no
                    // verification: the next tap asks for a new ticket.
                    override fun onTicketExpired() {
                        MDKTracker.traceRealName(2, 18)
                        ticketExpired()
                        if (::currentConfig.isInitialized) {
                            startVerify(sdkActivity, entity, currentConfig)
                        }
                    }
                }
        )
    }

    /**
     * Returns true and shows a toast for the first rule broken. The rules are checked in order:
     * empty name, empty ID, a name shorter than 2 characters, then the ID format. Null input
     * returns true without a toast.
     */
    private fun inputInvalid(realName: String?, identityCode: String?): Boolean {
        if (realName == null || identityCode == null) {
            return true
        }

        if (realName.isEmpty()) {
            ToastUtils.show(MDKTools.getString("name_empty"))
            return true
        }
        if (identityCode.isEmpty()) {
            ToastUtils.show(MDKTools.getString("realname_empty"))
            return true
        }

        if (realName.length < 2) {
            ToastUtils.show(MDKTools.getString("invaild_name"))
            return true
        }
        // Because && binds tighter than ||, this rejects an ID whose length is neither 15 nor 18,
        // or any ID that breaks the X rule. Digits themselves are not checked.
        if (identityCode.length != 18 && identityCode.length != 15 || !isValidXNumber(identityCode)) {
            ToastUtils.show(MDKTools.getString("invaild_realname"))
            return true
        }
        return false
    }

    private fun ticketExpired() {
        // Only the ticket is reset here. isVerified is cleared separately by the callers.
        ticket = ""
    }

    private fun verifyConfig(phone: String, email: String, entity: PhoneLoginEntity): VerifyConfig {
        // The config takes a copy of the ticket value at this moment, so startVerify has to update
        // config.ticket later.
        return VerifyConfig(phone, email, ticket, entity)
    }

    private fun isValidXNumber(number: String): Boolean {
        // An X, in either case, is allowed only once and only as the last character. For
        // "11010519491231002X", indexOf gives 17, which equals length-1, so the ID passes.
        // "1101X5…" fails because indexOf gives 4, and "x…x" fails because the first X is at 0.
        return !(number.lowercase().contains("x") && (!number.lowercase().endsWith("x") || number.lowercase().indexOf("x") != number.length - 1))
    }

    companion object {

        /**
         * 跳转到修改实名认证页面
         */
        fun navigate(entity: PhoneLoginEntity) {
            // Opens SdkActivity with a "model" extra naming this class and the entity as "entity".
            // NEW_TASK and CLEAR_TOP are set because the start goes through the activity held by
            // MDKConfig.
            val context = MDKConfig.getInstance().activity
            val intent = Intent(context, SdkActivity::class.java)
            intent.putExtra("model", "com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity")
            intent.putExtra("entity", entity)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            MDKConfig.getInstance().activity.startActivity(intent)
        }
    }
}
